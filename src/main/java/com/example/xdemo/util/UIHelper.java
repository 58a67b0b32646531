/*
 * Small UI helpers: toasts, a click-debounce check, a two-press exit and status bar styling. The
 * debounce and exit checks keep their last times in static fields, so that state is shared across
 * every screen.
 */
package com.example.xdemo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

public class UIHelper {
    private static long lastClickTime;
    private static long lastExitTime;

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * @return 距上次点击不到 500ms
     */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        // Zero means there was no earlier click. Clicks at 1000, 1300 and 2000ms return false,
        // true and false. Every call records its time, even a call reported as fast.
        boolean fast = lastClickTime != 0 && now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    /**
     * 2 秒内再按一次才退出
     */
    public static void exitApp(Activity activity) {
        long now = SystemClock.uptimeMillis();
        // A second press exactly 2000ms later still counts. Presses at 5000 and 6500 finish the
        // activity; presses at 5000 and 7100 show the toast again and restart the window at 7100.
        if (lastExitTime == 0 || now - lastExitTime > 2000) {
            lastExitTime = now;
            showToast(activity, "再按一次退出程序");
        } else {
            // Reset so the next exit again needs two presses.
            lastExitTime = 0;
            activity.finish();
        }
    }

    /**
     * @param color 如 #RRGGBB
     */
    public static void setStatusBarColor(Activity activity, String color) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        activity.getWindow().setStatusBarColor(Color.parseColor(color));
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * 浅色状态栏，图标为深色
     */
    public static void StatusBarLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // OR-ing in the light status bar flag keeps the existing visibility flags.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
