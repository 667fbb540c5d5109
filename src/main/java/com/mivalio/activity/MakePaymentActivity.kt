package com.mivalio.activity

import com.mivalio.R

/**
 * Plain screen: a header with back and title, nothing more.
 */
class MakePaymentActivity : PlainScreenActivity(R.string.title_make_payment)
