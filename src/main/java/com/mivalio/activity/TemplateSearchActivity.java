/*
 * Shows the activity_template_search layout and holds no logic or data of its own.
 */
package com.mivalio.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mivalio.R;

public class TemplateSearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_search);
    }
}
