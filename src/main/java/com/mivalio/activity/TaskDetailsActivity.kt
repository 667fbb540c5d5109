/*
 * Loads one task from the server and shows it as a header plus a two-page pager. onCreate sets up
 * the header and pager, then sends the request. The resolver later stores the first returned task
 * in pickupTask and calls setUI and setupViewPager with it. Both the resolver and setupViewPager
 * use mPager with !!, so the pager must be found before getTaskDetails runs.
 */
package com.mivalio.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.mivalio.R
import com.mivalio.appdata.Constants
import com.mivalio.appdata.Dependencies
import com.mivalio.models.taskdetails.TaskData
import com.mivalio.models.userdata.UserData
import com.mivalio.retrofit2.CommonParams
import com.mivalio.retrofit2.RestClient
import com.mivalio.structure.BaseActivity
import com.mivalio.utility.Transition
import com.mivalio.utility.Utils

/**
 * Shows the task named by the job_id extra: a header with its id, status and address, and pages
 * with its details and its custom fields. TaskDetailsActivityGetTaskDetailsResolver handles the
 * answer.
 */
class TaskDetailsActivity : BaseActivity() {

    /**
     * Null until the resolver stores element 0 of the response here.
     */
    var pickupTask: TaskData? = null
    /**
     * Assigned in onCreate before the request goes out; everything that reads it later asserts it
     * is non-null.
     */
    var mPager: ViewPager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_details)
        // Set before getTaskDetails because the resolver gets mActivity, and its error dialog is
        // built on this activity's mActivity.
        mActivity = this
        findViewById<TextView>(R.id.tvHeading).setText(R.string.title_task_details)
        findViewById<View>(R.id.ibBack).setOnClickListener { Transition.exit(this) }
        mPager = findViewById(R.id.vpTaskDetails)
        // Runs last so that mPager and mActivity are ready when the answer arrives.
        getTaskDetails()
    }

    /**
     * Sends the access token, the vendor's user id and the job_id extra to getJobDetails; job_id
     * is 0 when the extra is absent.
     */
    private fun getTaskDetails() {
        // With no UserData extra this is null, and the safe calls hand null to the builder as
        // user_id.
        val userData = intent.getSerializableExtra(UserData::class.java.name) as UserData?
        val params = CommonParams.Builder()
            .add("access_token", Dependencies.getAccessToken(this))
            .add("user_id", userData?.data?.vendorDetails?.userId)
            .add("job_id", intent.getIntExtra("job_id", 0))
            .build()
        // The resolver shows the loader and its own error dialog, which closes this screen.
        RestClient.getApiInterface(this).getJobDetails(params.map)
            .enqueue(TaskDetailsActivityGetTaskDetailsResolver(this, false, true, mActivity, true, false))
    }

    /**
     * Fills only the three header views; the status goes through statusName, so a code the app
     * does not know shows as its number.
     */
    fun setUI(task: TaskData, isShowRefresh: Boolean) {
        findViewById<TextView>(R.id.tvTaskId).text = getString(R.string.task_id_format, task.jobId)
        findViewById<TextView>(R.id.tvTaskStatus).text = getString(R.string.task_status_format, statusName(task.jobStatus))
        findViewById<TextView>(R.id.tvTaskAddress).text = Utils.assign(task.jobAddress)
    }

    /**
     * Page 1: the task's own fields; page 2: each custom field's name and value.
     */
    fun setupViewPager(task: TaskData, isShowRefresh: Boolean) {
        // Lines in this order: id, status, address and driver (fleetName), each label taken from
        // resources.
        val details = listOf(
            getString(R.string.task_id_format, task.jobId),
            getString(R.string.task_status_format, statusName(task.jobStatus)),
            getString(R.string.address) + ": " + Utils.assign(task.jobAddress),
            getString(R.string.driver_en) + ": " + Utils.assign(task.fleetName)
        )
        // A missing fields object or customField list gives an empty page 2. A field with an empty
        // displayName falls back to label, so label "Size" gives "Size: " followed by its value.
        val customFields = task.fields?.customField.orEmpty().map { field ->
            (if (Utils.hasData(field.displayName)) field.displayName else field.label) + ": " + Utils.assign(field.dataString)
        }
        // Each call builds a new adapter holding both pages and replaces the old one.
        mPager!!.adapter = TaskPagesAdapter(listOf(
            getString(R.string.details) to details,
            getString(R.string.task_custom_fields) to customFields
        ))
    }

    /**
     * The status's name where the app knows it, else its code.
     */
    private fun statusName(status: Int?): String =
        Constants.TaskStatus.values().firstOrNull { it.value == status }?.name ?: status.toString()

    /**
     * Each page is a titled list of lines.
     */
    private class TaskPagesAdapter(private val pages: List<Pair<String, List<String>>>) : PagerAdapter() {

        // Two, as built by setupViewPager.
        override fun getCount(): Int = pages.size

        override fun getPageTitle(position: Int): CharSequence = pages[position].first

        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val lines = LinearLayout(container.context)
            lines.orientation = LinearLayout.VERTICAL
            // 16 dp in pixels; at density 2.0 this is 32 px, and at 1.5 it is 24 px.
            val padding = Math.round(16 * container.resources.displayMetrics.density)
            lines.setPadding(padding, padding, padding, padding)
            for (line in pages[position].second) {
                val textView = TextView(container.context)
                textView.text = line
                lines.addView(textView)
            }
            // A ScrollView takes a single child, so all lines sit in one LinearLayout, and long
            // pages scroll.
            val page = ScrollView(container.context)
            page.addView(lines)
            // The view must be added to the pager and returned as the key; destroyItem removes
            // that same view.
            container.addView(page)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Casting works because instantiateItem always returns a View.
            container.removeView(`object` as View)
        }
    }
}
