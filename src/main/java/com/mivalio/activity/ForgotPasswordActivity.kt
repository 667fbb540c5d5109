package com.mivalio.activity

import com.mivalio.R

/**
 * Plain screen: a header with back and title, nothing more.
 */
class ForgotPasswordActivity : PlainScreenActivity(R.string.title_forgot_password)
