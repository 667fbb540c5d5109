/*
 * Handles the answer to a task-details request for TaskDetailsActivity. On success it takes the
 * first task in the response, stores it as the activity's pickupTask and refreshes the screen. On
 * failure, or when the list is empty, it shows the error in an alert. The progress dialog is
 * dismissed on both paths.
 */
package com.mivalio.activity

import android.app.Activity
import com.mivalio.R
import com.mivalio.dialog.AlertDialog
import com.mivalio.dialog.ProgressDialog
import com.mivalio.models.BaseModel
import com.mivalio.models.taskdetails.TaskData
import com.mivalio.models.taskdetails.TaskDetails
import com.mivalio.retrofit2.APIError
import com.mivalio.retrofit2.ResponseResolver
import java.util.Arrays

/**
 * isShowRefresh is passed on to setUI and setupViewPager.
 */
class TaskDetailsActivityGetTaskDetailsResolver constructor(
    val taskDetailsActivity: TaskDetailsActivity,
    private val isShowRefresh: Boolean,
    private val showLoader: Boolean,
    activity: Activity,
    shouldShowLoader: Boolean?,
    shouldCancel: Boolean?
) : ResponseResolver<BaseModel>(activity, shouldShowLoader, shouldCancel) {

    protected override fun success(baseModel: BaseModel) {
        ProgressDialog.dismiss()
        // The response is an array of tasks, and only element 0 is used. An empty array is
        // reported as a task that can't be found.
        val tasks = baseModel.toResponseModel(Array<TaskData>::class.java)
        val taskDetails = TaskDetails()
        // Arrays.asList wraps the array, and ArrayList copies it into the list that TaskDetails
        // holds.
        val data = ArrayList<TaskData>(Arrays.asList(*tasks))
        taskDetails.setData(data)
        if (data.isEmpty()) {
            failure(APIError(baseModel.status, taskDetailsActivity.getString(R.string.task_not_found)))
            return
        }
        taskDetailsActivity.pickupTask = taskDetails.getData().get(0)
        // The summary UI is redrawn only while the first page is showing, but the pager is rebuilt
        // in every case.
        if (taskDetailsActivity.mPager!!.currentItem == 0)
            taskDetailsActivity.setUI(taskDetailsActivity.pickupTask!!, isShowRefresh)
        taskDetailsActivity.setupViewPager(taskDetailsActivity.pickupTask!!, isShowRefresh)
    }

    override fun failure(error: APIError) {
        ProgressDialog.dismiss()
        // error.getMessage() is shown as it is, so for an empty list the user sees the
        // task_not_found text.
        AlertDialog.Builder(taskDetailsActivity.mActivity)
            .message(error.getMessage())
            .button(R.string.ok_text)
            .listener(TaskDetailsActivityGetTaskDetailsFailureListener(this))
            .build().show()
    }

}
