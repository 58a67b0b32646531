/*
 * Tab screen with five buttons, each bound to the fragment class at the same array index. A click
 * swaps a new instance of that fragment into the container. The home tab is shown only on a fresh
 * start.
 */
package com.example.xdemo.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.example.xdemo.BaseActivity;
import com.example.xdemo.R;
import com.example.xdemo.ui.dashboard.DashboardFragment;
import com.example.xdemo.ui.home.HomeFragment;
import com.example.xdemo.ui.mine.MineFragment;
import com.example.xdemo.ui.notifications.NotificationsFragment;
import com.example.xdemo.ui.riding.RidingFragment;

/**
 * 原生页面的底部五个标签，点击切换对应的 Fragment，默认首页
 */
public class TabHostActivity extends BaseActivity {
    /**
     * Must keep the same length and order as fragmentArr, because tab i opens fragmentArr[i].
     */
    Integer[] tabIdArr = {R.id.tab_home, R.id.tab_riding, R.id.tab_dashboard,
            R.id.tab_notifications, R.id.tab_mine};
    Class<?>[] fragmentArr = {HomeFragment.class, RidingFragment.class, DashboardFragment.class,
            NotificationsFragment.class, MineFragment.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        for (int i = 0; i < tabIdArr.length; i++) {
            // Each pass gets its own copy, since the lambda needs an effectively final index.
            final int index = i;
            findViewById(tabIdArr[i]).setOnClickListener(view -> showTab(index));
        }
        // After recreation the fragment manager restores the last fragment by itself, and showing
        // home here would replace it.
        if (savedInstanceState == null) {
            showTab(0);
        }
    }

    private void showTab(int index) {
        try {
            // A new instance is made on every click, so the previous tab's fragment state is
            // dropped. Each class needs a public no-argument constructor.
            Fragment fragment = (Fragment) fragmentArr[index].newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tab_container, fragment).commit();
        } catch (ReflectiveOperationException e) {
            // A fragment class that cannot be instantiated is rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
