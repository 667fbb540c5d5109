/*
 * Collects a post-task rating, four written feedback answers and an optional tip for the worker on
 * a finished task, then sends them in two chained server calls. onCreate reads the task and user
 * from the launching intent, copies the tip settings of the matching form into AppConfig, and
 * builds the header, the tip row and the worker card from them. Every tap arrives in onClick,
 * which keeps the tip chips mutually exclusive and validates the form before saveAnswers runs.
 * saveAnswers writes the answers into the task's custom fields, and only after that update
 * succeeds does rateFleet post the rating, comment and tip and hand off to Transition.exit.
 */
package com.mivalio.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mivalio.R
import com.mivalio.appdata.APIFieldKeys
import com.mivalio.appdata.AppConfig
import com.mivalio.appdata.Dependencies
import com.mivalio.appdata.Keys
import com.mivalio.dialog.AlertDialog
import com.mivalio.models.BaseModel
import com.mivalio.models.taskdetails.TaskData
import com.mivalio.models.userdata.UserData
import com.mivalio.plugin.SimpleRatingBar
import com.mivalio.retrofit2.APIError
import com.mivalio.retrofit2.CommonParams
import com.mivalio.retrofit2.ResponseResolver
import com.mivalio.retrofit2.RestClient
import com.mivalio.structure.BaseActivity
import com.mivalio.structure.MyApplication
import com.mivalio.utility.Transition
import com.mivalio.utility.Utils

import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the click listener for the views registered in initialiseData, so all taps are routed
 * through onClick and told apart by view id.
 */
class RateCommentActivity : BaseActivity(), View.OnClickListener, APIFieldKeys, Keys.Extras {

    /**
     * Task being rated, read from the "task_details" extra; setData, rateFleet and saveAnswers all
     * dereference it, so the screen needs that extra to open.
     */
    private var currentTask: TaskData? = null
    /**
     * User session read from the extra keyed by UserData's class name; its app access token, user
     * id and template options go into the two requests.
     */
    private var userData: UserData? = null
    /**
     * Selection flags for the three preset tip chips and the Other chip; the select and unselect
     * helpers change them together with each chip's colours, and after any tap in onClick or any
     * notifyTip call at most one of them is true.
     */
    private var isTip1Selected = false
    private var isTip2Selected = false
    private var isTip3Selected = false
    private var isTipOtherSelected = false
    /**
     * Toggle flags for the six feedback chips; each onClick branch picks the chip's look from the
     * old value, then inverts the flag.
     */
    private var isClaritySelected = false
    private var isEffortSelected = false
    private var isFreindlinessSelected = false
    private var isOtherSelected = false
    private var isProfessionalismSelected = false
    private var isKnowledgeSelected = false
    /**
     * Form id of the task, matched against the super categories in setTipDetails and sent as
     * form_id with the rating.
     */
    private var formId = 0
    /**
     * The four tip presets from AppConfig split on commas; the first part still carries a leading
     * "[" and the last a trailing "]", which the readers strip before parsing.
     */
    private var tipDefaultValues: List<String>? = null
    /**
     * Tip to send: 0.0 means no tip and keeps tip_amount out of the rating request; it holds a
     * money value or a percentage depending on the stored tip type.
     */
    private var tip = 0.0

