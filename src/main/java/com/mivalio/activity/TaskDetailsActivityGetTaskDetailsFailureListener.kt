package com.mivalio.activity

import android.os.Bundle
import com.mivalio.dialog.AlertDialog
import com.mivalio.utility.Transition

/**
 * OK on the task-details error dialog: the task could not be loaded, so the screen closes.
 */
class TaskDetailsActivityGetTaskDetailsFailureListener(
    private val resolver: TaskDetailsActivityGetTaskDetailsResolver
) : AlertDialog.Listener {

    override fun performPostAlertAction(identifier: Int, extras: Bundle?) {
        Transition.exit(resolver.taskDetailsActivity)
    }
}
