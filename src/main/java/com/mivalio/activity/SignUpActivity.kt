package com.mivalio.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.mivalio.R
import com.mivalio.appdata.AppConfig
import com.mivalio.appdata.Dependencies
import com.mivalio.location.LocationUtils
import com.mivalio.models.BaseModel
import com.mivalio.models.userdata.UserData
import com.mivalio.retrofit2.APIError
import com.mivalio.retrofit2.CommonParams
import com.mivalio.retrofit2.ResponseResolver
import com.mivalio.retrofit2.RestClient
import com.mivalio.socialLogin.facebook.FacebookLoginData
import com.mivalio.structure.BaseActivity
import com.mivalio.utility.CommonAPIUtils
import com.mivalio.utility.FilterUtils
import com.mivalio.utility.Transition
import com.mivalio.utility.Utils
import com.mivalio.utility.ValidateClass

import org.json.JSONException
import org.json.JSONObject

/**
 * Sign-up form: e-mail (from the previous screen), password, name, phone and an optional referral
 * code. With Facebook or Google data in the extras the form is prefilled from that account, which
 * stands in for the password: its token is sent instead. SignUpActivitySignupResolver handles the
 * answer.
 */
class SignUpActivity : BaseActivity(), View.OnClickListener {

    lateinit var mReferralView: EditText
    lateinit var mEmailSignUPButton: Button
    var signupInProgress = false

