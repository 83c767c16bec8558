/*
 * Builds the list header: a ViewPager that cycles through three ads and advances on a timer, plus
 * four fixed ad fragments. onCreate builds the ViewPagerAdAdapter. onCreateView binds the views,
 * starts the pager in the middle of its range, posts the placement of ads B4–B7 through the
 * application, and schedules the first MSG_ID message. Each handled message advances the pager one
 * page and schedules the next after SCROLL_DELAY. pageScrollState, set by the page listener, skips
 * the advance while the user drags. onDestroyView clears the views and pending messages, which
 * stops the loop.
 */
package com.meldevo.wificlient.activity.pinku;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.AdItemFragment;
import com.meldevo.wificlient.activity.ViewPagerAdAdapter;
import com.meldevo.wificlient.app.BaseFragment;
import com.meldevo.wificlient.common.annotation.AnnotationHelper;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.views.ViewPagerIntroduction;

import java.util.ArrayList;
import java.util.List;

public class PinkuListHeaderFragment extends BaseFragment {

    /**
     * Message code for the auto-scroll tick; the handler acts on no other value.
     */
    private static final int MSG_ID = 13;
    private ViewPagerAdAdapter adAdapter;

    @FindViewById(R.id.pinku_viewPager)
    ViewPager viewPager;
    @FindViewById(R.id.pinku_viewPagerIntroduction)
    ViewPagerIntroduction viewPagerIntroduction;

    /**
     * Latest pager scroll state, read by the handler so a tick does not move the pager under a
     * drag.
     */
    private int pageScrollState = ViewPager.SCROLL_STATE_IDLE;
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID:// 轮播
                    // viewPager is null after onDestroyView, so a late message ends the loop
                    // without scheduling another.
                    if (viewPager != null) {
                        // Only DRAGGING skips the advance, and the next tick is still scheduled,
                        // so auto-scroll resumes after the drag.
                        if (pageScrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        }
                        handler.sendEmptyMessageDelayed(MSG_ID, ViewPagerAdAdapter.SCROLL_DELAY);
                    }
                    break;

                default:
                    break;
            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAd();
    }

    public void initAd() {
        // Three keys, which matches the position % 3 that onPageSelected uses to pick an
        // indicator.
        List<String> adKeys = new ArrayList<String>();
        adKeys.add("B1");
        adKeys.add("B2");
        adKeys.add("B3");
        // Built in onCreate so it exists before onCreateView attaches it; using the child fragment
        // manager ties the ad pages to this fragment.
        adAdapter = new ViewPagerAdAdapter(getChildFragmentManager(), adKeys, R.drawable.default_image_large_loading, R.drawable.default_image_large_fialed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_pinku_header, container, false);
        AnnotationHelper.findView(this, view);
        viewPager.setAdapter(adAdapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);
        // 从中间开始，以便向两侧循环滑动
        viewPager.setCurrentItem(Integer.MAX_VALUE / 2);
        // Fragments B4–B7 are added in a separate posted task, not inside onCreateView itself.
        getMyApplication().post(new Runnable() {

            @Override
            public void run() {
                postInitAd();
            }
        });
        // First auto-scroll tick; after that, each handled message schedules the next one.
        handler.sendEmptyMessageDelayed(MSG_ID, ViewPagerAdAdapter.SCROLL_DELAY);
        return view;
    }

    private void postInitAd() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.pinku_ad_b4, getAdFragment("B4"));
        fragmentTransaction.replace(R.id.pinku_ad_b5, getAdFragment("B5"));
        fragmentTransaction.replace(R.id.pinku_ad_b6, getAdFragment("B6"));
        fragmentTransaction.replace(R.id.pinku_ad_b7, getAdFragment("B7"));
        // commitAllowingStateLoss lets the commit go through even if state was already saved by
        // the time the posted task runs.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Each slot gets its ad key plus the square loading and failure drawables as arguments.
     */
    private Fragment getAdFragment(String adValue) {
        Fragment fragment = new AdItemFragment();
        Bundle args = new Bundle();
        args.putString("adValue", adValue);
        args.putInt("default_background", R.drawable.default_image_square_loading);
        args.putInt("default_background_failed", R.drawable.default_image_square_failed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPager = null;
        viewPagerIntroduction = null;
        // Removing pending MSG_ID messages stops the auto-scroll loop; the next onCreateView
        // starts it again.
        handler.removeMessages(MSG_ID);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Maps the unbounded pager position onto three indicator slots, for example 1073741825
            // % 3 = 2.
            viewPagerIntroduction.select(position % 3);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            pageScrollState = state;
        }
    };
}
