package com.mivalio.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.mivalio.R
import com.mivalio.structure.BaseActivity

/**
 * A screen with only a header: a back button and the given title. The navigation targets whose
 * own features are not part of this app extend it.
 */
open class PlainScreenActivity(@param:StringRes private val titleRes: Int) : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_plain_screen)
        mActivity = this
        findViewById<TextView>(R.id.tvHeading).setText(titleRes)
        findViewById<View>(R.id.ibBack).setOnClickListener { onBackPressed() }
    }
}