    private lateinit var mEmailView: EditText
    private lateinit var mPasswordView: EditText
    private lateinit var mNameView: EditText
    private lateinit var mPhoneView: EditText
    private lateinit var validateClass: ValidateClass
    private var countryCode: String? = null
    private var continentCode: String? = null
    // 0 = e-mail and password, 1 = Facebook, 2 = Google
    private var socialType = 0
    private var fbLoginData: FacebookLoginData? = null
    private var googleLoginData: GoogleSignInAccount? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        mActivity = this
        validateClass = ValidateClass(mActivity)
        findViewById<TextView>(R.id.tvHeading).setText(R.string.sign_up)
        mEmailView = findViewById(R.id.etSignUpEmail)
        mPasswordView = findViewById(R.id.etSignUpPassword)
        mNameView = findViewById(R.id.etSignUpName)
        mPhoneView = findViewById(R.id.etSignUpPhone)
        mReferralView = findViewById(R.id.etReferralCode)
        mEmailSignUPButton = findViewById(R.id.btnSignUp)
        mEmailView.filters = arrayOf(FilterUtils.emojiFilter)
        FilterUtils.setPasswordFilter(mPasswordView, 25)
        readExtras()
        Utils.setOnClickListener(this, findViewById<View>(R.id.ibBack), mEmailSignUPButton,
            findViewById<View>(R.id.tvSignInLink))
    }

    private fun readExtras() {
        val extras = intent.extras ?: return
        mEmailView.setText(extras.getString("email_or_phone"))
        countryCode = extras.getString("country_code")
        continentCode = extras.getString("continent_code")
        socialType = extras.getInt("socialType")
        fbLoginData = extras.getSerializable("FACEBOOK_DETAILS") as FacebookLoginData?
        googleLoginData = extras.getParcelable("google_login_data")
        // Only empty fields take the social account's values.
        when (socialType) {
            1 -> prefill(fbLoginData?.email, fbLoginData?.name)
            2 -> prefill(googleLoginData?.email, googleLoginData?.displayName)
        }
        if (socialType != 0) mPasswordView.visibility = View.GONE
    }

    private fun prefill(email: String?, name: String?) {
        if (Utils.isEmpty(mEmailView)) mEmailView.setText(email)
        if (Utils.isEmpty(mNameView)) mNameView.setText(name)
    }

    override fun onClick(v: View) {
        if (!Utils.preventMultipleClicks()) return
        when (v.id) {
            R.id.ibBack -> onBackPressed()
            R.id.btnSignUp -> if (validate()) signUp()
            R.id.tvSignInLink -> openSignIn()
        }
    }

    /**
     * The first failing check focuses its field and decides the result. A social sign-up has no
     * password to check.
     */
    private fun validate(): Boolean {
        if (Utils.isEmpty(mEmailView)) {
            return validateClass.showSnackAndRequestFocus(mEmailView, getString(R.string.please_enter_your_email_address))
        }
        if (!validateClass.isEmailValid(Utils.get(mEmailView))) {
            return validateClass.showSnackAndRequestFocus(mEmailView, getString(R.string.invalid_email))
        }
        if (socialType == 0 && !validateClass.checkPasswordString(mPasswordView,
                getString(R.string.password_field_required), getString(R.string.password_field_invalid))) {
            return false
        }
        if (Utils.isEmpty(mNameView)) {
            return validateClass.showSnackAndRequestFocus(mNameView, getString(R.string.please_enter_your_name))
        }
        return true
    }

    private fun signUp() {
        Utils.hideSoftKeyboard(this)
        val latLng = LocationUtils.getLastLocation(this)
        val ipConfig = JSONObject()
        try {
            ipConfig.put("country_code", countryCode)
            ipConfig.put("continent_code", continentCode)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val builder = CommonParams.Builder()
            .add("ipConfig", ipConfig)
            .add("email", Utils.get(mEmailView))
            .add("first_name", Utils.get(mNameView))
            .add("phone_no", Utils.get(mPhoneView))
            .add("timezone", -Dependencies.getTimeZoneInMinutes())
            .add("device_token", Dependencies.getDeviceToken(this))
            .add("app_version", Dependencies.getAppVersionCode(this))
            .add("lat", latLng.latitude)
            .add("lng", latLng.longitude)
            .add("app_device_type", Dependencies.getDeviceType(this))
        // The same token names as the social login call on the check e-mail screen.
        when (socialType) {
            1 -> builder.add("social_token", fbLoginData?.socialUserID)
            2 -> builder.add("google_login_token", googleLoginData?.id)
            else -> builder.add("password", mPasswordView.text.toString())
        }
        // SignUpActivitySignupResolver restores the label, the flag and the button on failure.
        mEmailSignUPButton.isEnabled = false
        mEmailSignUPButton.text = getString(R.string.signing_up)
        signupInProgress = true
        RestClient.getApiInterface(this).signup(builder.build().map)
            .enqueue(SignUpActivitySignupResolver(this, ipConfig, mActivity, true, true))
    }

    /**
     * Applies the typed referral code to the account just created. The resolver shows its own
     * error dialog and routes on, so the call itself shows no error.
     */
    fun referralCode(userData: UserData) {
        val params = CommonParams.Builder()
            .add("access_token", userData.data.appAccessToken)
            .add("referral_code", Utils.get(mReferralView))
            .build()
        RestClient.getApiInterface(this).refferal(params.map)
            .enqueue(SignUpActivityReferralCodeResolver(this, userData, mActivity, true, false))
    }

    /**
     * Same as the sign-in screen: a vendor with a template gets its account and products
     * preselected and goes on to the categories; without one the template screen opens. A failed
     * lookup still goes on to the categories.
     */
    fun fetchVendorTemplate(userData: UserData, bundle: Bundle) {
        val params = CommonParams.Builder()
            .add("user_id", userData.data.vendorDetails.userId)
            .add("vendor_id", userData.data.vendorDetails.vendorId)
            .build()
        RestClient.getApiInterfaceNgrok().fetchVendorTemplate(params.map)
            .enqueue(object : ResponseResolver<BaseModel>(mActivity, false, false) {
                override fun success(baseModel: BaseModel) {
                    try {
                        val data = baseModel.toResponseModel(com.mivalio.models.VendorTemplate.Data::class.java)
                        if (data.isTemplate) {
                            val list = ArrayList<com.mivalio.models.VendorTemplate.ProductName.Datum>()
                            val account = com.mivalio.models.VendorTemplate.AccountName.Datum()
                            account.accountId = data.selectedAccount.accountId
                            account.accountName = data.selectedAccount.accountName
                            for (selected in data.selectedProduct) {
                                val product = com.mivalio.models.VendorTemplate.ProductName.Datum()
                                product.isSelected = true
                                product.productId = selected.productId
                                product.articleDescription = selected.articleDescription
                                product.productName = selected.productName
                                list.add(product)
                            }
                            Dependencies.setProductList(list)
                            Dependencies.setAccountName(account)
                            CommonAPIUtils.getSuperCategories(userData, mActivity, false, true)
                        } else {
                            bundle.putSerializable(UserData::class.java.name, userData)
                            Transition.transit(mActivity, SignupTemplateCustom::class.java, bundle)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        CommonAPIUtils.getSuperCategories(userData, mActivity, false, true)
                    }
                }

                override fun failure(error: APIError) {
                    CommonAPIUtils.getSuperCategories(userData, mActivity, false, true)
                }
            })
    }

    /**
     * Same as the check e-mail screen: payment when the config shows it and an amount is pending,
     * otherwise on to the categories.
     */
    fun goToNextActivity(userData: UserData, bundle: Bundle) {
        if (AppConfig.getConfig(this).showPaymentScreen && userData.data.vendorDetails.pendingAmount > 0) {
            bundle.putLong("VALUE_PAYMENT", Utils.getValuePayment(userData))
            bundle.putBoolean("is_pending_payment", true)
            Transition.transit(mActivity, MakePaymentActivity::class.java, bundle)
        } else {
            CommonAPIUtils.getSuperCategories(userData, mActivity, false, false)
        }
    }

    /**
     * 103 tells the sign-in screen that its own sign-up link should come back here.
     */
    private fun openSignIn() {
        val bundle = Bundle()
        bundle.putString("email_or_phone", Utils.get(mEmailView))
        bundle.putString("country_code", countryCode)
        bundle.putString("continent_code", continentCode)
        bundle.putInt("from_screen", 103)
        Transition.transit(mActivity, SignInActivity::class.java, bundle)
    }

    override fun onBackPressed() {
        // Opened by another screen: finish in place, reversing the shared-element transition.
        if (intent.getIntExtra("from_screen", 0) != 0) finishAfterTransition() else Transition.exit(this)
    }
}
