/*
 * Runs the email sign-in screen: it validates the form, makes sure a non-zero last location is
 * stored before the sign-in button submits, sends the credentials with device, version and
 * location fields, and routes the signed-in user onward. A login response whose device type
 * differs from the stored one stores that type, fetches the app config again and then repeats
 * login. Otherwise onLoginSuccess or fetchVendorTemplate picks the next screen from phone
 * verification, pending payment and registration status. The sigInInProgress flag is set when
 * login sends its request and cleared only by the failure callbacks. While it is set, clicks, the
 * Done key and back are ignored.
 */
package com.mivalio.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.mivalio.R
import com.mivalio.appdata.AppConfig
import com.mivalio.appdata.AppManager
import com.mivalio.appdata.Config
import com.mivalio.appdata.Constants
import com.mivalio.appdata.Dependencies
import com.mivalio.location.LocationFetcher
import com.mivalio.location.LocationUtils
import com.mivalio.models.BaseModel
import com.mivalio.models.appConfiguration.AppConfigurationModel
import com.mivalio.models.appConfiguration.Datum
import com.mivalio.models.userdata.Data
import com.mivalio.models.userdata.UserData
import com.mivalio.plugin.MaterialEditText
import com.mivalio.retrofit2.APIError
import com.mivalio.retrofit2.CommonParams
import com.mivalio.retrofit2.ResponseResolver
import com.mivalio.retrofit2.RestClient
import com.mivalio.structure.BaseActivity
import com.mivalio.utility.CommonAPIUtils
import com.mivalio.utility.FilterUtils
import com.mivalio.utility.Transition
import com.mivalio.utility.UIManager
import com.mivalio.utility.Utils
import com.mivalio.utility.ValidateClass

import org.json.JSONException
import org.json.JSONObject

class SignInActivity : BaseActivity(), View.OnFocusChangeListener, View.OnClickListener, Constants, LocationFetcher.OnLocationChangedListener {
    /**
     * The id comes from a different R class than the other views, and onClick matches a clicked
     * view against this value.
     */
    private val iBack = com.optiserve.customer.R.id.ibBack
    private val iForgotPassword = R.id.tvForgotPassword

