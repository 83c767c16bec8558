/*
 * Runs an auto-advancing ad carousel for the article header. Three fixed ad values feed a
 * ViewPagerAdAdapter, and a page indicator follows the selected page modulo three. A Handler
 * message posted after each SCROLL_DELAY moves the pager one page forward, skips the move while
 * the user is dragging, and reposts itself. onDestroyView nulls the views and removes pending
 * messages, which ends the loop.
 */
package com.meldevo.wificlient.activity.article;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.ViewPagerAdAdapter;
import com.meldevo.wificlient.app.BaseFragment;
import com.meldevo.wificlient.common.annotation.AnnotationHelper;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.views.ViewPagerIntroduction;

import java.util.ArrayList;
import java.util.List;

public class ArticleHeaderFragement extends BaseFragment {
    @FindViewById(R.id.article_viewPager)
    ViewPager viewPager;
    @FindViewById(R.id.article_viewPagerIntroduction)
    ViewPagerIntroduction viewPagerIntroduction;
    private ViewPagerAdAdapter adAdapter;
    /**
     * Last scroll state reported by the pager listener; the handler reads it so it never moves the
     * page while the user is dragging.
     */
    private int pageScrollState =ViewPager.SCROLL_STATE_IDLE;
    private static final int MSG_ID=13;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAd();
    }
    public void initAd(){
        List<String> adValues=new ArrayList<>();
        adValues.add("C1");
        adValues.add("C2");
        adValues.add("C3");
        // Built in onCreate rather than onCreateView, so the same adapter is reused each time the
        // view is recreated.
        adAdapter=new ViewPagerAdAdapter(getChildFragmentManager(),adValues,R.drawable.default_image_large_loading,R.drawable.default_image_large_fialed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.item_article_header,container,false);
        AnnotationHelper.findView(this,v);
        viewPager.setAdapter(adAdapter);
        viewPager.setOnPageChangeListener(onPageChangeListener) ;
        // 1073741823 % 3 is 0, so the starting page maps to the first indicator; the modulo in
        // onPageSelected must match the number of ad values added in initAd.
        viewPager.setCurrentItem(1073741823);
        handler.sendEmptyMessageDelayed(MSG_ID,ViewPagerAdAdapter.SCROLL_DELAY);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPager=null;
        viewPagerIntroduction=null;
        // Removing the pending message together with the null check in the handler keeps the loop
        // from touching a destroyed view.
        handler.removeMessages(MSG_ID);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener=new ViewPager.SimpleOnPageChangeListener(){
        @Override
        public void onPageSelected(int i) {
            viewPagerIntroduction.select(i%3);
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        pageScrollState=state;
        }
    };
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case MSG_ID:
                    // viewPager is null once onDestroyView has run, so a message already queued
                    // stops here without reposting.
                    if(viewPager!=null){
                        if(pageScrollState!=ViewPager.SCROLL_STATE_DRAGGING){
                            viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                        }
                        // Reposted even while dragging, so auto-advance resumes one delay after
                        // the drag ends.
                        handler.sendEmptyMessageDelayed(MSG_ID,ViewPagerAdAdapter.SCROLL_DELAY);
                    }
                    break;
            }
            return true;
        }
    });

}
