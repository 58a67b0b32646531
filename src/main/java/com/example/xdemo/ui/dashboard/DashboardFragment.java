/*
 * Shows the dashboard screen: onCreateView obtains a DashboardViewModel scoped to this fragment
 * and inflates the dashboard layout, but never reads the model's text.
 */
package com.example.xdemo.ui.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.example.xdemo.R;

public class DashboardFragment extends Fragment {

    private DashboardViewModel dashboardViewModel;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        dashboardViewModel =
                ViewModelProviders.of(this).get(DashboardViewModel.class);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);

        return root;
    }
}