    /**
     * Whole-star count kept by the rating bar listener; it is read only after the rating call
     * succeeds, to pick the analytics event.
     */
    private var numRating = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_comment)
        // mActivity is set before anything else because the AppConfig and dialog calls below pass
        // it as their context.
        mActivity = this

        val bundle = intent.extras
        if (bundle != null) {
            userData = bundle.getSerializable(UserData::class.java.name) as UserData?
            currentTask = bundle.getSerializable("task_details") as TaskData?
            formId = currentTask!!.formId
            setTipDetails()
        }
        // setTipDetails has to run before setData, since setData ends in setTipDefaultValues,
        // which reads the tip settings setTipDetails stores in AppConfig.
        initialiseData()
        setData()

        val rtbRate = findViewById<SimpleRatingBar?>(R.id.rbRate2)

        // The listener ignores its rating argument and reads the bar again; toInt truncates, so a
        // rating of 3.0 becomes 3.
        rtbRate!!.setOnRatingBarChangeListener(object : SimpleRatingBar.OnRatingBarChangeListener{
            override fun onRatingChanged(ratingBar: SimpleRatingBar?, rating: Float, fromUser: Boolean) {
                numRating = findViewById<SimpleRatingBar?>(R.id.rbRate2)!!.rating.toInt()
            }
        })
        // A step size of 1 limits the bar to whole stars, so the float sent as "rating" and the
        // integer stored as ANSWER5 describe the same count.
        findViewById<SimpleRatingBar?>(R.id.rbRate2)!!.setStepSize(1f)
    }


    /**
     * Sets the header and registers the clickable views; the skip text itself is hidden, but its
     * container rlHeaderTextOption stays visible, and a tap on that container is what onClick
     * treats as skip.
     */
    private fun initialiseData() {

        findViewById<TextView?>(R.id.tvHeading)!!.text = getString(R.string.rating)

        findViewById<TextView?>(R.id.tvHeaderOption)!!.text = getString(R.string.skip)
        findViewById<TextView?>(R.id.tvHeaderOption)!!.visibility = View.GONE
        findViewById<RelativeLayout?>(R.id.rlHeaderTextOption)!!.visibility = View.VISIBLE

        // The views listed here are the ones whose ids onClick switches on, with this activity
        // passed as the listener.
        Utils.setOnClickListener(this, findViewById<TextView>(R.id.tvHeaderOption), findViewById<Button>(R.id.btnSubmit),
                findViewById<TextView>(R.id.tvknowledge), findViewById<TextView>(R.id.tvProfessionalism),
                findViewById<TextView>(R.id.tvClarity), findViewById<TextView>(R.id.tvEffort),
                findViewById<TextView>(R.id.tvFreindliness), findViewById<TextView>(R.id.tvOther),
                findViewById<TextView>(R.id.tvTip1), findViewById<TextView>(R.id.tvTip2),
                findViewById<TextView>(R.id.tvTip3), findViewById<TextView>(R.id.tvTipOther),
                findViewById<TextView>(R.id.tvAddTip), findViewById<ImageView>(R.id.ivBack))
        Utils.setOnClickListener(this, findViewById<RelativeLayout>(R.id.rlHeaderTextOption))

        findViewById<TextView?>(R.id.tvAddTip)!!.text = getString(R.string.enter_tip_manually)

    }

    /**
     * Scans every super category and, for each one whose formId equals this task's, stores four
     * tip settings in AppConfig; if several match, the last one wins, and if none match AppConfig
     * keeps whatever it held before.
     */
    private fun setTipDetails() {
        val superCategoriesData = MyApplication.getSuperCategoriesData()
        if (superCategoriesData != null) {
            for (i in 0 until MyApplication.getSuperCategoriesData().data.size) {
                val formId = MyApplication.getSuperCategoriesData().data[i].formId
                if (formId != null && formId == this.formId) {
                    // A tip is required only when isTipEnabled is exactly 1, and the tip location
                    // flag is true only when paymentStep is exactly 0; a null counts as false for
                    // both.
                    AppConfig.setIsTipRequired(mActivity, superCategoriesData.data!![i].isTipEnabled != null && superCategoriesData.data!![i].isTipEnabled == 1)
                    AppConfig.setTipLocation(mActivity, superCategoriesData.data!![i].paymentStep != null && superCategoriesData.data!![i].paymentStep == 0)
                    AppConfig.setTipValues(mActivity, superCategoriesData.data!![i].tipDefaultVlues)
                    AppConfig.setTipType(mActivity, superCategoriesData.data!![i].tip_type)
                }
            }
        }
    }

    /**
     * Shows the tip row only when a tip is required, the tip location flag is false, the stored
     * values string has data and it splits into exactly four parts; every other case hides
     * llAddTipView.
     */
    private fun setTipDefaultValues() {
        if (AppConfig.isTipRequired(mActivity) && !AppConfig.isTipLocation(mActivity)) {
            if (Utils.hasData(AppConfig.getTipValues(this))) {
                // A stored string such as "[1,2,5,10]" splits into "[1", "2", "5" and "10]", which
                // is why the brackets are stripped from the first and last parts below.
                tipDefaultValues = AppConfig.getTipValues(this)?.split(",")
                if (tipDefaultValues != null && tipDefaultValues!!.size == 4) {
                    findViewById<LinearLayout?>(R.id.llAddTipView)!!.visibility = View.VISIBLE
                    // Tip type 0 puts the currency code in front of each parsed value, so "5"
                    // shows as the code followed by "5.0"; type 1 appends a percent sign, giving
                    // "5.0%". Any other type leaves the row visible with the labels from the
                    // layout.
                    if (AppConfig.getTipType(mActivity) == 0) {
                        findViewById<TextView?>(R.id.tvTip1)!!.text = String.format("%s%s", Utils.getCurrencyCode(), tipDefaultValues!![0].replace("[", "").toDouble())
                        findViewById<TextView?>(R.id.tvTip2)!!.text = String.format("%s%s", Utils.getCurrencyCode(), tipDefaultValues!![1].toDouble())
                        findViewById<TextView?>(R.id.tvTip3)!!.text = String.format("%s%s", Utils.getCurrencyCode(), tipDefaultValues!![2].toDouble())
                        findViewById<TextView?>(R.id.tvTipOther)!!.text = String.format("%s%s", Utils.getCurrencyCode(), tipDefaultValues!![3].replace("]", "").toDouble())
                    } else if (AppConfig.getTipType(mActivity) == 1) {
                        findViewById<TextView?>(R.id.tvTip1)!!.text = String.format("%s%%", tipDefaultValues!![0].replace("[", "").toDouble())
                        findViewById<TextView?>(R.id.tvTip2)!!.text = String.format("%s%%", tipDefaultValues!![1].toDouble())
                        findViewById<TextView?>(R.id.tvTip3)!!.text = String.format("%s%%", tipDefaultValues!![2].toDouble())
                        findViewById<TextView?>(R.id.tvTipOther)!!.text = String.format("%s%%", tipDefaultValues!![3].replace("]", "").toDouble())
                    }
                } else
                    findViewById<LinearLayout?>(R.id.llAddTipView)!!.visibility = View.GONE
            } else
                findViewById<LinearLayout?>(R.id.llAddTipView)!!.visibility = View.GONE
        } else
            findViewById<LinearLayout?>(R.id.llAddTipView)!!.visibility = View.GONE
    }

    /**
     * Public entry that takes a tip amount, writes it onto the Other chip in the current tip
     * type's format and makes Other the only selected chip; the label written here is what onClick
     * parses if Other is later selected again.
     */
    fun notifyTip(tipAmount: Double) {
        Utils.hideSoftKeyboard(this)
        tip = tipAmount

        if (AppConfig.getTipType(mActivity) == 0)
            findViewById<TextView?>(R.id.tvTipOther)!!.text = Utils.getCurrencyCode() + tipAmount
        else if (AppConfig.getTipType(mActivity) == 1)
            findViewById<TextView?>(R.id.tvTipOther)!!.text = tipAmount.toString() + "%"

        unSelectTip1()
        unSelectTip2()
        unSelectTip3()
        selectTipOther()
    }

    /**
     * Fills the worker card and then the tip row; it dereferences currentTask, so it depends on
     * the task extra having been read in onCreate.
     */
    private fun setData() {
        // Glide shows the placeholder while the fleet image loads; when a bitmap arrives, the text
        // view covering the image is hidden and the bitmap is shown cropped to a circle.
        Glide.with(this).asBitmap().load(currentTask!!.fleetImage).apply(RequestOptions().centerCrop().fitCenter().placeholder(R.drawable.ic_user_image_placeholder)).into(object : BitmapImageViewTarget(findViewById<ImageView?>(R.id.ivFleetImage)) {
            override fun setResource(resource: Bitmap?) {
                findViewById<TextView?>(R.id.tvFleetImage)!!.visibility = View.GONE
                val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, resource)
                circularBitmapDrawable.isCircular = true
                findViewById<ImageView?>(R.id.ivFleetImage)!!.setImageDrawable(circularBitmapDrawable)
            }
        })

        findViewById<TextView?>(R.id.tvFleetName)!!.text = Utils.capitaliseWords(currentTask!!.fleetName)

        setTipDefaultValues()
    }

    /**
     * Each select and unselect helper changes one chip's colours and its flag together; onClick
     * calls all four for every tip tap, so only the chosen chip ends up filled.
     */
    private fun selectTip1() {
        findViewById<TextView?>(R.id.tvTip1)!!.setTextColor(ContextCompat.getColor(this, R.color.white))
        findViewById<TextView?>(R.id.tvTip1)!!.setBackgroundResource(R.drawable.boundary_green_tip_fill)
        isTip1Selected = true
    }

    private fun selectTip2() {
        findViewById<TextView?>(R.id.tvTip2)!!.setTextColor(ContextCompat.getColor(this, R.color.white))
        findViewById<TextView?>(R.id.tvTip2)!!.setBackgroundResource(R.drawable.boundary_green_tip_fill)
        isTip2Selected = true
    }

    private fun selectTip3() {
        findViewById<TextView?>(R.id.tvTip3)!!.setTextColor(ContextCompat.getColor(this, R.color.white))
        findViewById<TextView?>(R.id.tvTip3)!!.setBackgroundResource(R.drawable.boundary_green_tip_fill)
        isTip3Selected = true
    }

    private fun selectTipOther() {
        findViewById<TextView?>(R.id.tvTipOther)!!.setTextColor(ContextCompat.getColor(this, R.color.white))
        findViewById<TextView?>(R.id.tvTipOther)!!.setBackgroundResource(R.drawable.boundary_green_tip_fill)
        isTipOtherSelected = true
    }

    /**
     * An unselected chip goes back to the grey border and the tip text colour.
     */
    private fun unSelectTip1() {
        findViewById<TextView?>(R.id.tvTip1)!!.setTextColor(ContextCompat.getColor(this, R.color.colorTip))
        findViewById<TextView?>(R.id.tvTip1)!!.setBackgroundResource(R.drawable.boundary_grey)
        isTip1Selected = false
    }

    private fun unSelectTip2() {
        findViewById<TextView?>(R.id.tvTip2)!!.setTextColor(ContextCompat.getColor(this, R.color.colorTip))
        findViewById<TextView?>(R.id.tvTip2)!!.setBackgroundResource(R.drawable.boundary_grey)
        isTip2Selected = false
    }

    private fun unSelectTip3() {
        findViewById<TextView?>(R.id.tvTip3)!!.setTextColor(ContextCompat.getColor(this, R.color.colorTip))
        findViewById<TextView?>(R.id.tvTip3)!!.setBackgroundResource(R.drawable.boundary_grey)
        isTip3Selected = false
    }

    private fun unSelectTipOther() {
        findViewById<TextView?>(R.id.tvTipOther)!!.setTextColor(ContextCompat.getColor(this, R.color.colorTip))
        findViewById<TextView?>(R.id.tvTipOther)!!.setBackgroundResource(R.drawable.boundary_grey)
        isTipOtherSelected = false
    }


    /**
     * A tap is handled only when Utils.preventMultipleClicks returns true. Tapping a selected tip
     * chip clears all four chips and sets tip to 0.0; tapping an unselected one selects it alone
     * and takes its value as the tip.
     */
    override fun onClick(v: View) {
        if (Utils.preventMultipleClicks()) {
            when (v.id) {
                R.id.tvTip1 ->
                    if (isTip1Selected) {
                        unSelectTip1()
                        unSelectTip2()
                        unSelectTip3()
                        unSelectTipOther()
                        tip = 0.0
                    } else {
                        selectTip1()
                        unSelectTip2()
                        unSelectTip3()
                        unSelectTipOther()
                        // Tip 1 parses the first preset after removing "[", so "[1" gives 1.0.
                        tip = tipDefaultValues!![0].replace("[", "").toDouble()
                    }
                R.id.tvTip2 ->
                    if (isTip2Selected) {
                        unSelectTip1()
                        unSelectTip2()
                        unSelectTip3()
                        unSelectTipOther()
                        tip = 0.0
                    } else {
                        unSelectTip1()
                        selectTip2()
                        unSelectTip3()
                        unSelectTipOther()
                        tip = tipDefaultValues!![1].toDouble()
                    }
                R.id.tvTip3 ->
                    if (isTip3Selected) {
                        unSelectTip1()
                        unSelectTip2()
                        unSelectTip3()
                        unSelectTipOther()
                        tip = 0.0
                    } else {
                        unSelectTip1()
                        unSelectTip2()
                        selectTip3()
                        unSelectTipOther()
                        tip = tipDefaultValues!![2].toDouble()
                    }
                R.id.tvTipOther ->
                    if (isTipOtherSelected) {
                        unSelectTip1()
                        unSelectTip2()
                        unSelectTip3()
                        unSelectTipOther()
                        tip = 0.0
                    } else {
                        unSelectTip1()
                        unSelectTip2()
                        unSelectTip3()
                        selectTipOther()
                        // Other takes its value from its own label: the currency code or "%" is
                        // removed and the rest parsed, so a label of the code plus "7.5", or
                        // "7.5%", gives 7.5. The label holds either the preset from
                        // setTipDefaultValues or the amount written by notifyTip.
                        tip = if (AppConfig.getTipType(mActivity) == 0)
                            findViewById<TextView?>(R.id.tvTipOther)!!.text.toString().replace(Utils.getCurrencyCode(), "").toDouble()
                        else
                            findViewById<TextView?>(R.id.tvTipOther)!!.text.toString().replace("%", "").toDouble()

                    }

                R.id.ivBack -> {
                    super.onBackPressed()
                }

                // The skip container logs a rate_skip event and finishes, without sending a rating
                // or answers and without setting a result here.
                R.id.rlHeaderTextOption -> {
                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "rate_skip")
                    Dependencies.mFirebaseAnalytics.logEvent("rate_skip", bundle)
                    finish()
                }

                // The submit checks run in order and stop at the first failure: network, a rating
                // above zero, non-empty etFeedback0 and etFeedback, etFeedback0 between 1 and 10,
                // then non-empty etFeedback2 and etFeedback3. Only when all of them pass does
                // saveAnswers start the requests.
                R.id.btnSubmit -> {
                    if (!Utils.internetCheck(mActivity)) {
                        AlertDialog.Builder(mActivity)
                                .message(getString(R.string.no_internet_try_again))
                                .build().show()
                        return
                    }
                    if(findViewById<SimpleRatingBar>(R.id.rbRate2).rating.toInt() <=0)
                        // The message swaps the lowercase form of the driver_en string for the
                        // name returned by Utils.callFleetAs.
                        AlertDialog.Builder(mActivity)
                                .message(getString(R.string.rate_your_driver_first).replace(getString(R.string.driver_en).lowercase(Locale.getDefault()), Utils.callFleetAs(this, false)))
                                .build().show()
                    else if(findViewById<EditText>(R.id.etFeedback0).text.toString().isEmpty())
                        AlertDialog.Builder(mActivity)
                                .message("All fields are required")
                                .build().show()
                    else if (findViewById<EditText>(R.id.etFeedback).text.toString().isEmpty())
                        AlertDialog.Builder(mActivity)
                                .message("All fields are required")
                                .build().show()
                    else if(findViewById<EditText>(R.id.etFeedback0).text.toString().toInt() < 1 || findViewById<EditText>(R.id.etFeedback0).text.toString().toInt() > 10)
                        AlertDialog.Builder(mActivity)
                                .message("Value should be from 1 to 10")
                                .build().show()
                    else if(findViewById<EditText>(R.id.etFeedback2).text.toString().isEmpty())
                        AlertDialog.Builder(mActivity)
                                .message("All fields are required")
                                .build().show()
                    else if(findViewById<EditText>(R.id.etFeedback3).text.toString().isEmpty())
                        AlertDialog.Builder(mActivity)
                                .message("All fields are required")
                                .build().show()
                    else
                            saveAnswers()
                }

                // Opens the manual tip dialog through Utils.showGenericDialog; the row's own label
                // was set to the enter-tip text in initialiseData.
                R.id.tvAddTip -> Utils.showGenericDialog(this, false)

                // Feedback chips toggle on their own, apart from each other and from the tips: a
                // selected chip goes back to accent text, a blue border and the plain icon, and an
                // unselected one gets white text, a blue fill and the selected icon.
                R.id.tvClarity -> {
                    if (isClaritySelected) {
                        findViewById<TextView?>(R.id.tvClarity)!!.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                        findViewById<TextView?>(R.id.tvClarity)!!.setBackgroundResource(R.drawable.boundary_blue)
                        findViewById<TextView?>(R.id.tvClarity)!!.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_call, 0, 0)
                    } else {
                        findViewById<TextView?>(R.id.tvClarity)!!.setTextColor(ContextCompat.getColor(this, R.color.white))
                        findViewById<TextView?>(R.id.tvClarity)!!.setBackgroundResource(R.drawable.boundary_blue_fill)
                        findViewById<TextView?>(R.id.tvClarity)!!.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_call_selected, 0, 0)
                    }
                    isClaritySelected = !isClaritySelected
                }

                R.id.tvEffort -> {
                    if (isEffortSelected) {
                        findViewById<TextView?>(R.id.tvEffort)!!.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                        findViewById<TextView?>(R.id.tvEffort)!!.setBackgroundResource(R.drawable.boundary_blue)
                        findViewById<TextView?>(R.id.tvEffort)!!.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_effort, 0, 0)
                    } else {
                        findViewById<TextView?>(R.id.tvEffort)!!.setTextColor(ContextCompat.getColor(this, R.color.white))
                        findViewById<TextView?>(R.id.tvEffort)!!.setBackgroundResource(R.drawable.boundary_blue_fill)
                        findViewById<TextView?>(R.id.tvEffort)!!.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_effort_selected, 0, 0)
                    }
                    isEffortSelected = !isEffortSelected
                }

                R.id.tvFreindliness -> {
                    if (isFreindlinessSelected) {
                        findViewById<TextView?>(R.id.tvFreindliness)!!.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                        findViewById<TextView?>(R.id.tvFreindliness)!!.setBackgroundResource(R.drawable.boundary_blue)
                        findViewById<TextView?>(R.id.tvFreindliness)!!.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_friend, 0, 0)
                    } else {
                        findViewById<TextView?>(R.id.tvFreindliness)!!.setTextColor(ContextCompat.getColor(this, R.color.white))
                        findViewById<TextView?>(R.id.tvFreindliness)!!.setBackgroundResource(R.drawable.boundary_blue_fill)
                        findViewById<TextView?>(R.id.tvFreindliness)!!.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_friend_selected, 0, 0)
                    }
                    isFreindlinessSelected = !isFreindlinessSelected
                }

                R.id.tvOther -> {
                    if (isOtherSelected) {
                        findViewById<TextView?>(R.id.tvOther)!!.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                        findViewById<TextView?>(R.id.tvOther)!!.setBackgroundResource(R.drawable.boundary_blue)
                        findViewById<TextView?>(R.id.tvOther)!!.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bulb, 0, 0)
                    } else {
                        findViewById<TextView?>(R.id.tvOther)!!.setTextColor(ContextCompat.getColor(this, R.color.white))
                        findViewById<TextView?>(R.id.tvOther)!!.setBackgroundResource(R.drawable.boundary_blue_fill)
                        findViewById<TextView?>(R.id.tvOther)!!.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bulb_selected, 0, 0)
                    }
                    isOtherSelected = !isOtherSelected
                }

                R.id.tvProfessionalism -> {
                    if (isProfessionalismSelected) {
                        findViewById<TextView?>(R.id.tvProfessionalism)!!.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                        findViewById<TextView?>(R.id.tvProfessionalism)!!.setBackgroundResource(R.drawable.boundary_blue)
                        findViewById<TextView?>(R.id.tvProfessionalism)!!.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_professionalism, 0, 0)
                    } else {
                        findViewById<TextView?>(R.id.tvProfessionalism)!!.setTextColor(ContextCompat.getColor(this, R.color.white))
                        findViewById<TextView?>(R.id.tvProfessionalism)!!.setBackgroundResource(R.drawable.boundary_blue_fill)
                        findViewById<TextView?>(R.id.tvProfessionalism)!!.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_professionalism_selected, 0, 0)
                    }
                    isProfessionalismSelected = !isProfessionalismSelected
                }
                // Knowledge uses the same bulb icons as the Other feedback chip.
                R.id.tvknowledge -> {
                    if (isKnowledgeSelected) {
                        findViewById<TextView?>(R.id.tvknowledge)!!.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                        findViewById<TextView?>(R.id.tvknowledge)!!.setBackgroundResource(R.drawable.boundary_blue)
                        findViewById<TextView?>(R.id.tvknowledge)!!.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bulb, 0, 0)
                    } else {
                        findViewById<TextView?>(R.id.tvknowledge)!!.setTextColor(ContextCompat.getColor(this, R.color.white))
                        findViewById<TextView?>(R.id.tvknowledge)!!.setBackgroundResource(R.drawable.boundary_blue_fill)
                        findViewById<TextView?>(R.id.tvknowledge)!!.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bulb_selected, 0, 0)
                    }
                    isKnowledgeSelected = !isKnowledgeSelected
                }
            }
        }
    }

    /**
     * Sends the rating request; it is called only from the success of the answers update in
     * saveAnswers, so the rating always follows the stored answers.
     */
    private fun rateFleet() {
        val builder = CommonParams.Builder()
        builder.add("access_token", Dependencies.getAccessToken(mActivity))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("app_access_token", userData!!.data.appAccessToken)
                .add("user_id", userData!!.data.vendorDetails.userId)
                .add("job_id", currentTask!!.jobHash)
                .add("job_id_2", currentTask!!.jobId)
                .add("rating", findViewById<SimpleRatingBar?>(R.id.rbRate2)!!.rating)
                .add("customer_comment", findViewById<EditText?>(R.id.etFeedback3)!!.text.toString().trim())
                .add("form_id", formId)
        // tip_amount and tip_type are sent, and the tip analytics events logged, only when
        // AppConfig requires a tip and tip is not zero; a tip type other than 0 or 1 still sends
        // the tip but logs no type event.
        if (AppConfig.isTipRequired(mActivity) && tip != 0.0) {
            builder.add("tip_amount", tip)
                    .add("tip_type", AppConfig.getTipType(mActivity))

            val bundle2 = Bundle()
            bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "tip_applied_rating")
            Dependencies.mFirebaseAnalytics.logEvent("tip_applied_rating", bundle2)
            if (AppConfig.getTipType(mActivity) == 0) {
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "tip_type_amount")
                Dependencies.mFirebaseAnalytics.logEvent("tip_type_amount", bundle)
            } else if (AppConfig.getTipType(mActivity) == 1) {
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "tip_type_percentage")
                Dependencies.mFirebaseAnalytics.logEvent("tip_type_percentage", bundle)
            }
        }

        // The parameters collected above become the request map, and the outcome arrives in
        // success or failure below.
        RestClient.getApiInterface(this).rateTask(builder.build().map).enqueue(object : ResponseResolver<BaseModel?>(mActivity, true, true) {

            override fun success(responseBody: BaseModel?) {

               // Star events fire only for counts 1 to 5; numRating stays 0 if the rating listener
               // never ran.
               when(numRating) {
                    1 -> {
                        val bundle = Bundle()
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "rate_one_star")
                        Dependencies.mFirebaseAnalytics.logEvent("rate_one_star", bundle)
                    }

                    2 -> {
                        val bundle = Bundle()
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "rate_two_stars")
                        Dependencies.mFirebaseAnalytics.logEvent("rate_two_stars", bundle)
                    }

                    3 -> {
                        val bundle = Bundle()
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "rate_three_stars")
                        Dependencies.mFirebaseAnalytics.logEvent("rate_three_stars", bundle)
                    }

                    4 -> {
                        val bundle = Bundle()
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "rate_four_stars")
                        Dependencies.mFirebaseAnalytics.logEvent("rate_four_stars", bundle)
                    }

                    5 -> {
                        val bundle = Bundle()
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "rate_five_stars")
                        Dependencies.mFirebaseAnalytics.logEvent("rate_five_stars", bundle)
                    }
                }

                val bundle = Bundle()
                bundle.putString("success_message", responseBody?.message)
                // This result replaces the one set after the answers update, so the caller
                // receives the rating response's message rather than the answers response's
                // message.
                setResult(Activity.RESULT_OK, Intent().putExtras(bundle))
                Transition.exit(mActivity)

                val bundler = Bundle()
                bundler.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success")
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundler)
            }

            // Here only api_failure is logged; this method sets no result and does not call
            // Transition.exit.
            public override fun failure(error: APIError) {
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure")
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle)
            }
        })

    }
    /**
     * Copies the form into the task's custom fields by label, ignoring case: ANSWER or ANSWER1
     * take etFeedback0, ANSWER2 takes etFeedback, ANSWER3 etFeedback2, ANSWER4 etFeedback3, and
     * ANSWER5 the whole-star rating as text, such as "4". Fields with any other label keep their
     * data.
     */
    private fun saveAnswers() {
        for (i in 0 until currentTask!!.fields.customField.size) {
                val item = currentTask!!.fields.customField[i]
                if (item.label.equals("ANSWER", true) || item.label.equals("ANSWER1", true))
                    item.data = findViewById<EditText>(R.id.etFeedback0).text.toString()
                if (item.label.equals("ANSWER2", true))
                    item.data = findViewById<EditText>(R.id.etFeedback).text.toString()
                if (item.label.equals("ANSWER3", true))
                    item.data = findViewById<EditText>(R.id.etFeedback2).text.toString()
                if (item.label.equals("ANSWER4", true))
                    item.data = findViewById<EditText>(R.id.etFeedback3).text.toString()
                if (item.label.equals("ANSWER5", true))
                    item.data = findViewById<SimpleRatingBar>(R.id.rbRate2).rating.toInt().toString()
                // item is the same object just read from the list and changed in place, so storing
                // it back leaves that element in its slot.
                currentTask!!.fields.customField[i] = item

        }



        var jsonArrayMetaData: JSONArray? = null
        var gson = Gson()
        // The fields are serialized with Gson as a list of Keys.Item, then parsed again into a
        // JSONArray so they can be nested under meta_data.
        var jsonString = gson.toJson(currentTask!!.fields.customField, object : TypeToken<java.util.ArrayList<Keys.Item?>?>() {}.type)
        try {
            jsonArrayMetaData = JSONArray(jsonString)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        var jsonObjectRequest = JSONObject()
        try {
                // The template comes from the user's options and travels with the answers, so the
                // server gets the custom field template together with the filled fields.
                jsonObjectRequest.put("custom_field_template", userData!!.data.userOptions.template).put("meta_data", jsonArrayMetaData)


        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The task update carries the request object and the numeric jobId, while rateFleet sends
        // jobHash as job_id and jobId as job_id_2.
        val builder = CommonParams.Builder()
                builder.add("app_device_type", Dependencies.getDeviceType(this))
                        .add("app_access_token", userData!!.data.appAccessToken)
                        .add("edit_task_request_body", jsonObjectRequest)
                        .add("job_id", currentTask!!.jobId)
        RestClient.getApiInterface(this).updateTaskDetails(builder.build().map).enqueue(object : ResponseResolver<BaseModel>(mActivity, true, true) {



            override fun success(t: BaseModel) {
                val bundle = Bundle()
                bundle.putString("success_message", t.message)
                // The answers are stored, so the server message is returned to the caller as
                // "success_message". The rating, comment and tip follow, and their success leaves.
                setResult(Activity.RESULT_OK, Intent().putExtras(bundle))
                rateFleet()
                val bundler = Bundle()
                bundler.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success")
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundler)

            }

            // On failure only api_failure is logged: rateFleet is never called, so no rating,
            // comment or tip is sent, and no result is set here.
            override fun failure(error: APIError) {
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure")
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle)


            }
        })

    }
}
