/*
 * Shows the personal screen: onCreateView obtains a MineViewModel for this fragment, inflates its
 * layout and gives each of the four entry views listed in mineLayoutIdArr the same short toast on
 * click. No other behaviour is attached.
 */
package com.example.xdemo.ui.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.example.xdemo.R;

public class MineFragment extends Fragment {

    MineViewModel mineViewModel;
    Integer[] mineLayoutIdArr = {R.id.layout_mine1, R.id.layout_mine2,
            R.id.layout_mine3, R.id.layout_mine4};

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        mineViewModel =
                ViewModelProviders.of(this).get(MineViewModel.class);
        View root = inflater.inflate(R.layout.fragment_mine, container, false);
        // Each id must exist in fragment_mine, since the result of findViewById is used directly.
        for (Integer viewId : mineLayoutIdArr) {
            root.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), "相关功能敬请期待", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return root;
    }
}
