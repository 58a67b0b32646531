/*
 * Base class for the app's activities. It adds shortcuts that build an explicit Intent from a
 * target class and start it, with or without a request code.
 */
package com.example.xdemo;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
    /**
     * Lets lambdas and inner classes reach the activity without having to write Outer.this.
     */
    protected Activity activity = this;

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }
}
