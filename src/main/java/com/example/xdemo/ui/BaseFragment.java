package com.example.xdemo.ui;

import androidx.fragment.app.Fragment;

import com.example.xdemo.BaseActivity;

/**
 * Fragment base that returns its host as a BaseActivity. The host must extend BaseActivity or the
 * cast fails, and the result is null while the fragment is detached.
 */
public class BaseFragment extends Fragment {
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }
}
