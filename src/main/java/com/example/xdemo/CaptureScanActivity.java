/*
 * Runs a scanning screen on top of BaseCaptureActivity's capture views and returns the scanned
 * string to the caller. onCreate gives the crop, container and preview views to initCaptureViews.
 * onResume starts a looping scan-line animation and onPause stops it. When the base class delivers
 * a result through showResult, the string is returned as the RESULT_MESSAGE extra with RESULT_OK;
 * the back button returns RESULT_CANCELED.
 */
package com.example.xdemo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class CaptureScanActivity extends BaseCaptureActivity {
    /**
     * The extra key that BaseContentActivity.onActivityResult reads, so both sides must use this
     * constant.
     */
    public static final String RESULT_MESSAGE = "BarCode";

    private View scanLine;
    private TranslateAnimation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫码");
        setContentView(R.layout.activity_capture);

        scanLine = findViewById(R.id.capture_scan_line);
        FrameLayout mFramePreview = findViewById(R.id.capture_preview);
        RelativeLayout mContainer = findViewById(R.id.capture_container);
        RelativeLayout mCropRect = findViewById(R.id.capture_crop_view);
        initCaptureViews(mCropRect, mContainer, mFramePreview);
        findViewById(R.id.capture_scan_reminder).setVisibility(View.GONE);
        findViewById(R.id.back_btn).setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on each resume: the line slides from the top of its parent to 85% of the
        // parent's height in 3 seconds, then reverses, without end.
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.85f);
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        scanLine.startAnimation(animation);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // animation is assigned in onResume, which always comes before onPause, so it is non-null
        // here.
        animation.cancel();
    }

    @Override
    protected void showResult(String result) {
        super.showResult(result);
        // The animation is stopped before finishing so the line does not keep moving while the
        // screen closes.
        animation.cancel();
        scanLine.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.putExtra(RESULT_MESSAGE, result);
        setResult(RESULT_OK, intent);
        finish();
    }
}
