/*
 * Continues sign-up once the user acts on the sign-up alert dialog, reaching the screen through
 * the callback's activity. If the referral field is not empty, control passes to the activity's
 * referralCode. Otherwise it routes to the OTP screen, the vendor template fetch or the custom
 * fields screen, in the same way as SignUpActivityReferralCodeResolver, except that
 * fetchVendorTemplate takes the place of goToNextActivity.
 */
package com.mivalio.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.app.ActivityCompat
import com.mivalio.R
import com.mivalio.appdata.AppConfig
import com.mivalio.dialog.AlertDialogSignUp
import com.mivalio.models.appConfiguration.Datum
import com.mivalio.models.userdata.UserData

class SignUpActivitySignupSuccessListener(private val callback: SignUpActivitySignupCallback, private val userData: UserData) : AlertDialogSignUp.Listener {
    override fun performPostAlertAction(identifier: Int, extras: Bundle?) {
        Log.v("jsonConfig",callback.ipConfigObject.toString())
        if (callback.activity.mReferralView.text.toString().isNotEmpty()) {
            callback.activity.referralCode(userData)
        } else {
            val bundle = Bundle()
            bundle.putSerializable(UserData::class.java.name, userData)
            val config: Datum = AppConfig.getConfig(callback.activity.mActivity)
            if (config.isOtpRequired) {
                val intent = Intent(callback.activity.applicationContext, OTPActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtras(bundle)
                callback.activity.startActivity(intent)
                ActivityCompat.finishAffinity(callback.activity.mActivity)
                callback.activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
            } else {
                // Only status 1 can lead to the vendor template fetch, and only when the template
                // flag is off or the template list is missing or empty. For example, status 1 with
                // the flag on and two template entries opens the custom fields screen.
                if (userData.data.vendorDetails.registrationStatus == 1) {
                    val config: Datum = AppConfig.getConfig(callback.activity.mActivity)
                    // Without signup template fields in the response, the vendor template is fetched instead
                    if (!config.isCustomerSignupTemplate
                            || userData.data.signupTemplateData == null || userData.data.signupTemplateData.isEmpty()) {

                        // A fresh empty bundle is passed here, so the user data reaches
                        // fetchVendorTemplate only as its own argument.
                        val bundle = Bundle()
                        callback.activity.fetchVendorTemplate(userData, bundle)
                        // The button is enabled here because the return below skips the final
                        // enable.
                        callback.activity.mEmailSignUPButton.isEnabled = true

                        return
                    }
                }
                val intent = Intent(callback.activity.applicationContext, SignupCustomFieldsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtras(bundle)
                callback.activity.startActivity(intent)
                ActivityCompat.finishAffinity(callback.activity.mActivity)
                callback.activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
            }
        }
        // This line is reached after the referral hand-off, the OTP route and the custom fields
        // route, so the sign-up button is enabled again on each of them.
        callback.activity.mEmailSignUPButton.isEnabled=true
    }
}
