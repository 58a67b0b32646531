/*
 * Shows the riding screen: onCreateView obtains a RidingViewModel for this fragment, inflates the
 * riding layout with attachToRoot false so the fragment manager can add it, and returns it.
 */
package com.example.xdemo.ui.riding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.example.xdemo.R;

public class RidingFragment extends Fragment {

    RidingViewModel ridingViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ridingViewModel =
                ViewModelProviders.of(this).get(RidingViewModel.class);
        View root = inflater.inflate(R.layout.fragment_riding, container, false);
        return root;
    }
}
