/*
 * Uses the platform hint as the floating label, so setting the label text only replaces the hint.
 */
package com.mivalio.plugin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text whose floating label is its hint.
 */
public class MaterialEditText extends AppCompatEditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    /**
     * This constructor is the one used when the view is inflated from layout XML.
     */
    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatingLabelText(CharSequence label) {
        setHint(label);
    }
}
