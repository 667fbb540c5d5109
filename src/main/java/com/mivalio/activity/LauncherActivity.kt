/*
 * Runs the app's start-up sequence: it asks for location permission, gets a push token, loads the
 * remote app configuration and a country lookup, checks for an app update, then signs the user in
 * and picks the first real screen. Each step is an asynchronous callback that starts the next one,
 * so the order is fixed: onCreate, then fetchFCMToken, initializeData, fetchAppConfig,
 * getCountryCode, getAppVersion, and then loginViaAccessToken, signupForDemo or
 * openCheckEmailActivity. After a sign-in, goToNextActivity leads through fetchVendorTemplate to
 * goToPaymentOrHome. The country and continent codes from the lookup are kept in fields and read
 * later by the sign-in, guest sign-up and email screens.
 */
package com.mivalio.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat

import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.analytics.FirebaseAnalytics
import com.mivalio.R
import com.mivalio.appdata.AppConfig
import com.mivalio.appdata.AppManager
import com.mivalio.appdata.Config
import com.mivalio.appdata.Constants
import com.mivalio.appdata.Dependencies
import com.mivalio.dialog.AlertDialog
import com.mivalio.dialog.OptionsDialog
import com.mivalio.fcm.FCMInstanceIdService
import com.mivalio.fcm.FCMTokenInterface
import com.mivalio.location.LocationUtils
import com.mivalio.models.BaseModel
import com.mivalio.models.appConfiguration.AppConfigurationModel
import com.mivalio.models.appConfiguration.Datum
import com.mivalio.models.getCountryCode.Data
import com.mivalio.models.getCountryCode.GetCountryCode
import com.mivalio.models.userdata.UserData
import com.mivalio.retrofit2.APIError
import com.mivalio.retrofit2.CommonParams
import com.mivalio.retrofit2.ResponseResolver
import com.mivalio.retrofit2.RestClient
import com.mivalio.service.AddressFetchService
import com.mivalio.structure.BaseActivity
import com.mivalio.utility.CommonAPIUtils
import com.mivalio.utility.Transition
import com.mivalio.utility.UIManager
import com.mivalio.utility.Utils
import com.wonderkiln.blurkit.BlurLayout

import java.util.ArrayList
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * Splash screen that drives the whole start-up chain and then hands off to another activity. It
 * also handles clicks on the three build-info labels, which are shown only outside release builds.
 */
class LauncherActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set to true only when getAppVersion shows the forced-update dialog. onActivityResult reads
     * it to tell a forced update from an optional one.
     */
    private var isForceUpdate = false
    private lateinit var tvServer: TextView
    private lateinit var tvDeviceType: TextView
    /**
     * Counts token failures for the whole life of the activity and is never reset, so once it
     * reaches 6 every later failure goes straight to the dialog.
     */
    private var retryCount = 0
    /**
     * Filled in by getCountryCode only when the lookup succeeds. If the lookup fails, the value
     * set here is what gets sent.
     */
    private var countryCode = ""
    private var continentCode = ""
    private lateinit var pbProgress: ProgressBar
    private lateinit var blurViewBL: BlurLayout

    /**
     * Any theme value other than 1 or 2 leaves the default night mode as it was. The mode is set
     * before super.onCreate and before the layout is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (UIManager.getAppTheme() == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        } else if (UIManager.getAppTheme() == 2) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)
        mActivity = this
        init()
        // The extras of the launching intent are handed to Dependencies here. loginViaAccessToken
        // reads the same extras again later to route to a job.
        Dependencies.setHippoInitialize(this,false)
        Dependencies.setHippoBundle(intent.extras)
        // Clears any stored filter location and address, so every cold start begins with no
        // location filter.
        LocationUtils.clearFilterLocation(this)
        LocationUtils.setFilterAddress(this, "")
        // Runs asynchronously, and its outcome is only logged. The start-up chain below does not
        // wait for it.
        installProvider()
        // The chain goes on only when askUserToGrantPermission returns true. Otherwise it resumes
        // in onRequestPermissionsResult with request code 1.
        if (checkLocationPermissions()) {
            startAddressService()
            fetchFCMToken()
        }
    }

    /**
     * Request code 1 here must match the code checked in onRequestPermissionsResult.
     */
    private fun checkLocationPermissions(): Boolean {
        return AppManager.getInstance().askUserToGrantPermission(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), getString(R.string.please_grant_permission_location_text), 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        // Only the first result, coarse location, is checked. If it was denied, nothing here
        // starts the chain again, so the splash screen stays up.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startAddressService()
            fetchFCMToken()
        }
    }

    private fun startAddressService() {
        startService(Intent(this, AddressFetchService::class.java))
    }

    /**
     * Asks Google Play services to update the security provider when needed. Both success and
     * failure only write to the log.
     */
    private fun installProvider() {
        try {
            ProviderInstaller.installIfNeededAsync(this, object : ProviderInstaller.ProviderInstallListener {
                override fun onProviderInstalled() {
                    Log.e(TAG, "onProviderInstalled")
                }

                override fun onProviderInstallFailed(i: Int, intent: Intent?) {
                    Log.e(TAG, "onProvideInstallFailed")
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Registers a callback with FCMInstanceIdService. A token moves the chain on to
     * initializeData, and a failure retries. With no connection, a dialog is shown whose action
     * calls this method again.
     */
    fun fetchFCMToken() {
        if (Utils.internetCheck(mActivity))
            FCMInstanceIdService.setCallback(object : FCMTokenInterface {
                override fun onTokenReceived(token: String) {
                    Log.e("Token = ", token)
                    Dependencies.saveDeviceToken(mActivity, token)
                    // The callback is not assumed to run on the main thread. initializeData
                    // touches views, so it is posted to the UI thread.
                    runOnUiThread { initializeData() }
                }

                override fun onFailure() {
                    Log.e("Token = ", ",onFailure,")
                    // Example: failures 1 to 5 raise retryCount to 5 and each one retries at once.
                    // The 6th failure makes it 6 and shows the dialog instead. Its action retries
                    // once, and every failure after that shows the dialog again.
                    retryCount++
                    if (retryCount < 6)
                        fetchFCMToken()
                    else
                        AlertDialog.Builder(mActivity)
                            .message(getString(R.string.no_internet_try_again))
                            .listener(object : AlertDialog.Listener {
                                override fun performPostAlertAction(purpose: Int, backpack: Bundle?) {
                                    fetchFCMToken()
                                }
                            })
                            .build()
                            .show()
                }
            }, this)
        else
            AlertDialog.Builder(mActivity)
                .message(getString(R.string.no_internet_try_again))
                .listener(object : AlertDialog.Listener {
                    override fun performPostAlertAction(purpose: Int, backpack: Bundle?) {
                        fetchFCMToken()
                    }
                }).build().show()
    }

    /**
     * Binds the views used by the rest of the class. The server, device-type and flavor labels are
     * visible only outside release builds, and only those three get this activity as their click
     * listener.
     */
    private fun init() {
        blurViewBL = findViewById(R.id.blurrViewBL)
        pbProgress = findViewById(R.id.pbProgress)
        tvServer = findViewById(R.id.tvServerName)
        tvDeviceType = findViewById(R.id.tvDeviceType)
        val tvAppFlavor = findViewById<TextView>(R.id.tvAppFlavor)
        val spannableString = SpannableString(this.resources.getString(R.string.guest_login))
        val underline = UnderlineSpan()
        spannableString.setSpan(underline, 0, spannableString.length, 0)
        tvServer.visibility = if (Config.isRelease()) View.GONE else View.VISIBLE
        tvDeviceType.visibility = if (Config.isRelease()) View.GONE else View.VISIBLE
        tvAppFlavor.visibility = if (Config.isRelease()) View.GONE else View.VISIBLE
        tvServer.text = Config.getCurrentAppModeName(mActivity)
        // Builds the label text as the label string, a newline, then the numeric device type. The
        // English locale keeps the digits in ASCII.
        tvDeviceType.text = String.format(Locale.ENGLISH, "%s%d", getString(R.string.device_type) + "\n", Dependencies.getDeviceType(mActivity))
        tvAppFlavor.text = String.format(Locale.ENGLISH, "%s%s", getString(R.string.app_flavor) + "\n", AppManager.getInstance().appFlavor)
        Utils.setOnClickListener(this, tvServer, tvDeviceType, tvAppFlavor)
        val ivSplashImage = findViewById<View>(R.id.ivSplashImage)
        // The static splash image is shown only for app theme 2, the same value that forces night
        // mode in onCreate.
        ivSplashImage.visibility = if (UIManager.getAppTheme() == 2) View.VISIBLE else View.GONE
    }

    /**
     * Runs only after a push token has been saved, so fetchAppConfig can send that token with its
     * request.
     */
    fun initializeData() {
        fetchAppConfig()
        setSplashBackground()
    }

    private fun setSplashBackground() {
        val videoView = findViewById<VideoView>(R.id.splashVideoVV)
        // 0 hides both the blur layer and the video, 1 shows only the blur, and 2 shows both and
        // plays the bundled video. Any other value leaves the views as the layout set them.
        when (UIManager.getSplashBackground()) {
            0 -> {
                blurViewBL.visibility = View.GONE
                videoView.visibility = View.GONE
            }
            1 -> {
                blurViewBL.visibility = View.VISIBLE
                videoView.visibility = View.GONE
            }
            2 -> {
                blurViewBL.visibility = View.VISIBLE
                videoView.visibility = View.VISIBLE
                // The video is addressed by an android.resource URI built from the package name
                // and the raw resource id.
                val path = "android.resource://$packageName/${R.raw.splash_video}"
                val uri = Uri.parse(path)
                videoView.setMediaController(MediaController(this))
                videoView.setVideoURI(uri)
                videoView.start()
                // Looping is set in the prepared callback, because the media player it needs is
                // only passed in there.
                videoView.setOnPreparedListener { mp -> mp.isLooping = true }
            }
        }
    }

    /**
     * Shows the progress bar and posts the saved device token, version code and device type. On
     * success the stored configuration is replaced and every setting below is copied into
     * AppConfig before the country lookup starts.
     */
    fun fetchAppConfig() {
        pbProgress.visibility = View.VISIBLE
        val params = CommonParams.Builder()
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .build()
        val apiInterface = RestClient.getApiInterface(this)
        apiInterface.fetchAppConfig(params.map).enqueue(object : ResponseResolver<BaseModel>(mActivity, false, false) {
            override fun success(baseModel: BaseModel) {
                val data = AppConfigurationModel()
                try {
                    data.data=baseModel.toResponseModel(Datum::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val appConfigurationModel = data.data
                // Worked out before saveConfig runs, so it tells whether any configuration was
                // stored before this response.
                val isFirstConfig = AppConfig.getConfig(mActivity) == null
                AppConfig.saveConfig(this@LauncherActivity, appConfigurationModel)
                // Reads the configuration just saved. When guest login is off in it, a guest flag
                // left over from an earlier run is cleared.
                if (!AppConfig.getConfig(mActivity).isGuestLogin)
                    Dependencies.setGuestLogin(mActivity, false)
                // Outside release builds, the N-level and vertical values are written only when
                // no config was stored before this one.
                if (Config.isRelease() || isFirstConfig) {
                    AppConfig.setIsNLevelApp(mActivity, appConfigurationModel.isNLevel)
                    AppConfig.setVertical(mActivity, appConfigurationModel.vertical)
                }
                // Each flag like this is true only when the value is present and equals 1. A null
                // or any other number stores false.
                AppConfig.setIsBookScheduleAvailable(mActivity, appConfigurationModel.isSchedulingEnabled != null && appConfigurationModel.isSchedulingEnabled == 1)
                AppConfig.setIsBookScheduleAvailable(mActivity, appConfigurationModel.isSchedulingEnabled != null && appConfigurationModel.isSchedulingEnabled == 1)
                if (appConfigurationModel.cancelConfig != null) AppConfig.setCancelConfig(mActivity, appConfigurationModel.cancelConfig)
                AppConfig.setIsTipRequired(mActivity, appConfigurationModel.tipEnabled != null && appConfigurationModel.tipEnabled == 1)
                AppConfig.setTipType(mActivity, appConfigurationModel.tip_type)
                // The tip-location flag is true only when paymentStep is exactly 0. Null or any
                // other step stores false.
                AppConfig.setTipLocation(mActivity, appConfigurationModel.paymentStep != null && appConfigurationModel.paymentStep == 0)
                AppConfig.setTipValues(mActivity, appConfigurationModel.tipDefaultVlues)
                AppConfig.setShowPreFilledData(mActivity, appConfigurationModel.showPrefillData)
                AppConfig.setShowServiceProviders(mActivity, appConfigurationModel.showServiceProvider != null && appConfigurationModel.showServiceProvider == 1)
                AppConfig.setIsMultipleAgents(mActivity, appConfigurationModel.multipleAgents)
                AppConfig.setRecurringTask(mActivity, data.data.isRecurring)
                AppConfig.setMultipleTaskAllowed(mActivity, data.data.isMultipleTaskAllowed)
                AppConfig.setDeliveryTypeTemplates(mActivity, data.data.deliveryTypeTemplates)
                AppConfig.saveReferralImage(mActivity, data.data.referralImage)
                AppConfig.saveCustomerWallet(mActivity, data.data.isCustomer_wallet)
                if (appConfigurationModel.cancelConfig != null) AppConfig.setCancelConfig(mActivity, appConfigurationModel.cancelConfig)
                // Moves the chain on. The version check runs only after the country lookup
                // answers, whether it succeeds or fails.
                getCountryCode(data)
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success")
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle)
            }

            // The progress bar is hidden and the chain stops until the user retries. Only release
            // builds offer a retry button; other builds show a snackbar with no retry.
            override fun failure(error: APIError) {
                pbProgress.visibility = View.GONE
                if (Config.isRelease()) AlertDialog.Builder(mActivity)
                        .message(error.message)
                        .button(getString(R.string.retry_text))
                        .listener(object : AlertDialog.Listener {
                            override fun performPostAlertAction(purpose: Int, backpack: Bundle?) {
                                fetchAppConfig()
                            }
                        })
                        .build()
                        .show() else Utils.snackBar(this@LauncherActivity, error.message)
            }
        })
    }

    /**
     * Asks an outside lookup service for the device's country and continent codes. Both outcomes
     * go on to getAppVersion, so a failed lookup never blocks start-up; it only leaves the code
     * fields unchanged.
     */
    fun getCountryCode(appConfigurationModel: AppConfigurationModel) {
        val zohoApiInterface = RestClient.getZohoApiInterface()
        val call = zohoApiInterface.countryCode
        call.enqueue(object : ResponseResolver<BaseModel>(mActivity, false, false) {
            override fun success(baseModel: BaseModel) {
                val data = GetCountryCode()
                try {
                    data.data = baseModel.toResponseModel(Data::class.java)
                    data.geo = baseModel.geo
                    data.original = baseModel.original
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // These fields are read later by loginViaAccessToken, getIpConfigObject and
                // openCheckEmailActivity.
                continentCode = data.data.getContinentCode()
                countryCode = data.data.getCountryCode()
                getAppVersion(appConfigurationModel)
            }

            override fun failure(error: APIError) {
                getAppVersion(appConfigurationModel)
            }
        })
    }

    /**
     * Signs in again with the stored access token, sending the last known location, the push token
     * and the country and continent codes as ipConfig. On success it routes to OTP, a job from a
     * notification, the signup fields screen or the next step. On failure it retries on a timeout,
     * or falls back to guest sign-up or the email screen.
     */
    fun loginViaAccessToken() {
        val ll = LocationUtils.getLastLocation(this)
        pbProgress.visibility = View.VISIBLE
        // Holds the same two keys that getIpConfigObject builds for guest sign-up.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("country_code", countryCode)
            Log.v("country_code", countryCode)
            jsonObject.put("continent_code", continentCode)
            Log.v("continent_code", continentCode)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val params = CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(mActivity))
                .add("ipConfig", jsonObject)
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("latitude", ll.latitude)
                .add("longitude", ll.longitude)
                .add("app_device_type", Dependencies.getDeviceType(this))
                .build()
        val apiInterface = RestClient.getApiInterface(this@LauncherActivity)
        apiInterface.loginViaAccessToken(params.map).enqueue(object : ResponseResolver<BaseModel>(mActivity, false, true) {
            override fun success(baseModel: BaseModel) {
                // Marks the first run as done, but only after the server has accepted the token.
                Dependencies.setFirstTime(this@LauncherActivity, false)
                val user = UserData()
                try {
                    user.data= baseModel.toResponseModel(com.mivalio.models.userdata.Data::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The device type sent by the server and a new user id are used only when the
                // build is not white-label. newUserId replaces the user id in vendorDetails before
                // the user is saved.
                if (!UIManager.isWhiteLabel()) {
                    if (user.data.androidDeviceType != null) {
                        Dependencies.setDeviceType(mActivity, user.data.androidDeviceType.toInt())
                    }
                    if (user.data.newUserId != null) {
                        user.data?.vendorDetails!!.userId =user.data.newUserId
                    }
                }
                Utils.saveUserInfo(mActivity, user)
                if (user.data?.vendorDetails!!.credits != null) AppConfig.setCredits(mActivity, user.data?.vendorDetails!!.credits.toDouble())
                val bundle = Bundle()
                bundle.putSerializable(UserData::class.java.name, user)
                // An unverified phone goes to OTPActivity only when the configuration requires
                // OTP. The return skips all other routing.
                if (user.data?.vendorDetails!!.isPhoneVerified == 0 && AppConfig.getConfig(mActivity).isOtpRequired) {
                    Transition.transit(mActivity, OTPActivity::class.java, bundle)
                    return
                }
                // Extras come from the intent that launched this activity, for example a
                // notification. With no extras, routing uses the registration status alone.
                val extras = intent.extras
                if (extras != null) {
                    try {
                        // Throws when there is no job_id or it is not a number. The catch below
                        // then routes by registration status as if there were no job.
                        val id = extras.getString("job_id")!!.toInt()
                        var isOnlyTracking = false
                        val type = extras.getInt("flag", -1)
                        val status = extras.getInt("jobStatus")
                        val nextActivity: Class<*>
                        // Flag 4 opens the home activity. Flag 6 opens AllTasksActivity for an
                        // accepted task, and otherwise TaskDetailsActivity. Any other flag,
                        // including the default -1, opens AllTasksActivity. Example: flag 6 with a
                        // status other than accepted, in a non-taxi app, opens task details with
                        // is_only_tracking true.
                        when (type) {
                            4 -> nextActivity = Transition.launchHomeActivity()
                            6 -> {
                                if (status == Constants.TaskStatus.ACCEPTED.value) nextActivity = AllTasksActivity::class.java else {
                                    isOnlyTracking = !Utils.isTaxiApp()
                                    nextActivity = TaskDetailsActivity::class.java
                                }
                            }
                            else -> nextActivity = AllTasksActivity::class.java
                        }
                        bundle.putInt("job_id", id)
                        bundle.putBoolean("is_only_tracking", isOnlyTracking)
                        Transition.transit(mActivity, nextActivity, bundle)
                    } catch (e: Exception) {
                        if (user.data?.vendorDetails!!.registrationStatus == 1) {
                            if (!AppConfig.getConfig(mActivity).isCustomerSignupTemplate) {
                                goToNextActivity(user, bundle)
                                return
                            } else if (user.data?.signupTemplateData == null) {
                                goToNextActivity(user, bundle)
                                return
                            } else if (user.data?.signupTemplateData!!.isEmpty()) {
                                goToNextActivity(user, bundle)
                                return
                            }
                        }
                        // Statuses 2 to 6 and 8 open the signup custom fields screen and finish
                        // the task affinity. Any other status starts no screen from here.
                        when (user.data?.vendorDetails?.registrationStatus) {
                            1 -> goToNextActivity(user, bundle)
                            2, 3, 4, 5, 6, 8 -> {
                                val signupCustomFieldsScreen = Intent(applicationContext, SignupCustomFieldsActivity::class.java)
                                signupCustomFieldsScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                signupCustomFieldsScreen.putExtras(bundle)
                                startActivity(signupCustomFieldsScreen)
                                ActivityCompat.finishAffinity(mActivity)
                                overridePendingTransition(R.anim.right_in, R.anim.left_out)
                            }
                        }
                    }
                } else {
                    // Status 1 goes to goToNextActivity when custom signup templates are off, or
                    // the user has no template data. The when below also sends status 1 there, so
                    // status 1 reaches it on every path.
                    if (user.data?.vendorDetails!!.registrationStatus == 1) {
                        if (!AppConfig.getConfig(mActivity).isCustomerSignupTemplate) {
                            goToNextActivity(user, bundle)
                            return
                        } else if (user.data?.signupTemplateData == null) {
                            goToNextActivity(user, bundle)
                            return
                        } else if (user.data?.signupTemplateData!!.isEmpty()) {
                            goToNextActivity(user, bundle)
                            return
                        }
                    }
                    // Statuses 2 to 6 and 8 open SignupCustomFieldsActivity with this bundle,
                    // clear the task affinity and slide in. Other statuses start no screen here.
                    when (user.data?.vendorDetails!!.registrationStatus) {
                        1 -> goToNextActivity(user, bundle)
                        2, 3, 4, 5, 6, 8 -> {
                            val signupCustomFieldsScreen = Intent(applicationContext, SignupCustomFieldsActivity::class.java)
                            signupCustomFieldsScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            signupCustomFieldsScreen.putExtras(bundle)
                            startActivity(signupCustomFieldsScreen)
                            ActivityCompat.finishAffinity(mActivity)
                            overridePendingTransition(R.anim.right_in, R.anim.left_out)
                        }
                    }
                }
            }
            // Only status 900 with the socket-timeout message offers a retry. Otherwise a guest
            // clears the stored demo token and signs up as a guest again, and anyone else is sent
            // to the email screen.
            override fun failure(error: APIError) {
                if (error.statusCode == 900 && error.message.equals(resources.getString(R.string.socket_timeout_connection), ignoreCase = true))
                    AlertDialog.Builder(mActivity)
                        .message(error.message)
                        .button(getString(R.string.retry_text))
                        .listener(object : AlertDialog.Listener {
                            override fun performPostAlertAction(purpose: Int, backpack: Bundle?) {
                                loginViaAccessToken()
                            }
                        })
                        .build()
                        .show()
                else if(Dependencies.isGuestLogin(mActivity)){
                    Dependencies.saveDemoAccessToken(mActivity,"")
                    signupForDemo()
                }else
                    openCheckEmailActivity()
            }
        })
    }

    /**
     * Passes the looked-up country and continent codes on and finishes this activity, so the back
     * button does not return to the splash.
     */
    internal fun openCheckEmailActivity() {
        val launchActivityScreen = Intent(this, CheckEmailActivity::class.java)
        val bundle = Bundle()
        bundle.putString("country_code", countryCode)
        bundle.putString("continent_code", continentCode)
        launchActivityScreen.putExtras(bundle)
        startActivity(launchActivityScreen)
        finish()
        overridePendingTransition(R.anim.animate_fade_in, R.anim.animate_fade_out)
    }

    /**
     * Every successful sign-in that is not held back for OTP or signup fields passes through here.
     * The vendor template decides the next screen.
     */
    fun goToNextActivity(userData: UserData, extras: Bundle) {
        fetchVendorTemplate(userData, extras)
    }

    /**
     * Compares the server's app version with the installed versionCode. A newer forced version
     * shows a dialog whose only action opens the store. A newer optional version offers download
     * or cancel, but only below Lollipop. Every other case goes straight on to sign-in.
     */
    private fun getAppVersion(appConfigurationModel: AppConfigurationModel) {
        try {
            // Reset on each check, so onActivityResult reacts only to a forced dialog from this
            // run.
            isForceUpdate = false
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            when {
                // Example: server version "120", installed versionCode 118 and isForce 1 make this
                // branch match. The dialog has no path back to sign-in, so start-up stops here.
                appConfigurationModel.data.appVersion != null && appConfigurationModel.data.appVersion.toInt() > pInfo.versionCode && appConfigurationModel.data.isForce != null && appConfigurationModel.data.isForce == 1 -> {
                    isForceUpdate = true
                    AlertDialog.Builder(mActivity)
                        .message(getString(R.string.critical_update_msg).replace("Tookan", getString(R.string.app_name)))
                        .button(getString(R.string.download))
                        .listener(object : AlertDialog.Listener {
                            override fun performPostAlertAction(purpose: Int, backpack: Bundle?) {
                                val appPackageName = pInfo.packageName
                                val intent = Intent(Intent.ACTION_VIEW)
                                // The store app's market scheme is tried first. If no activity
                                // handles it, the https store page opens instead. Both use request
                                // code 549, so coming back without the update opens the store again.
                                intent.data = Uri.parse("market://details?id=$appPackageName")
                                try {
                                    startActivityForResult(intent, 549)
                                } catch (e: Exception) {
                                    intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                                    try {
                                        startActivityForResult(intent, 549)
                                    } catch (e1: Exception) {
                                        e1.printStackTrace()
                                    }
                                }
                            }
                        })
                        .build()
                        .show()
                }
                // On Lollipop or newer, a non-forced newer version skips this dialog and falls to
                // the else branch, which signs in.
                appConfigurationModel.data.appVersion != null && appConfigurationModel.data.appVersion.toInt() > pInfo.versionCode && appConfigurationModel.data.isForce != null && appConfigurationModel.data.isForce == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP -> {
                    OptionsDialog.Builder(mActivity)
                        .negativeButton(R.string.cancel)
                        .positiveButton(R.string.download)
                        .message(getString(R.string.soft_update_msg).replace("Tookan", getString(R.string.app_name)))
                        .listener(object : OptionsDialog.Listener {
                            override fun performPositiveAction(purpose: Int, backpack: Bundle?) {
                                val appPackageName = pInfo.packageName
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.data = Uri.parse("market://details?id=$appPackageName")
                                try {
                                    startActivityForResult(intent, 500)
                                } catch (e: Exception) {
                                    intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                                    try {
                                        startActivityForResult(intent, 500)
                                    } catch (e1: Exception) {
                                        e1.printStackTrace()
                                    }
                                }
                            }

                            override fun performNegativeAction(purpose: Int, backpack: Bundle?) {
                                // Cancelling the optional update goes on as if there were no
                                // update: sign in when a token is stored, otherwise open the email
                                // screen.
                                if (Dependencies.getAccessToken(mActivity).isEmpty()) openCheckEmailActivity() else loginViaAccessToken()
                            }
                        }).build().show()
                }
                else -> {
                    if (Dependencies.getAccessToken(mActivity).isEmpty()) openCheckEmailActivity() else loginViaAccessToken()
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * A cancelled return from the store after a forced update hands over to the app manager's
     * in-store update. Returns with request code 500 from the optional update are not handled
     * here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 549 && resultCode == Activity.RESULT_CANCELED && isForceUpdate) {
            AppManager.getInstance().inStoreAppUpdate(true, this)
        }
    }

    /**
     * Registers a guest account with guest_login set to 1, the codes from getIpConfigObject and
     * the last known location. On success the user is saved and the categories are fetched. On
     * failure the guest flag is cleared and a retry dialog is shown.
     */
    fun signupForDemo() {
        pbProgress.visibility = View.VISIBLE
        // The guest flag is set before the request, so it is on during the request. The failure
        // handler turns it off again.
        Dependencies.setGuestLogin(mActivity, true)
        Dependencies.saveAccessToken(mActivity, "")
        if (Utils.isEmpty(Dependencies.getAccessToken(mActivity))) {
            Utils.hideSoftKeyboard(this)
            val latLng = LocationUtils.getLastLocation(this)
            val params = CommonParams.Builder()
                    .add("ipConfig", getIpConfigObject())
                    .add("timezone", -Dependencies.getTimeZoneInMinutes())
                    .add("device_token", Dependencies.getDeviceToken(this))
                    .add("app_version", Dependencies.getAppVersionCode(this))
                    .add("lat", latLng.latitude)
                    .add("lng", latLng.longitude)
                    .add("app_device_type", Dependencies.getDeviceType(this))
                    .add("guest_login", 1)
                    .build()
            val apiInterface = RestClient.getApiInterface(this)
            apiInterface.signup(params.map).enqueue(object : ResponseResolver<BaseModel>(mActivity, false, true) {
                override fun success(baseModel: BaseModel) {
                    val user = UserData()
                    try {
                        user.data=baseModel.toResponseModel(com.mivalio.models.userdata.Data::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The analytics event is logged only when the server sends a device type. Both
                    // the device type and newUserId are ignored in white-label builds.
                    if (!UIManager.isWhiteLabel()) {
                        if (user.data.androidDeviceType != null) {
                            Dependencies.setDeviceType(mActivity, user.data.androidDeviceType.toInt())
                            val bundle = Bundle()
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "user_sign_up_demo")
                            Dependencies.mFirebaseAnalytics.logEvent("user_sign_up_demo", bundle)
                        }
                        if (user.data?.newUserId != null) {
                            user.data?.vendorDetails!!.userId = user.data?.newUserId
                        }
                    }
                    Utils.saveUserInfo(mActivity, user)
                    // After a guest sign-up, navigation is handed to CommonAPIUtils instead of
                    // going through fetchVendorTemplate.
                    CommonAPIUtils.getSuperCategories(user, mActivity, true, true)
                }

                override fun failure(error: APIError) {
                    Dependencies.setGuestLogin(mActivity, false)
                    AlertDialog.Builder(mActivity)
                        .message(mActivity.getString(R.string.please_try_again))
                        .button(mActivity.getString(R.string.retry_text))
                        .listener(object : AlertDialog.Listener {
                            override fun performPostAlertAction(purpose: Int, backpack: Bundle?) {
                                signupForDemo()
                            }
                        })
                        .build()
                        .show()
                }
            })
        } else loginViaAccessToken()
    }

    /**
     * Builds the ipConfig object for guest sign-up from the two code fields, with the same keys
     * loginViaAccessToken uses.
     */
    private fun getIpConfigObject(): JSONObject? {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("country_code", countryCode)
            Log.v("country_code", countryCode)
            jsonObject.put("continent_code", continentCode)
            Log.v("continent_code", continentCode)
            Log.v("jsonConfig", jsonObject.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject
    }

    /**
     * Reached only from the three debug labels registered in init. Those are visible only outside
     * release builds.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvServerName -> AppManager.getInstance().openChangeServerDialog(this, tvServer)
            R.id.tvDeviceType -> AppManager.getInstance().openChangeDeviceTypeDialog(this)
            R.id.tvAppFlavor -> AppManager.getInstance().openChangeAppFlavorDialog(this)
        }
    }

    /**
     * Asks for the vendor's saved template using the user id and vendor id from vendorDetails. A
     * stored template is turned into a product list and account passed on to goToPaymentOrHome.
     * With no template, the user goes to SignupTemplateCustom.
     */
    private fun fetchVendorTemplate(userData: UserData, extras: Bundle) {
        val params = CommonParams.Builder()
                .add("user_id", userData.data?.vendorDetails!!.userId)
                .add("vendor_id", userData.data?.vendorDetails!!.vendorId)
                .build()
        val apiInterface = RestClient.getApiInterfaceNgrok()
        val call = apiInterface.fetchVendorTemplate(params.map)
        call.enqueue(object : ResponseResolver<BaseModel>(mActivity, false, false) {
            override fun success(baseModel: BaseModel) {
                try {
                    val vendorTemplate = baseModel.toResponseModel(com.mivalio.models.VendorTemplate.Data::class.java)
                    if (vendorTemplate.isTemplate) {
                        // Each selected product is copied into a new item with isSelected false.
                        // The list and the account are stored in the extras, keyed by their class
                        // names.
                        val productList = ArrayList<com.mivalio.models.VendorTemplate.ProductName.Datum>()
                        val account = com.mivalio.models.VendorTemplate.AccountName.Datum()
                        account.accountId = vendorTemplate.selectedAccount.accountId
                        account.accountName = vendorTemplate.selectedAccount.accountName
                        // An empty product list gives an empty list in the extras. A null list
                        // throws on the !! and ends in the catch below.
                        for (i in 0 until vendorTemplate.selectedProduct!!.size) {
                            val product = com.mivalio.models.VendorTemplate.ProductName.Datum()
                            product.isSelected = false
                            product.articleDescription = vendorTemplate.selectedProduct!![i].articleDescription
                            product.productId = vendorTemplate.selectedProduct!![i].productId
                            product.productName = vendorTemplate.selectedProduct!![i].productName
                            productList.add(product)
                        }
                        extras.putParcelableArrayList(com.mivalio.models.VendorTemplate.ProductName.Datum::class.java.name, productList)
                        extras.putParcelable(com.mivalio.models.VendorTemplate.AccountName.Datum::class.java.name, account)
                        goToPaymentOrHome(userData, extras)
                    } else {
                        extras.putSerializable(UserData::class.java.name, userData)
                        Transition.transit(mActivity, SignupTemplateCustom::class.java, extras)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A template that can't be read is passed over as a failed lookup is.
                    goToPaymentOrHome(userData, extras)
                }
                Log.d("dadda", baseModel.message)
            }
            // A failed template lookup still goes on, as at sign-in, so the start is not blocked
            // by it.
            override fun failure(error: APIError) {
                goToPaymentOrHome(userData, extras)
            }
        })

    }

    private fun goToPaymentOrHome(userData: UserData, extras: Bundle) {
        // The payment screen comes first only when the configuration enables it and the user owes
        // more than 0. Otherwise the home activity starts with CLEAR_TOP and the task affinity is
        // finished.
        if (AppConfig.getConfig(this).showPaymentScreen && userData.data?.vendorDetails!!.pendingAmount > 0) {
            // The payment value is converted with toInt before it is stored, and is flagged as a
            // pending payment.
            extras.putInt("VALUE_PAYMENT", Utils.getValuePayment(userData).toInt())
            extras.putBoolean("is_pending_payment", true)
            Transition.transit(mActivity, MakePaymentActivity::class.java, extras)
        } else {
            val launchActivityScreen = Intent(mActivity, Transition.launchHomeActivity())
            launchActivityScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            launchActivityScreen.putExtras(extras)
            mActivity.startActivity(launchActivityScreen)
            ActivityCompat.finishAffinity(mActivity)
            mActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }
}
