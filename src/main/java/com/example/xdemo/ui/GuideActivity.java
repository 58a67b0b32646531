/*
 * Intro screen with a single button that stores ENTER_FLAG in preferences, opens the login screen
 * and closes itself.
 */
package com.example.xdemo.ui;

import android.os.Bundle;

import com.example.xdemo.BaseActivity;
import com.example.xdemo.LoginActivity;
import com.example.xdemo.R;
import com.example.xdemo.util.DataUtil;

/**
 * 首次启动的引导页，进入后不再显示
 */
public class GuideActivity extends BaseActivity {
    /**
     * Preference key that is true once the user has passed the intro.
     */
    public static final String ENTER_FLAG = "ENTER_FLAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.enter_btn).setOnClickListener(view -> {
            DataUtil.setBooleanValue(ENTER_FLAG, true);
            startActivity(LoginActivity.class);
            // Finishing removes the intro from the back stack, so pressing Back on the login
            // screen does not return here.
            finish();
        });
    }
}
