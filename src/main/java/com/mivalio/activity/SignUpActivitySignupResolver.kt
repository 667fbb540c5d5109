/*
 * Handles the server's answer to a sign-up request made from SignUpActivity. On success it clears
 * the first-time flag, logs Firebase events, parses the body into UserData and saves it. It then
 * routes the new user, checking in this order: a welcome popup (outside white-label builds), a
 * referral-code step, an OTP screen, a custom-fields screen, or else the vendor template fetch. On
 * failure, or when the body can't be parsed, it resets the sign-up button and the in-progress flag
 * so the user can try again.
 */
package com.mivalio.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.app.ActivityCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.mivalio.R
import com.mivalio.appdata.AppConfig
import com.mivalio.appdata.Dependencies
import com.mivalio.dialog.AlertDialog
import com.mivalio.dialog.AlertDialogSignUp
import com.mivalio.models.BaseModel
import com.mivalio.models.userdata.Data
import com.mivalio.models.userdata.UserData
import com.mivalio.retrofit2.APIError
import com.mivalio.retrofit2.ResponseResolver
import com.mivalio.utility.UIManager
import com.mivalio.utility.Utils
import org.json.JSONObject

/**
 * ipConfigObject is only logged here, on the path without a welcome popup.
 */
class SignUpActivitySignupResolver constructor(
    private val signUpActivity: SignUpActivity,
    override val ipConfigObject: JSONObject, activity: Activity, isShowToast: Boolean?,
    shouldCancel: Boolean?
) : ResponseResolver<BaseModel>(activity, isShowToast, shouldCancel), SignUpActivitySignupCallback {
    /**
     * Overrides the inherited activity with the same SignUpActivity passed to the constructor,
     * typed as SignUpActivity.
     */
    override val activity: SignUpActivity get() = signUpActivity

    protected override fun success(baseModel: BaseModel) {

        // Cleared before parsing, so a response that fails to parse below still leaves the
        // first-time flag off.
        Dependencies.setFirstTime(signUpActivity, false)
        var bundle = Bundle()
        bundle.putString(
            FirebaseAnalytics.Param.ITEM_ID,
            "user_sign_up_success"
        )
        Dependencies.mFirebaseAnalytics.logEvent(
            "user_sign_up_success",
            bundle
        )

        val userData = UserData()
        try {
            // toResponseModel maps the generic body onto Data, and any exception it throws ends
            // success early through the catch.
            userData.setData(baseModel.toResponseModel(Data::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
            // An answer that can't be read gives no user to go on with: it is shown as a failure.
            AlertDialog.Builder(signUpActivity.mActivity).message(signUpActivity.getString(R.string.please_try_again)).build().show()
            failure(APIError(baseModel.status, baseModel.message))
            return
        }


        // Device type and the newUserId copy are applied only outside white-label builds, so
        // white-label builds keep vendorDetails.userId as returned.
        if (!UIManager.isWhiteLabel()) {
            if (userData.getData().androidDeviceType != null) {
                Dependencies.setDeviceType(
                    signUpActivity.mActivity,
                    userData.getData().androidDeviceType.toInt()
                )
                // A non-null androidDeviceType is logged as a demo sign-up in its own event.
                bundle = Bundle()
                bundle.putString(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "user_sign_up_demo"
                )
                Dependencies.mFirebaseAnalytics.logEvent(
                    "user_sign_up_demo",
                    bundle
                )
            }

            if (userData.getData().newUserId != null)
                // newUserId replaces the id inside vendorDetails before the user is saved, so the
                // saved copy carries the new id.
                userData.getData().vendorDetails.userId = userData.getData().newUserId
        }
        // Saved before any routing, so it happens on every parsed success, whether or not a popup
        // follows.
        Utils.saveUserInfo(signUpActivity.mActivity, userData)
        // The popup is skipped in white-label builds and when its text is null or empty. For
        // example, a non-white-label user with welcomePopUp = "Welcome" goes to the else branch.
        // There no routing happens; the dialog's listener is given this resolver and the user
        // data.
        if (UIManager.isWhiteLabel() || userData.getData().welcomePopUp == null || userData.getData().welcomePopUp.isEmpty()) {
            Log.v("jsonConfig", ipConfigObject.toString())

            // An empty referral field sends the user straight on, and any referral text hands off
            // to referralCode instead.
            if (signUpActivity.mReferralView.text!!.toString().isEmpty()) {
                val signUpBundle = Bundle()
                var intent: Intent
                // UserData goes to the next screen as a Serializable extra, keyed by its class
                // name.
                signUpBundle.putSerializable(UserData::class.java.name, userData)

                // OTP comes first: when the config requires it, the registration status and
                // template checks below are not reached.
                if (AppConfig.getConfig(signUpActivity.mActivity).isOtpRequired) {
                    intent = Intent(signUpActivity.applicationContext, OTPActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.putExtras(signUpBundle)
                    signUpActivity.startActivity(intent)
                    // finishAffinity after startActivity closes the sign-up screen and the screens
                    // below it in the task, so Back does not lead back to sign-up.
                    ActivityCompat.finishAffinity(signUpActivity.mActivity)
                    signUpActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out)


                } else {
                    // Custom fields are shown when registrationStatus is anything but 1, or when
                    // customer sign-up templates are on and signupTemplateData is non-empty. For
                    // example, status 1 with templates off falls through to fetchVendorTemplate.
                    if (userData.getData().vendorDetails.registrationStatus != 1 || (AppConfig.getConfig(
                            signUpActivity.mActivity
                        ).isCustomerSignupTemplate &&
                        userData.getData().signupTemplateData != null && !userData.getData().signupTemplateData.isEmpty())
                    ) {
                        intent = Intent(
                            signUpActivity.applicationContext,
                            SignupCustomFieldsActivity::class.java
                        )
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.putExtras(signUpBundle)
                        signUpActivity.startActivity(intent)
                        ActivityCompat.finishAffinity(signUpActivity.mActivity)
                        signUpActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
                    } else {
                        // Gets an empty Bundle rather than signUpBundle, so the user data is
                        // passed only as the first argument.
                        signUpActivity.fetchVendorTemplate(userData, Bundle())
                    }
                }
            } else {
                signUpActivity.referralCode(userData)
            }
            // Re-enabled on every path without a popup, the referral path included.
            signUpActivity.mEmailSignUPButton.isEnabled = true
        } else {
            AlertDialogSignUp.Builder(signUpActivity.mActivity)
                .title("Hi " + userData.getData().vendorDetails.firstName + "!")
                .message(userData.getData().welcomePopUp)
                .listener(SignUpActivitySignupSuccessListener(this, userData))
                .build().show()
        }

        // api_success is logged on every parsed success, whether or not a popup was shown.
        bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success")
        Dependencies.mFirebaseAnalytics.logEvent(
            "api_success",
            bundle
        )

        // An extra per-app sign-up event is logged only for the five listed package names, and any
        // other package logs nothing more.
        when (signUpActivity.applicationContext.packageName) {
            "com.tookan.taxi" -> {
                bundle = Bundle()
                bundle.putString(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "sign_up_taxi_app"
                )
                Dependencies.mFirebaseAnalytics.logEvent(
                    "sign_up_taxi_app",
                    bundle
                )
            }

            "com.tookan.carwash" -> {
                bundle = Bundle()
                bundle.putString(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "sign_up_car_wash"
                )
                Dependencies.mFirebaseAnalytics.logEvent(
                    "sign_up_car_wash",
                    bundle
                )
            }

            "com.tookan.beautyservices" -> {
                bundle = Bundle()
                bundle.putString(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "sign_up_beauty_services"
                )
                Dependencies.mFirebaseAnalytics.logEvent(
                    "sign_up_beauty_services",
                    bundle
                )
            }

            "com.tookan.homeservices" -> {
                bundle = Bundle()
                bundle.putString(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "sign_up_home_services"
                )
                Dependencies.mFirebaseAnalytics.logEvent(
                    "sign_up_home_services",
                    bundle
                )
            }

            "com.tookan.laundry" -> {
                bundle = Bundle()
                bundle.putString(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "sign_up_laundry_services"
                )
                Dependencies.mFirebaseAnalytics.logEvent(
                    "sign_up_laundry_services",
                    bundle
                )
            }
        }
    }

    /**
     * Also reached from success when parsing fails. It puts the button back to its sign-up label
     * and enabled state, and it clears signupInProgress so another attempt can start.
     */
    override fun failure(error: APIError) {
        signUpActivity.mEmailSignUPButton.text = signUpActivity.getString(R.string.sign_up)
        signUpActivity.signupInProgress = false
        signUpActivity.mEmailSignUPButton.isEnabled = true
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure")
        Dependencies.mFirebaseAnalytics.logEvent(
            "api_failure",
            bundle
        )
    }

}
