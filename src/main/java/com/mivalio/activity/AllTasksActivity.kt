package com.mivalio.activity

import com.mivalio.R

/**
 * Plain screen: a header with back and title, nothing more.
 */
class AllTasksActivity : PlainScreenActivity(R.string.title_all_tasks)
