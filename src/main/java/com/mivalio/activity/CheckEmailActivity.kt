/*
 * Runs the sign-in entry screen, where a user can check an email address, use Facebook or Google,
 * or continue as a guest. onCreate sets up views and login helpers in init, applies configuration
 * and intent extras in setData, then attaches the keyboard handler in setListener. An email check
 * opens SignInActivity on status 200 and SignUpActivity on a 400 failure. A social login result is
 * stored in fbLoginData or googleLoginData and sent to the server by socialLogin. A guest login
 * calls signupForDemo, and loginViaAccessToken routes by phone verification, notification extras
 * and registration status; all three read the countryCode and continentCode taken from the
 * launching intent.
 */
package com.mivalio.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair

import com.facebook.CallbackManager
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.analytics.FirebaseAnalytics
import com.mivalio.R
import com.mivalio.appdata.AppConfig
import com.mivalio.appdata.AppManager
import com.mivalio.appdata.Codes
import com.mivalio.appdata.Config
import com.mivalio.appdata.Constants
import com.mivalio.appdata.Dependencies
import com.mivalio.dialog.AlertDialog
import com.mivalio.location.LocationUtils
import com.mivalio.models.BaseModel
import com.mivalio.models.appConfiguration.Datum
import com.mivalio.models.userdata.Data
import com.mivalio.models.userdata.UserData
import com.mivalio.plugin.MaterialEditText
import com.mivalio.retrofit2.APIError
import com.mivalio.retrofit2.CommonParams
import com.mivalio.retrofit2.ResponseResolver
import com.mivalio.retrofit2.RestClient
import com.mivalio.socialLogin.facebook.FacebookLogin
import com.mivalio.socialLogin.facebook.FacebookLoginData
import com.mivalio.socialLogin.facebook.OnFacebookLoginListener
import com.mivalio.socialLogin.google.GoogleLogin
import com.mivalio.socialLogin.google.OnGoogleLoginListener
import com.mivalio.structure.BaseActivity
import com.mivalio.utility.CommonAPIUtils
import com.mivalio.utility.FilterUtils
import com.mivalio.utility.Log
import com.mivalio.utility.Transition
import com.mivalio.utility.UIManager
import com.mivalio.utility.Utils
import com.mivalio.utility.ValidateClass

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * One onClick handles every clickable view. Facebook results come back through
 * OnFacebookLoginListener, and Google results come through an anonymous listener created on each
 * Google tap.
 */
@Suppress("MemberVisibilityCanBePrivate", "CanBeParameter")
class CheckEmailActivity : BaseActivity(), OnFacebookLoginListener, View.OnClickListener {

