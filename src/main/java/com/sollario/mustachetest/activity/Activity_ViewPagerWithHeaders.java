/*
 * Passes every page selection of the header screen's ViewPager to pageChanged, which does nothing
 * unless a subclass overrides it. If the layout has no R.id.viewPager, mViewPager stays null,
 * registering the listener throws, and the catch swallows it.
 */
package com.sollario.mustachetest.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.sollario.mustachetest.R;

/**
 * Header screen around a ViewPager (R.id.viewPager): reports each selected page to pageChanged;
 * subclasses fill the pager in loadContent.
 */
public abstract class Activity_ViewPagerWithHeaders extends Activity_WithHeader {

    protected ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mViewPager = (ViewPager) findViewById(R.id.viewPager);
            // SimpleOnPageChangeListener lets only onPageSelected be overridden; its scroll and
            // scroll-state callbacks stay empty.
            mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    pageChanged(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void loadContent();

    protected void pageChanged(int position) {
    }
}
