package com.mivalio.activity

import com.mivalio.R

/**
 * Saved-location picker, opened for request 513 (task address) and 547 (table location cell). For
 * now a plain screen: back returns RESULT_CANCELED and no location.
 */
class FavLocationActivity : PlainScreenActivity(R.string.title_fav_location)