    private lateinit var metEmail: MaterialEditText
    private lateinit var rlFacebook: LinearLayout
    private lateinit var rlGoogle: LinearLayout
    private lateinit var tvServer: TextView
    private lateinit var tvContinueWith: TextView
    private lateinit var tvGuestLogin: TextView
    private lateinit var validateClass: ValidateClass
    /**
     * These are created once in init and dereferenced with !! in onClick and onActivityResult, so
     * init must run before any click or activity result arrives.
     */
    private var socialLogin: FacebookLogin? = null
    private var googleLogin: GoogleLogin? = null
    private var callbackManager: CallbackManager? = null
    /**
     * These hold the latest social login result. socialLogin reads them with !!, so the one that
     * matches the social type must be set before socialLogin is called.
     */
    var fbLoginData: FacebookLoginData? = null
    var googleLoginData: GoogleSignInAccount? = null
    /**
     * Both codes come from the launching intent's extras and stay null when they are absent. They
     * are sent as ipConfig with every signup and login request.
     */
    private var countryCode: String? = null
    private var continentCode: String? = null
    private lateinit var tvDeviceType: TextView
    private lateinit var tvAppFlavor: TextView

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_email)
        // mActivity is assigned before init because init passes it to ValidateClass and
        // FacebookLogin.
        mActivity = this
        init()
        setData()
        setListener()
    }

    private fun init() {
        metEmail = findViewById(com.optiserve.customer.R.id.metEmail)
        rlFacebook = findViewById(R.id.rlFacebook)
        rlGoogle = findViewById(R.id.rlGoogle)
        tvServer = findViewById(R.id.tvServerName)
        tvDeviceType = findViewById(R.id.tvDeviceType)
        tvAppFlavor = findViewById(R.id.tvAppFlavor)
        val btnContinue = findViewById<Button>(R.id.btnContinue)
        tvContinueWith = findViewById(R.id.tvContinueWith)
        tvGuestLogin = findViewById(R.id.tvGuestLogin)
        // Assigning a new array replaces any filters set earlier, for example a length limit from
        // the layout, so this field keeps only the emoji filter.
        metEmail.filters = arrayOf<InputFilter>(FilterUtils.emojiFilter)
        validateClass = ValidateClass(mActivity)
        socialLogin = FacebookLogin(mActivity)
        googleLogin = GoogleLogin(this)
        // The CallbackManager returned here is what onActivityResult later feeds, so the Facebook
        // SDK can deliver the login result to onSocialLogin.
        callbackManager = socialLogin!!.loginViaFacebook(this)
        Utils.setOnClickListener(this, tvServer, tvDeviceType, tvAppFlavor, rlFacebook, rlGoogle, btnContinue, tvGuestLogin)
        // The underline flag is ORed in, so paint flags already set on the view are kept.
        tvGuestLogin.paintFlags = tvGuestLogin.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    private fun setData() {
        // Any product selection left from an earlier session is cleared each time this screen is
        // set up.
        Dependencies.setSelectedProductsArrayList(null)
        val bundle = intent.extras
        if (bundle != null) {
            countryCode = bundle.getString("country_code")
            continentCode = bundle.getString("continent_code")
        }
        val config: Datum? = AppConfig.getConfig(this)
        rlFacebook.visibility = if (config != null && config.isFacebookRequired) View.VISIBLE else View.GONE
        rlGoogle.visibility = if (config != null && config.is_google_required) View.VISIBLE else View.GONE
        // With no stored config the "continue with" label is removed. With a config but neither
        // social button, it is only hidden and still takes its layout space.
        tvContinueWith.visibility = if (config != null) {
            if (config.isFacebookRequired || config.is_google_required) View.VISIBLE else View.INVISIBLE
        } else View.GONE
        // These three views act as debug switches for server, device type and app flavor, and they
        // appear only in non-release builds.
        tvServer.visibility = if (Config.isRelease()) View.GONE else View.VISIBLE
        tvDeviceType.visibility = if (Config.isRelease()) View.GONE else View.VISIBLE
        tvAppFlavor.visibility = if (Config.isRelease()) View.GONE else View.VISIBLE
        tvServer.text = Config.getCurrentAppModeName(mActivity)
        // This builds the label, a line break, then the numeric device type, for example "Device
        // type\n2". Locale.ENGLISH keeps the digits ASCII on any device locale.
        tvDeviceType.text = String.format(Locale.ENGLISH, "%s%d", getString(R.string.device_type) + "\n", Dependencies.getDeviceType(mActivity))
        tvAppFlavor.text = String.format(Locale.ENGLISH, "%s%s", getString(R.string.app_flavor) + "\n", AppManager.getInstance().appFlavor)
        // When guest login is off, or no config is stored, the stored guest flag is also
        // cleared, so it matches the config.
        if (config != null && config.isGuestLogin) {
            tvGuestLogin.visibility = View.VISIBLE
        } else {
            tvGuestLogin.visibility = View.GONE
            Dependencies.setGuestLogin(mActivity, false)
        }
    }

    private fun setListener() {
        // Pressing Done on the keyboard follows the same path as tapping Continue: validate first,
        // then query the server.
        metEmail.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (validate()) {
                    checkUserExist()
                }

            }
            // Returning false marks the action as not consumed, so the editor's default Done
            // handling still runs.
            false
        }
    }

    private fun checkUserExist() {
        // The server is asked whether this email already has an account. The reply decides which
        // screen comes next: status 200 opens sign-in, and a 400 failure opens sign-up.
        val params = CommonParams.Builder()
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("email", Utils.get(metEmail))
                .build()
        val responseModelCall = RestClient.getApiInterface(this)
                .userExist(params.map)
        responseModelCall.enqueue(object : ResponseResolver<BaseModel>(mActivity, true, false) {
            override fun success(t: BaseModel) {
                // A success reply with any status other than 200 does nothing, so the user stays
                // on this screen.
                when (t.status) {
                    200 -> {
                        val intent = Intent(mActivity, SignInActivity::class.java)
                        val bundle = Bundle().apply {
                            putString("email_or_phone", Utils.get(metEmail))
                            putString("country_code", countryCode)
                            putString("continent_code", continentCode)
                            putInt("from_screen", 101)
                        }
                        intent.putExtras(bundle)
                        // transitionName exists only from API 21 on. The shared-element animation
                        // pairs metEmail with the view in the started activity that has the same
                        // transition name; older devices get a plain start.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            metEmail.transitionName = "activity_email_transition"
                            val activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, Pair.create<View, String>(metEmail, "activity_email_transition"))
                            startActivity(intent, activityOptions.toBundle())
                        } else {
                            startActivity(intent)
                        }
                    }

                    else -> {
                    }

                }
            }

            override fun failure(error: APIError) {
                Log.e("error - ", "" + error.statusCode)
                // Failure codes other than 400 are only logged, and no message is shown to the
                // user.
                when (error.statusCode) {
                    // E-mail not registered yet: continue to sign-up
                    400 -> {
                        val intent = Intent(mActivity, SignUpActivity::class.java)
                        val bundle = Bundle().apply {
                            putString("email_or_phone", Utils.get(metEmail))
                            putString("country_code", countryCode)
                            putString("continent_code", continentCode)
                            putInt("from_screen", 101)
                        }
                        intent.putExtras(bundle)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            metEmail.transitionName = "activity_email_transition"
                            val activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, Pair.create<View, String>(metEmail, "activity_email_transition"))
                            startActivity(intent, activityOptions.toBundle())
                        } else {
                            startActivity(intent)
                        }
                    }
                }
            }
        })
    }

    private fun validate(): Boolean {
        // The empty check comes before the format check, so a blank field gets the "enter your
        // email" message and not "invalid email". Callers continue only when this returns true.
        if (Utils.isEmpty(metEmail)) {
            return validateClass.showSnackAndRequestFocus(metEmail, getString(R.string.please_enter_your_email_address))
        }
        if (!validateClass.isEmailValid(Utils.get(metEmail))) {
            return validateClass.showSnackAndRequestFocus(metEmail, getString(R.string.invalid_email))
        }
        return true
    }

    override fun onClick(v: View) {
        when (v.id) {
            // These debug dialogs come from AppManager. The server dialog also receives tvServer,
            // which shows the selected server name.
            R.id.tvServerName -> AppManager.getInstance().openChangeServerDialog(this, tvServer)
            R.id.tvDeviceType -> AppManager.getInstance().openChangeDeviceTypeDialog(this)
            R.id.tvAppFlavor -> AppManager.getInstance().openChangeAppFlavorDialog(this)
            // The Facebook login result does not come back here. It arrives later in onSocialLogin
            // through the callback manager. The analytics event is logged as soon as the login
            // starts, before any result is known.
            R.id.rlFacebook -> if (Utils.internetCheck(mActivity)) {
                socialLogin!!.doLogin()
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "user_sign_in_via_facebook")
                Dependencies.mFirebaseAnalytics.logEvent("user_sign_in_via_facebook", bundle)
            } else {
                AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).build().show()
            }
            R.id.rlGoogle -> if (Utils.internetCheck(mActivity)) {
                // A new listener is registered on each tap. When an account comes back it is
                // stored in googleLoginData before socialLogin(2) reads it.
                googleLogin!!.createGoogleClient(object : OnGoogleLoginListener {
                    override fun onSocialLogin(mGoogleSignInAccount: GoogleSignInAccount) {
                        googleLoginData = mGoogleSignInAccount
                        socialLogin(2)
                        Log.e(TAG, "onSocialLogin result: " + mGoogleSignInAccount.displayName)
                    }
                })
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "user_sign_in_via_google")
                Dependencies.mFirebaseAnalytics.logEvent("user_sign_in_via_google", bundle)
            } else {
                AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).build().show()
            }

            R.id.btnContinue -> {
                if (validate()) {
                    checkUserExist()
                }
            }

            // A guest starts through the same demo-signup path that loginViaAccessToken falls back
            // to when a guest token is rejected.
            R.id.tvGuestLogin -> signupForDemo()
            else -> {
            }
        }
    }


    /**
     * A new object is built on each read. With org.json, putting a null value removes the key, so
     * a missing country or continent code is left out of the JSON instead of being sent as null.
     */
    private val ipConfigObject: JSONObject
        get() {
            val jsonConfig = JSONObject()
            try {
                jsonConfig.put("country_code", countryCode)
                Log.v("country_code", countryCode)
                jsonConfig.put("continent_code", continentCode)
                Log.v("continent_code", continentCode)
                Log.v("jsonConfig", jsonConfig.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return jsonConfig
        }

    fun signupForDemo() {
        // The guest flag is set before the request is sent. The failure handler sets it back to
        // false, so a failed signup does not leave the app in guest mode.
        Dependencies.setGuestLogin(mActivity, true)
        Dependencies.saveAccessToken(mActivity, "")
        if (Utils.isEmpty(Dependencies.getAccessToken(mActivity))) {
            Utils.hideSoftKeyboard(this)
            val latLng = LocationUtils.getLastLocation(this)
            // The time zone is sent negated, so a value of 330 from getTimeZoneInMinutes goes out
            // as -330. This endpoint takes "lat" and "lng", while the login endpoints below take
            // "latitude" and "longitude".
            val params = CommonParams.Builder().add("ipConfig", ipConfigObject)
                    .add("timezone", -Dependencies.getTimeZoneInMinutes())
                    .add("device_token", Dependencies.getDeviceToken(this))
                    .add("app_version", Dependencies.getAppVersionCode(this))
                    .add("lat", latLng.latitude)
                    .add("lng", latLng.longitude)
                    .add("app_device_type", Dependencies.getDeviceType(this))
                    .add("guest_login", 1)
                    .build()
            val responseModelCall = RestClient.getApiInterface(this).signup(params.map)
            responseModelCall.enqueue(object : ResponseResolver<BaseModel>(mActivity, true, true) {
                override fun success(baseModel: BaseModel) {
                    val userData = UserData()
                    try {
                        // If the response cannot be converted to Data, the exception is only
                        // printed, and the code below still reads userData.data.
                        userData.data = baseModel.toResponseModel(Data::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Only builds that are not white-label take the device type and new user id
                    // from the server. The new user id is copied into vendorDetails, where the
                    // rest of the app reads the user id.
                    if (!UIManager.isWhiteLabel()) {
                        if (userData.data.androidDeviceType != null) {
                            Dependencies.setDeviceType(mActivity, userData.data.androidDeviceType.toInt())
                            val bundle1 = Bundle()
                            bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "user_sign_up_demo")
                            Dependencies.mFirebaseAnalytics.logEvent("user_sign_up_demo", bundle1)
                        }
                        if (userData.data.newUserId != null) {
                            userData.data.vendorDetails.userId = userData.data.newUserId
                        }
                    }
                    Utils.saveUserInfo(mActivity, userData)
                    // A guest goes straight on to loading categories. The OTP, payment and
                    // registration checks in loginViaAccessToken are not applied here.
                    CommonAPIUtils.getSuperCategories(userData, mActivity, true, true)
                }

                override fun failure(error: APIError) {
                    Dependencies.setGuestLogin(mActivity, false)
                    // The retry button calls signupForDemo again, which sets the guest flag back
                    // to true before repeating the request.
                    AlertDialog.Builder(mActivity).message(mActivity.getString(R.string.please_try_again))
                            .button(mActivity.getString(R.string.retry_text))
                            .listener { _, _ -> signupForDemo() }
                            .build().show()
                }
            })
        } else {
            loginViaAccessToken()
        }
    }

    /**
     * Logs in with the stored access token. On success it chooses the next screen in this order:
     * OTP check, then notification extras, then registration status.
     */
    fun loginViaAccessToken() {
        val latLng = LocationUtils.getLastLocation(this)
        val jsonObject = JSONObject()
        try {
            jsonObject.put("country_code", countryCode)
            Log.v("country_code", countryCode)
            jsonObject.put("continent_code", continentCode)
            Log.v("continent_code", continentCode)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val params = CommonParams.Builder().add("access_token", Dependencies.getAccessToken(mActivity))
                .add("ipConfig", jsonObject)
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("latitude", latLng.latitude)
                .add("longitude", latLng.longitude)
                .add("app_device_type", Dependencies.getDeviceType(this))
                .build()
        val responseModelCall = RestClient.getApiInterface(this).loginViaAccessToken(params.map)
        responseModelCall.enqueue(object : ResponseResolver<BaseModel>(mActivity, false, true) {
            override fun success(baseModel: BaseModel) {
                // First-time status is cleared only after the server accepts the token.
                Dependencies.setFirstTime(this@CheckEmailActivity, false)
                val userData = UserData()
                try {
                    userData.data = baseModel.toResponseModel(Data::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (!UIManager.isWhiteLabel()) {
                    if (userData.data.androidDeviceType != null) {
                        Dependencies.setDeviceType(mActivity, userData.data.androidDeviceType.toInt())
                    }
                    if (userData.data.newUserId != null) {
                        userData.data.vendorDetails.userId = userData.data.newUserId
                    }
                }

                Utils.saveUserInfo(mActivity, userData)
                // Credits are stored as a double only when the server sends them, so stored
                // credits are left unchanged when the field is null.
                if (userData.data.vendorDetails.credits != null) {
                    AppConfig.setCredits(mActivity, userData.data.vendorDetails.credits.toDouble())
                }
                val bundle = Bundle()
                bundle.putSerializable(UserData::class.java.name, userData)
                // An unverified phone leads to OTP only when the config also requires OTP.
                // Otherwise the other checks below run.
                if (userData.data.vendorDetails.isPhoneVerified == 0 && AppConfig.getConfig(mActivity).isOtpRequired) {
                    Transition.transit(mActivity, OTPActivity::class.java, bundle)
                } else {
                    // Extras in the launching intent select a task screen. Any exception in this
                    // block, such as a failed job_id conversion, ends in the catch below, which
                    // routes by registration status.
                    val extras = intent.extras
                    if (extras != null) {
                        try {
                            val taskId = Utils.toInt(extras.getString("job_id"))
                            val flag = extras.getInt("flag", -1)
                            val jobStatus = extras.getInt("jobStatus")
                            val isOnlyTracking: Boolean
                            val cls: Class<*>
                            // When no flag is present the value is -1 and falls to the default
                            // branch. For example, flag 6 with a status other than ACCEPTED in an
                            // app that is not a taxi app opens TaskDetailsActivity with
                            // is_only_tracking true.
                            when (flag) {
                                4 -> {
                                    cls = Transition.launchHomeActivity()
                                    isOnlyTracking = false
                                }
                                6 -> {
                                    if (jobStatus == Constants.TaskStatus.ACCEPTED.value) {
                                        cls = AllTasksActivity::class.java
                                        isOnlyTracking = false
                                    } else {
                                        cls = TaskDetailsActivity::class.java
                                        isOnlyTracking = !Utils.isTaxiApp()
                                    }
                                }
                                else -> {
                                    cls = AllTasksActivity::class.java
                                    isOnlyTracking = false
                                }
                            }
                            bundle.putInt("job_id", taskId)
                            bundle.putBoolean("is_only_tracking", isOnlyTracking)
                            Transition.transit(mActivity, cls, bundle)
                        } catch (e: Exception) {
                            // Status 1 goes to goToNextActivity when the signup template is off or
                            // has no data. When the template applies, status 1 still reaches
                            // goToNextActivity through the when below.
                            if (userData.data.vendorDetails.registrationStatus == 1
                                    && (!AppConfig.getConfig(mActivity).isCustomerSignupTemplate ||
                                            userData.data.signupTemplateData == null ||
                                            userData.data.signupTemplateData.isEmpty())) {
                                goToNextActivity(userData, bundle)
                            } else {
                                when (userData.data.vendorDetails.registrationStatus) {
                                    1 -> goToNextActivity(userData, bundle)
                                    // These statuses open the custom signup fields screen.
                                    // finishAffinity closes this task's activities, so Back does
                                    // not return to login. A status outside the listed values
                                    // starts no screen here.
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
                        }

                    } else if (userData.data.vendorDetails.registrationStatus == 1
                            && (!AppConfig.getConfig(mActivity).isCustomerSignupTemplate || userData.data.signupTemplateData == null ||
                                    userData.data.signupTemplateData.isEmpty())) {
                        goToNextActivity(userData, bundle)
                    } else {
                        when (userData.data.vendorDetails.registrationStatus) {
                            1 -> goToNextActivity(userData, bundle)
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
                }
            }

            override fun failure(error: APIError) {
                // A retry dialog is offered only for status 900 whose message matches the
                // socket-timeout string, ignoring case, and retry repeats this same call.
                if (error.statusCode == 900
                        && error.message.equals(getString(R.string.socket_timeout_connection), ignoreCase = true)) {
                    AlertDialog.Builder(mActivity).message(error.message).
                            button(getString(R.string.retry_text)).listener { _, _ -> loginViaAccessToken() }.build().show()
                } else {
                    // A rejected guest token is cleared and a fresh demo signup starts. Users who
                    // are not guests only see the server's message.
                    if (Dependencies.isGuestLogin(mActivity)) {
                        Dependencies.saveDemoAccessToken(mActivity, "")
                        signupForDemo()
                    } else {
                        Utils.snackBar(mActivity, error.message)
                    }
                }
            }
        })
    }

    fun goToNextActivity(userData: UserData, bundle: Bundle) {
        // Payment comes first: with the payment screen enabled and any pending amount above zero,
        // MakePaymentActivity opens with the computed value, and loading categories is skipped.
        if (AppConfig.getConfig(this).showPaymentScreen && userData.data.vendorDetails.pendingAmount > 0) {
            bundle.putLong("VALUE_PAYMENT", Utils.getValuePayment(userData))
            bundle.putBoolean("is_pending_payment", true)
            Transition.transit(mActivity, MakePaymentActivity::class.java, bundle)
        } else {
            CommonAPIUtils.getSuperCategories(userData, mActivity, false, false)
        }
    }

    /**
     * socialType from the Facebook helper is not used. This path always stores the data and calls
     * socialLogin with type 1.
     */
    override fun onSocialLogin(socialType: Int, loginData: FacebookLoginData) {
        Log.e("facebook data", "" + loginData)
        fbLoginData = loginData
        socialLogin(1)
    }

    override fun onCancel() {}

    override fun onError() {}

    /**
     * Each result goes to both the Facebook callback manager and the Google helper, which relies
     * on init having created both of them.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
        googleLogin!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sends the stored social identity along with the device and location fields. Facebook sends
     * the email and social_token from socialUserID; Google sends the email and google_login_token
     * from the account id.
     */
    private fun socialLogin(socialType: Int) {
        val latLng = LocationUtils.getLastLocation(this)
        val jsonObject = JSONObject()
        try {
            jsonObject.put("country_code", countryCode)
            Log.v("country_code", countryCode)
            jsonObject.put("continent_code", continentCode)
            Log.v("continent_code", continentCode)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val builder = CommonParams.Builder()
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("ipConfig", jsonObject)
                .add("latitude", latLng.latitude)
                .add("longitude", latLng.longitude)
                .add("app_device_type", Dependencies.getDeviceType(this))
        // 1 = Facebook, 2 = Google
        when (socialType) {
            1 -> builder.add("email", fbLoginData!!.email).add("social_token", fbLoginData!!.socialUserID)
            2 -> builder.add("email", googleLoginData!!.email).add("google_login_token", googleLoginData!!.id)
        }

        val responseModelCall = RestClient.getApiInterface(this).socialLogin(builder.build().map)
        // The success path follows the same steps as loginViaAccessToken up to saving the user. It
        // then chooses OTP, pending payment or categories, with no task extras or
        // registration-status routing.
        responseModelCall.enqueue(object : ResponseResolver<BaseModel>(mActivity, true, false) {
            override fun success(baseModel: BaseModel) {
                val userData = UserData()
                try {
                    userData.data = baseModel.toResponseModel(Data::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (!UIManager.isWhiteLabel()) {
                    if (userData.data.androidDeviceType != null) {
                        Dependencies.setDeviceType(mActivity, userData.data.androidDeviceType.toInt())
                    }
                    if (userData.data.newUserId != null) {
                        userData.data.vendorDetails.userId = userData.data.newUserId
                    }
                }

                Utils.saveUserInfo(mActivity, userData)
                val bundle = Bundle()
                bundle.putSerializable(UserData::class.java.name, userData)
                // OTP and payment screens start with CLEAR_TOP, and finishAffinity closes this
                // task's activities, so the login screens cannot be reached with Back afterwards.
                if (userData.data.vendorDetails.isPhoneVerified == 0 && AppConfig.getConfig(mActivity).isOtpRequired) {
                    val intent = Intent(applicationContext, OTPActivity::class.java)
                    intent.putExtras(bundle)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    ActivityCompat.finishAffinity(mActivity)
                    overridePendingTransition(R.anim.right_in, R.anim.left_out)
                } else {
                    if (AppConfig.getConfig(mActivity).showPaymentScreen && userData.data.vendorDetails.pendingAmount > 0) {
                        bundle.putLong("VALUE_PAYMENT", Utils.getValuePayment(userData))
                        bundle.putBoolean("is_pending_payment", true)
                        val intent = Intent(applicationContext, MakePaymentActivity::class.java)
                        intent.putExtras(bundle)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        ActivityCompat.finishAffinity(mActivity)
                        overridePendingTransition(R.anim.right_in, R.anim.left_out)
                    } else {
                        CommonAPIUtils.getSuperCategories(userData, mActivity, false, false)
                    }

                }
                // The success event is logged after whichever navigation happened above, on every
                // branch.
                val bundle1 = Bundle()
                bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success")
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle1)
            }

            override fun failure(error: APIError) {
                when (error.statusCode) {
                    // Here status 900 shows the generic no-internet dialog whatever the message
                    // is, unlike the timeout check in loginViaAccessToken.
                    900 -> AlertDialog.Builder(mActivity)
                            .message(getString(R.string.no_internet_try_again)).build().show()
                    Codes.StatusCode.SHOW_ERROR_MESSAGE.statusCode -> {
                        // On this status the user goes to sign-up with the social data carried
                        // along. Both the Facebook and Google data are included, so the one not
                        // used may be null, and socialType tells SignUpActivity which one applies.
                        val intent = Intent(applicationContext, SignUpActivity::class.java)
                        val bundle = Bundle().apply {
                            putInt("from_screen", 101)
                            putString("email_or_phone", Utils.get(metEmail))
                            putString("country_code", countryCode)
                            putString("continent_code", continentCode)
                            putInt("socialType", socialType)
                            putSerializable("FACEBOOK_DETAILS", fbLoginData)
                            putParcelable("google_login_data", googleLoginData)
                        }
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                    else -> AlertDialog.Builder(mActivity).message(error.message).build().show()
                }
                // The failure event is logged after every failure branch, including the sign-up
                // redirect.
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure")
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle)
            }
        })
    }
}
