package com.mivalio.activity

import com.mivalio.R

/**
 * Plain screen: a header with back and title, nothing more.
 */
class SignupCustomFieldsActivity : PlainScreenActivity(R.string.title_signup_custom_fields)
