package com.mivalio.activity

import android.os.Bundle
import com.mivalio.dialog.AlertDialog
import com.mivalio.utility.Transition

/**
 * OK on the task-details error dialog: the task could not be loaded, so the screen closes.
 */
class TaskDetailsActivityGetTaskDetails1Failure1(
    private val resolver: TaskDetailsActivityGetTaskDetails1
) : AlertDialog.Listener {

    override fun performPostAlertAction(identifier: Int, extras: Bundle?) {
        Transition.exit(resolver.taskDetailsActivity)
    }
}
