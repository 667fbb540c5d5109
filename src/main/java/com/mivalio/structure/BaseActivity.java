package com.mivalio.structure;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen. It holds only the screen's own reference and its log tag, so it overrides
 * nothing a subclass declares.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * The screen itself, handed to dialogs and helpers. Screens may assign it again in onCreate.
     */
    public Activity mActivity = this;
    protected String TAG = getClass().getSimpleName();
}
