/*
 * Handles the server's reply to a referral-code request made during sign-up, then moves the user
 * on whether the code was accepted or not. On success it reads the referral data, may update the
 * stored credits, logs analytics events and routes at once. On failure it resets the sign-up form,
 * logs a failure event and routes only after the user acts on an error dialog. Both paths choose
 * the same target: the OTP screen when the app config requires OTP, otherwise the activity's
 * goToNextActivity or the custom signup fields screen, based on registration status and the signup
 * template.
 */
package com.mivalio.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.mivalio.R
import com.mivalio.appdata.AppConfig
import com.mivalio.appdata.Dependencies
import com.mivalio.dialog.AlertDialog
import com.mivalio.models.BaseModel
import com.mivalio.models.appConfiguration.Datum
import com.mivalio.models.referralData.ReferralModel
import com.mivalio.models.userdata.UserData
import com.mivalio.retrofit2.APIError
import com.mivalio.retrofit2.ResponseResolver

/**
 * The sign-up activity and the sign-up user data are kept for routing; the other three arguments
 * are passed unchanged to ResponseResolver.
 */
internal class SignUpActivityReferralCodeResolver(
        val activity: SignUpActivity, val userDataSignup: UserData, baseActivity: Activity?,
        showProgress: Boolean?, showError: Boolean?) : ResponseResolver<BaseModel>(baseActivity, showProgress, showError) {

    override fun success(baseModel: BaseModel) {
        val model = ReferralModel()
        // A parse failure is only printed; the analytics event and navigation below still run,
        // and the credits stay as they were.
        try {
            model.data = baseModel.toResponseModel(com.mivalio.models.referralData.Data::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val bundleFirebase = Bundle()
        bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_ID, "referral_applied")
        Dependencies.mFirebaseAnalytics.logEvent("referral_applied", bundleFirebase)
        // Stored credits change only when the response carries newCredits, and the value is
        // converted with toInt() before AppConfig.setCredits stores it.
        if (model.data?.newCredits != null) AppConfig.setCredits(activity.mActivity, model.data.newCredits.toInt())
        val bundle = Bundle()
        // The user data goes into the bundle under the UserData class's full name, which is the
        // same key used on every route in this file and in SignUpActivitySignupSuccessListener.
        bundle.putSerializable(UserData::class.java.name, userDataSignup)
        val config: Datum = AppConfig.getConfig(activity.mActivity)
        // Navigation ends here; the success event below is logged on every path
        run {
            if (config.isOtpRequired) {
                val intent = Intent(activity.applicationContext, OTPActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtras(bundle)
                // The next screen is started before finishAffinity closes this activity and the
                // ones below it with the same affinity, so going back does not return to sign-up.
                // The transition override comes after the start and finish calls it animates.
                activity.startActivity(intent)
                ActivityCompat.finishAffinity(activity.mActivity)
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
            } else {
                // Only registration status 1 can take the goToNextActivity route. Any other
                // status, or status 1 with the template flag on and a non-empty template list,
                // falls through to the custom fields screen.
                if (userDataSignup.data.vendorDetails.registrationStatus == 1) {
                    val config: Datum = AppConfig.getConfig(activity.mActivity)
                    if (!config.isCustomerSignupTemplate) {
                        activity.goToNextActivity( userDataSignup, bundle)
                        // return@run leaves only the run block, so it skips the custom fields
                        // launch but still reaches the api_success log.
                        return@run
                    } else if (userDataSignup.data.signupTemplateData == null) {
                        activity.goToNextActivity( userDataSignup, bundle)
                        return@run
                    } else if (userDataSignup.data.signupTemplateData.isEmpty()) {
                        activity.goToNextActivity( userDataSignup, bundle)
                        return@run
                    }
                }
                val intent = Intent(activity.applicationContext, SignupCustomFieldsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtras(bundle)
                activity.startActivity(intent)
                ActivityCompat.finishAffinity(activity.mActivity)
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
            }
        }
        val bundleFirebaseapi = Bundle()
        bundleFirebaseapi.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success")
        Dependencies.mFirebaseAnalytics.logEvent("api_success", bundleFirebaseapi)
    }

    override fun failure(error: APIError) {
        // The form goes back to its pre-submit state: the button label is restored, the
        // in-progress flag is cleared and the referral field is emptied. This way, if
        // SignUpActivitySignupSuccessListener runs again, it finds no code and skips the referral
        // request.
        activity.mEmailSignUPButton.text = activity.getString(R.string.sign_up)
        activity.signupInProgress = false
        activity.mReferralView.setText("")
        val bundleFirebase = Bundle()
        bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure")
        Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundleFirebase)


        // Routing waits until the user acts on the dialog showing the server's message, so a
        // rejected referral code does not stop sign-up.
        AlertDialog.Builder(activity.mActivity)
                .message(error.message)
                .listener(object : AlertDialog.Listener {
                    // Repeats the routing from success; identifier and extras are ignored.
                    override fun performPostAlertAction(identifier: Int, extras: Bundle?) {
                        val bundle = Bundle()
                        bundle.putSerializable(UserData::class.java.name,userDataSignup)
                        val config: Datum = AppConfig.getConfig(activity.mActivity)
                        if (config.isOtpRequired) {
                            val intent = Intent(activity.applicationContext, OTPActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.putExtras(bundle)
                            activity.startActivity(intent)
                            ActivityCompat.finishAffinity(activity.mActivity)
                            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
                        } else {
                            if (userDataSignup.data.vendorDetails.registrationStatus == 1) {
                                val config: Datum = AppConfig.getConfig(activity.mActivity)
                                if (!config.isCustomerSignupTemplate) {
                                    activity.goToNextActivity( userDataSignup, bundle)
                                    // A plain return exits performPostAlertAction, so the custom
                                    // fields screen is not opened.
                                    return
                                } else if (userDataSignup.data.signupTemplateData == null) {
                                    activity.goToNextActivity( userDataSignup, bundle)
                                    return
                                } else if (userDataSignup.data.signupTemplateData.isEmpty()) {
                                    activity.goToNextActivity( userDataSignup, bundle)
                                    return
                                }
                            }
                            val intent = Intent(activity.applicationContext, SignupCustomFieldsActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.putExtras(bundle)
                            activity.startActivity(intent)
                            ActivityCompat.finishAffinity(activity.mActivity)
                            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
                        }
                    }
                }).build().show()
    }
}