    private var mEmailView: MaterialEditText? = null
    private var mPasswordView: EditText? = null
    private var btnSignIn: Button? = null
    private var ibViewPassword: AppCompatImageView? = null
    /**
     * Set by login before the request goes out. Only the failure callbacks of login and
     * fetchAppConfig clear it. The success path leaves it set while the next screen is started.
     */
    private var sigInInProgress = false
    private var validateClass: ValidateClass? = null
    private var locationFetcher: LocationFetcher? = null
    /**
     * Both codes keep the empty default unless the launching intent carries them. They are sent
     * inside ipConfig on every login and are forwarded to sign-up.
     */
    private var countryCode: String? = ""
    private var continentCode: String? = ""
    /**
     * Kept so that onLocationChanged can dismiss the indefinite "waiting for location" bar once a
     * usable fix arrives.
     */
    private var snackbar: Snackbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        mActivity = this@SignInActivity
        validateClass = ValidateClass(mActivity)
        // Each extra is read only when the intent has it, so a missing key leaves the empty
        // default in place rather than null. That matters because login passes both values to
        // Log.v with !!.
        if (intent.extras != null && intent.getStringExtra("continent_code") != null) {
            continentCode = intent.extras!!.getString("continent_code")
        }
        if (intent.extras != null && intent.getStringExtra("country_code") != null) {
            countryCode = intent.extras!!.getString("country_code")
        }
        mEmailView = findViewById<MaterialEditText>(R.id.email)
        // Assigning filters replaces any input filters the view already had, leaving only the
        // emoji filter.
        mEmailView!!.filters = arrayOf(FilterUtils.emojiFilter)
        mEmailView!!.onFocusChangeListener = this@SignInActivity
        mPasswordView = findViewById<EditText>(R.id.password)
        FilterUtils.setPasswordFilter(mPasswordView, 25)
        val tvSignUp = findViewById<TextView>(R.id.signUpTV)
        mPasswordView!!.onFocusChangeListener = this@SignInActivity
        // The keyboard Done action calls attemptLogin directly and skips the location check used
        // by the sign-in button. Like the button, it does nothing while a sign-in is pending.
        mPasswordView!!.setOnEditorActionListener { _: TextView?, id: Int, _: KeyEvent? ->
            if (id == EditorInfo.IME_ACTION_DONE) {
                if (!sigInInProgress) attemptLogin()
                return@setOnEditorActionListener true
            }
            false
        }
        ibViewPassword = findViewById<AppCompatImageView>(R.id.ibViewPassword)
        btnSignIn = findViewById<Button>(R.id.email_sign_in_button)
        btnSignIn!!.setOnClickListener(this@SignInActivity)
        // Sign-up receives the trimmed email, the two location codes and from_screen 102. If this
        // screen was itself opened with from_screen 103, it finishes with its exit transition
        // instead of starting a new sign-up screen, so the user goes back to the screen below.
        tvSignUp.setOnClickListener { view ->
            val mBundle = Bundle()
            mBundle.putString("email_or_phone", mEmailView!!.text.toString().trim { it <= ' ' })
            mBundle.putString("country_code", countryCode)
            mBundle.putString("continent_code", continentCode)
            mBundle.putInt("from_screen", 102)
            val intent = Intent(this@SignInActivity, SignUpActivity::class.java)
            intent.putExtras(mBundle)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // These transition names must equal the ones given to the same views in onCreate
                // for the shared-element animation to pair them.
                val pair1 = Pair.create<View, String>(mEmailView, "activity_email_transition")
                val pair2 = Pair.create<View, String>(mPasswordView, "activity_password_transition")
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, pair1, pair2)
                if (this@SignInActivity.intent.getIntExtra("from_screen", 0) == 103) {
                    finishAfterTransition()
                } else {
                    startActivity(intent, options.toBundle())
                }
            } else {
                Transition.exit(mActivity, SignUpActivity::class.java, mBundle)
            }
        }
        val tvForgotPassword = findViewById<TextView>(iForgotPassword)
        // The back button, the eye icon and the forgot-password text all share this activity's
        // onClick, which tells them apart by view id.
        val viewArray = arrayOf(findViewById<View>(iBack), ibViewPassword, tvForgotPassword)
        Utils.setOnClickListener(this@SignInActivity, *viewArray)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mEmailView!!.transitionName = "activity_email_transition"
            mPasswordView!!.transitionName = "activity_password_transition"
        }
        // Prefills the email from the launching screen. When the extra is absent, the field is
        // simply left empty.
        mEmailView!!.setText(intent.getStringExtra("email_or_phone"))
    }

    /**
     * Hides the keyboard first so the validation snackbar is not covered, then sends the request
     * only when validate returns true.
     */
    private fun attemptLogin() {
        Utils.hideSoftKeyboard(this@SignInActivity, mPasswordView)
        if (validate()) {
            login()
        }
    }

    /**
     * The checks stop at the first failure. An empty email is reported before a malformed one, and
     * the password is checked only after the email passes both tests. When a check fails, the
     * result of showSnackAndRequestFocus is returned as the verdict.
     */
    private fun validate(): Boolean {
        return if (Utils.isEmpty(mEmailView)) validateClass!!.showSnackAndRequestFocus(mEmailView, getString(R.string.please_enter_your_email_address)) else if (!validateClass!!.isEmailValid(Utils.get(mEmailView))) validateClass!!.showSnackAndRequestFocus(mEmailView, getString(R.string.invalid_email)) else validateClass!!.checkPasswordString(mPasswordView,
            getString(R.string.password_field_required),
            getString(R.string.password_field_invalid))
    }

    private fun login() {
        // Reads the stored location at send time. When login is reached through the keyboard Done
        // action, the location was never checked, so whatever is stored, zero included, is sent.
        val mLocation = LocationUtils.getLastLocation(this@SignInActivity)

        // The country and continent codes travel as one nested JSON object under the "ipConfig"
        // key instead of as two top-level fields.
        val ipConfig = JSONObject()
        try {
            ipConfig.put("country_code", countryCode)
            Log.v("country_code", countryCode!!)
            ipConfig.put("continent_code", continentCode)
            Log.v("continent_code", continentCode!!)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The label and the flag change before the call is queued, so taps, back and the Done key
        // are all ignored until a callback answers.
        btnSignIn!!.text = getString(R.string.signing_in)
        sigInInProgress = true
        val params = CommonParams.Builder()
            .add("ipConfig", ipConfig)
            .add("email", mEmailView!!.text.toString().trim { it <= ' ' })
            .add("password", mPasswordView!!.text.toString())
            .add("device_token", Dependencies.getDeviceToken(this@SignInActivity))
            .add("app_version", Dependencies.getAppVersionCode(this@SignInActivity))
            .add("latitude", mLocation.latitude)
            .add("longitude", mLocation.longitude)
            .add("app_device_type", Dependencies.getDeviceType(this@SignInActivity))
            .build()

        val call = RestClient.getApiInterface(this@SignInActivity).login(params.getMap())
        call.enqueue(object : ResponseResolver<BaseModel?>(mActivity, false, true) {
            override fun success(`object`: BaseModel?) {
                // The first-time flag is cleared as soon as any success arrives, before the body
                // is parsed.
                Dependencies.setFirstTime(this@SignInActivity, false)
                val userData = UserData()
                try {
                    // A body that cannot be parsed into Data is only printed. The code then goes
                    // on with whatever data the new UserData object holds.
                    val data = `object`!!.toResponseModel(Data::class.java)
                    userData.data = data
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // If the server reports a device type that differs from the stored one, for
                // example 2 while 1 is stored, the new type is stored first. fetchAppConfig then
                // sends it, and its success calls login again. On that second pass the types
                // match, so routing continues past this check.
                if (userData.data.androidDeviceType != null && userData.data.androidDeviceType.toInt() != Dependencies.getDeviceType(mActivity)) {
                    Dependencies.setDeviceType(this@SignInActivity, userData.data.androidDeviceType.toInt())
                    fetchAppConfig()
                    return
                }
                val bundle = Bundle()
                // For registration status 1, onLoginSuccess runs only when the config enables the
                // customer signup template and the response carries non-empty template data.
                // Otherwise fetchVendorTemplate is called directly, which skips saveUserInfo, the
                // credits update and the success event in onLoginSuccess.
                if (userData.data.vendorDetails!!.registrationStatus == 1) {
                    val config = AppConfig.getConfig(mActivity)
                    if (config!!.getIsCustomerSignupTemplate() && userData.data.signupTemplateData != null && !userData.data.signupTemplateData.isEmpty()) {
                        onLoginSuccess(userData)
                    } else {
                        fetchVendorTemplate(userData, bundle)
                    }
                    return
                }
                onLoginSuccess(userData)
            }

            override fun failure(error: APIError) {
                // Clearing the flag and restoring the label lets the user try again. Nothing else
                // on the screen changes.
                sigInInProgress = false
                btnSignIn!!.text = getString(R.string.sign_in)
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure")
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle)
            }
        })
    }

    /**
     * In builds that are not white label, it stores the server's device type and copies the new
     * user id into vendorDetails before the user info is saved. It then picks exactly one route,
     * checked in this order: OTP, pending payment, template, and finally registration status.
     */
    private fun onLoginSuccess(userData: UserData) {
        if (!UIManager.isWhiteLabel()) {
            if (userData.data.androidDeviceType != null) {
                Dependencies.setDeviceType(mActivity, userData.data.androidDeviceType.toInt())
            }
            if (userData.data.getNewUserId() != null) {
                userData.data.vendorDetails.userId = userData.data.getNewUserId()
            }
        }
        Utils.saveUserInfo(mActivity, userData)
        if (userData.data.vendorDetails!!.credits != null) {
            AppConfig.setCredits(mActivity, userData.data.vendorDetails.credits.toDouble())
        }
        val bundle = Bundle()
        bundle.putSerializable(UserData::class.java.name, userData)
        // Phone verification comes before everything else, but only when the user's phone is
        // unverified (0) and the stored config requires OTP. CLEAR_TOP together with
        // finishAffinity removes this screen and the screens below it in the task, so back cannot
        // return to sign-in.
        if (userData.data.vendorDetails!!.isPhoneVerified == 0 && AppConfig.getConfig(this@SignInActivity)!!.isOtpRequired) {
            val intent = Intent(applicationContext, OTPActivity::class.java)
            intent.putExtras(bundle)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            ActivityCompat.finishAffinity(mActivity)
            overridePendingTransition(R.anim.right_in, R.anim.left_out)
        } else if (AppConfig.getConfig(this@SignInActivity)!!.getShowPaymentScreen() &&
            userData.data.vendorDetails!!.pendingAmount > 0) {
            // The pending-payment value is stored here as a Long under VALUE_PAYMENT, next to the
            // flag that marks the payment as pending.
            bundle.putLong("VALUE_PAYMENT", Utils.getValuePayment(userData))
            bundle.putBoolean("is_pending_payment", true)
            val intent = Intent(applicationContext,
                MakePaymentActivity::class.java)
            intent.putExtras(bundle)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            ActivityCompat.finishAffinity(mActivity)
            overridePendingTransition(R.anim.right_in, R.anim.left_out)
        } else if (userData.data.vendorDetails!!.registrationStatus == 1 &&
            AppConfig.getConfig(mActivity)!!.getIsCustomerSignupTemplate() &&
            userData.data.signupTemplateData != null &&
            !userData.data.signupTemplateData.isEmpty()) {
            fetchVendorTemplate(userData, Bundle())
        } else {
            when (userData.data.vendorDetails!!.registrationStatus) {
                1 -> fetchVendorTemplate(userData, Bundle())
                // Statuses 2, 3, 4, 5, 6 and 8 open the custom signup fields with the user data.
                // Any other status starts no screen here, but the lines after the when still run.
                2, 3, 4, 5, 6, 8 -> {
                    val intent = Intent(applicationContext, SignupCustomFieldsActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    ActivityCompat.finishAffinity(mActivity)
                    overridePendingTransition(R.anim.right_in, R.anim.left_out)
                }
            }
        }
        // These lines run after every route above, including the asynchronous template lookup, so
        // the success event is logged before that lookup answers.
        Dependencies.isAppFirstInstall = false
        val bundle1 = Bundle()
        bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success")
        Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle1)
    }

    /**
     * Asks the server for the vendor's template using the user and vendor ids. When a template
     * exists, its selected account and products are stored in Dependencies and categories are
     * loaded. When none exists, the custom template screen opens with the user data. A failed
     * request or an unreadable body also falls back to loading categories.
     */
    private fun fetchVendorTemplate(userDataParam: UserData, mBundle: Bundle) {
        val params = CommonParams.Builder()
            .add("user_id", userDataParam.data.vendorDetails!!.userId)
            .add("vendor_id", userDataParam.data.vendorDetails!!.vendorId)
            .build()

        val call = RestClient.getApiInterfaceNgrok().fetchVendorTemplate(params.getMap())
        call.enqueue(object : ResponseResolver<BaseModel?>(mActivity, false, false) {
            override fun success(`object`: BaseModel?) {
                val appConfigurationModel = AppConfigurationModel()
                try {
                    val data = `object`!!.toResponseModel(com.mivalio.models.VendorTemplate.Data::class.java)
                    if (data.isTemplate) {
                        val list: ArrayList<com.mivalio.models.VendorTemplate.ProductName.Datum> = ArrayList()
                        val accountNameData = com.mivalio.models.VendorTemplate.AccountName.Datum()
                        accountNameData.accountId = data!!.selectedAccount!!.accountId
                        accountNameData.accountName = data.selectedAccount!!.accountName
                        // Every selected product is copied with isSelected forced to true. An
                        // empty selection stores an empty list. A null entry makes its !! throw,
                        // which the catch below turns into the same category load.
                        for (i in 0 until data.selectedProduct.size) {
                            val product = com.mivalio.models.VendorTemplate.ProductName.Datum()
                            product.isSelected = true
                            product.productId = data.selectedProduct.get(i)!!.productId
                            product.articleDescription = data.selectedProduct.get(i)!!.articleDescription
                            product.productName = data.selectedProduct.get(i)!!.productName
                            list.add(product)
                        }
                        Dependencies.setProductList(list)
                        Dependencies.setAccountName(accountNameData)
                        CommonAPIUtils.getSuperCategories(userDataParam, mActivity, false, true)
                    } else {
                        mBundle.putSerializable(UserData::class.java.name, userDataParam)
                        Transition.transit(mActivity, SignupTemplateCustom::class.java, mBundle)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A template that can't be read is passed over as a failed lookup is.
                    CommonAPIUtils.getSuperCategories(userDataParam, mActivity, false, true)
                }
                Log.d("dadda", `object`!!.getMessage())
            }

            override fun failure(error: APIError) {
                CommonAPIUtils.getSuperCategories(userDataParam, mActivity, false, true)
            }
        })
    }

    /**
     * If the payment screen is enabled and an amount is pending, it opens the payment screen with
     * VALUE_PAYMENT stored as an Int narrowed from the Long. Otherwise it opens the home activity
     * returned by Transition and clears the task below it.
     */
    private fun goToPaymentOrHome(userData: UserData, bundle: Bundle) {
        if (AppConfig.getConfig(this@SignInActivity)!!.getShowPaymentScreen() && userData.data.vendorDetails!!.pendingAmount > 0) {
            bundle.putInt("VALUE_PAYMENT", Utils.getValuePayment(userData).toInt())
            bundle.putBoolean("is_pending_payment", true)
            Transition.transit(mActivity, MakePaymentActivity::class.java, bundle)
        } else {
            bundle.putSerializable(UserData::class.java.name, userData)
            val intent = Intent(mActivity, Transition.launchHomeActivity())
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtras(bundle)
            mActivity!!.startActivity(intent)
            ActivityCompat.finishAffinity(mActivity)
            mActivity!!.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }

    /**
     * Only the password field is handled, even though the email field shares this listener. Losing
     * focus hides the eye icon and masks the text again, so the password never stays visible once
     * the field is left.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (view.id) {
            R.id.password -> {
                if (hasFocus) {
                    ibViewPassword!!.visibility = View.VISIBLE
                } else {
                    ibViewPassword!!.visibility = View.GONE
                    mPasswordView!!.transformationMethod = PasswordTransformationMethod()
                }
            }
        }
    }

    override fun onClick(v: View) {
        // A click that preventMultipleClicks rejects is dropped before any other check runs.
        if (!Utils.preventMultipleClicks()) {
            return
        }
        // While a sign-in is pending, every click on this listener is ignored, including the eye
        // icon and the back button.
        if (sigInInProgress) {
            return
        }
        when (v.id) {
            // A null transformation method means the password is currently shown as plain text.
            // The click switches the masking state, and the icon is updated to match.
            R.id.ibViewPassword -> if (mPasswordView!!.transformationMethod == null) {
                mPasswordView!!.transformationMethod = PasswordTransformationMethod()
                ibViewPassword!!.setImageResource(R.drawable.ic_eye_inactive)
            } else {
                mPasswordView!!.transformationMethod = null
                ibViewPassword!!.setImageResource(R.drawable.ic_eye_active)
            }
            iBack -> onBackPressed()
            iForgotPassword -> {
                val intent = Intent(mActivity, ForgotPasswordActivity::class.java)
                val mBundle = Bundle()
                mBundle.putString("email_or_phone", Utils.get(mEmailView))
                mBundle.putInt("from_screen", 101)
                intent.putExtras(mBundle)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val pair = Pair.create<View, String>(mEmailView, "activity_email_transition")
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, pair)
                    startActivity(intent, options.toBundle())
                } else {
                    startActivity(intent)
                }
            }
            // Either coordinate being exactly 0.0 sends the user to the location fetch. For
            // example, latitude 12.5 with longitude 0.0 still waits for a fix. onLocationChanged,
            // however, rejects a fix only when both coordinates are zero.
            R.id.email_sign_in_button -> {
                val mLocation = LocationUtils.getLastLocation(this@SignInActivity)
                if (mLocation.longitude == 0.0 || mLocation.latitude == 0.0) {
                    startLocationFetcher()
                } else {
                    attemptLogin()
                }
            }
        }
    }

    /**
     * Back does nothing while a request is pending. A screen opened with any non-zero from_screen
     * finishes with its exit transition. Any other screen leaves through Transition.exit.
     */
    override fun onBackPressed() {
        if (sigInInProgress) {
            return
        }
        if (intent.getIntExtra("from_screen", 0) != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition()
            } else {
                finish()
            }
        } else {
            Transition.exit(this@SignInActivity)
        }
    }

    override fun onDestroy() {
        // A fix that comes after the screen is gone must not start a login.
        locationFetcher?.destroy()
        super.onDestroy()
    }

    /**
     * The waiting bar is shown before permissions are checked, so it appears even while the
     * permission prompt is open. A granted request returns here through
     * onRequestPermissionsResult. A fetcher that already exists is reconnected instead of being
     * built again.
     */
    private fun startLocationFetcher() {
        displayStatus()
        if (!checkLocationPermissions()) return
        if (locationFetcher == null) locationFetcher = LocationFetcher(this, 1000, 2) else locationFetcher!!.connect()
    }

    private fun checkLocationPermissions(): Boolean {
        // The permission result handler checks only the first entry of this array, which is coarse
        // location.
        val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // Request code 1 must match the code that onRequestPermissionsResult tests for. The call's
        // boolean result decides whether the fetcher starts right away.
        return AppManager.getInstance().askUserToGrantPermission(this, permissions, getString(R.string.please_grant_permission_location_text), 1)
    }

    /**
     * A fix is used only when it is non-null and not both zero. It is saved so that login reads it
     * from LocationUtils. The fetcher is then destroyed, so later fixes do not start further
     * logins. The fetcher type is ignored.
     */
    override fun onLocationChanged(location: Location?, locationFetcherType: Int) {
        if (location == null) {
            return
        }
        if (location.latitude == 0.0 && location.longitude == 0.0) {
            return
        }
        LocationUtils.saveLocation(this@SignInActivity, location)
        locationFetcher?.destroy()
        snackbar?.dismiss()
        attemptLogin()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.e(TAG, "onRequestPermissionsResult: $requestCode")
        // Only request code 1 restarts the fetch, and only when the first result, coarse location,
        // was granted. Any other outcome leaves the waiting bar in place and sends no request.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationFetcher()
            }
        }
    }

    private fun displayStatus() {
        try {
            // The bar uses LENGTH_INDEFINITE, so it stays until onLocationChanged dismisses it.
            snackbar = Snackbar.make(window.decorView.findViewById(android.R.id.content), getString(R.string.waiting_for_locations_text), Snackbar.LENGTH_INDEFINITE)
            val snackBarView = snackbar?.view
            val textView = snackBarView?.findViewById<TextView>(R.id.snackbar_text)
            textView?.setMaxLines(3)
            textView?.setGravity(Gravity.CENTER_HORIZONTAL)
            // Centered text alignment exists only from API 17, so older versions rely on the
            // gravity set just above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textView?.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
            }
            // From API 23 the one-argument setTextAppearance is used. Older versions need the
            // overload that also takes a Context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textView?.setTextAppearance(R.style.CustomTextAppearance_Light)
            } else {
                textView?.setTextAppearance(this, R.style.CustomTextAppearance_Light)
            }
            textView?.setTextColor(ContextCompat.getColor(this, R.color.white))
            snackBarView?.setBackgroundColor(ContextCompat.getColor(this, R.color.black_30))
            snackbar?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reached only from login after the device type changes. It sends the newly stored device
     * type, saves the returned settings into AppConfig, and then calls login again, which rereads
     * the form fields and the stored location.
     */
    private fun fetchAppConfig() {
        val params = CommonParams.Builder()
            .add("device_token", Dependencies.getDeviceToken(this@SignInActivity))
            .add("app_version", Dependencies.getAppVersionCode(this@SignInActivity))
            .add("app_device_type", Dependencies.getDeviceType(this@SignInActivity))
            .build()

        val call = RestClient.getApiInterface(this@SignInActivity).fetchAppConfig(params.getMap())
        call.enqueue(object : ResponseResolver<BaseModel?>(mActivity, false, false) {
            override fun success(`object`: BaseModel?) {
                val model = AppConfigurationModel()
                try {
                    val data = `object`!!.toResponseModel(Datum::class.java)
                    model.data = data
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val data = model.data
                // This is computed before saveConfig so that it reflects whether any config
                // existed before this response.
                val isFirstConfig = AppConfig.getConfig(mActivity) == null
                AppConfig.saveConfig(this@SignInActivity, data)
                AppConfig.setIsBookScheduleAvailable(mActivity, data.isSchedulingEnabled != null && data.isSchedulingEnabled == 1)
                // The N-level flag and vertical are overwritten only in release builds or when no
                // config was stored before this one.
                if (Config.isRelease() || isFirstConfig) {
                    AppConfig.setIsNLevelApp(mActivity, data.isNLevel)
                    AppConfig.setVertical(mActivity, data.getVertical())
                }
                AppConfig.setIsBookScheduleAvailable(mActivity, data.isSchedulingEnabled != null && data.isSchedulingEnabled == 1)
                if (data.cancelConfig != null) {
                    AppConfig.setCancelConfig(mActivity, data.cancelConfig)
                }
                // The 0/1 flags become booleans by equality, so null counts as false. Tip location
                // is true only when paymentStep is exactly 0.
                AppConfig.setIsTipRequired(mActivity, data.tipEnabled != null && data.tipEnabled == 1)
                AppConfig.setTipType(mActivity, data.tip_type)
                AppConfig.setTipLocation(mActivity, data.paymentStep != null && data.paymentStep == 0)
                AppConfig.setTipValues(mActivity, data.tipDefaultVlues)
                AppConfig.setShowPreFilledData(mActivity, data.showPrefillData)
                AppConfig.setShowServiceProviders(mActivity, data.showServiceProvider != null && data.showServiceProvider == 1)
                AppConfig.setIsMultipleAgents(mActivity, data.getMultipleAgents())
                AppConfig.setMultipleTaskAllowed(mActivity, data.isMultipleTaskAllowed)
                AppConfig.setRecurringTask(mActivity, data.isRecurring)
                AppConfig.setDeliveryTypeTemplates(mActivity, data.deliveryTypeTemplates)
                AppConfig.saveReferralImage(mActivity, data.referralImage)
                AppConfig.saveCustomerWallet(mActivity, data.isCustomer_wallet)
                if(data.cancelConfig != null) AppConfig.setCancelConfig(mActivity, data.cancelConfig)

                val bundle1 = Bundle()
                bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success")
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle1)
                // login starts a fresh request and sets the flag again. The success and failure
                // callbacks of that request then decide the outcome.
                login()
            }

            // Without the config no login follows, so the screen takes clicks again.
            override fun failure(error: APIError) {
                // Without the config no login follows, so restoring the flag and the label is what
                // lets the user tap sign-in again.
                sigInInProgress = false
                btnSignIn!!.text = getString(R.string.sign_in)
                val bundle1 = Bundle()
                bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure")
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle1)
            }
        })
    }
}
