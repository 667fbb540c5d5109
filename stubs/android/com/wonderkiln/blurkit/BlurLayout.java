/*
 * Stand-in for com.wonderkiln.blurkit.BlurLayout (a renderer that blurs what lies behind it; the
 * library is not served). Here it is a plain FrameLayout: its children show, nothing is blurred.
 */
package com.wonderkiln.blurkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout in place of the blurring layout.
 */
public class BlurLayout extends FrameLayout {

    public BlurLayout(Context context) {
        super(context);
    }

    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
