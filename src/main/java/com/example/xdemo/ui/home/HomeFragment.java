/*
 * Builds the home screen: an image carousel fed by an inner PagerAdapter over four picture
 * resources, a grid of ten buttons and a full-screen image overlay. onCreateView first gives every
 * button the same short toast, then replaces the listeners of two of them. One opens
 * MommyHouseActivity through the base activity; the other shows the overlay with a fixed picture,
 * which a tap on the overlay hides again.
 */
package com.example.xdemo.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.xdemo.MommyHouseActivity;
import com.example.xdemo.R;
import com.example.xdemo.ui.BaseFragment;

public class HomeFragment extends BaseFragment {

    private HomeViewModel homeViewModel;
    Integer[] pageResArr = {R.mipmap.page1, R.mipmap.page2, R.mipmap.page3, R.mipmap.page4};

    Integer[] buttonIdArr = {
            R.id.home1, R.id.home2, R.id.home3, R.id.home4, R.id.home5,
            R.id.home6, R.id.home7, R.id.home8, R.id.home9, R.id.home10
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        ViewPager pager = root.findViewById(R.id.main_viewpager);
        HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(getContext());
        pager.setAdapter(adapter);
        // This loop must run before the specific listeners below, since each setOnClickListener
        // call replaces the previous listener on that view.
        for (Integer viewId : buttonIdArr) {
            root.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), "相关功能敬请期待", Toast.LENGTH_SHORT).show();
                }
            });
        }

        final ImageView frameIV = root.findViewById(R.id.frame_iv);
        root.findViewById(R.id.home1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().startActivity(MommyHouseActivity.class);
            }
        });
        root.findViewById(R.id.home9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameIV.setImageResource(R.mipmap.lost);
                frameIV.setVisibility(View.VISIBLE);
            }
        });

        frameIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameIV.setVisibility(View.GONE);
            }
        });

        return root;
    }

    /**
     * Inner class, so it reads pageResArr of the enclosing fragment; each page is a freshly
     * inflated view that also serves as the page key.
     */
    class HomeViewPagerAdapter extends PagerAdapter {

        private Context context;

        public HomeViewPagerAdapter(Context mContext) {
            this.context = mContext;
        }

        @Override
        public int getCount() {
            return pageResArr.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view returned by instantiateItem for this position, since that view is
            // the key object.
            container.removeView((View) object);

        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_page, null);
            ImageView imageView = view.findViewById(R.id.imageView);
            // Because getCount equals the array length, position never reaches it and the modulo
            // leaves it unchanged, e.g. position 2 shows the third picture.
            imageView.setImageResource(pageResArr[position % (pageResArr.length)]);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);


            container.addView(view);
            return view;
        }



        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the page view itself as the key.
            return view == object;
        }
    }
}
