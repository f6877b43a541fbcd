package com.sollario.mustachetest.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

/**
 * The section pager's strip for swiping into articles: a date or section line, the "x of y" /
 * last-updated line, and a thin bar that runs while pages load.
 */
public class PagerProgressBar extends LinearLayout {

    public TextView mSectionName;
    public TextView mPageXofY;
    public View mDivider;
    public ProgressBar mProgressBar;

    public PagerProgressBar(Context context) {
        this(context, null);
    }

    public PagerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_article_progressbar, this, true);
        mPageXofY = (TextView) findViewById(R.id.articleProgress_pageXofY);
        mSectionName = (TextView) findViewById(R.id.articleProgress_sectionName);
        mDivider = findViewById(R.id.articleProgress_divider);
        mProgressBar = (ProgressBar) findViewById(R.id.articleProgress_progressBar);
    }

    /**
     * Starts the loading bar in the app's tint colour.
     */
    public void init(Activity activity) {
        try {
            mProgressBar.setIndeterminate(true);
            MustacheApplication application = (MustacheApplication) activity.getApplication();
            mProgressBar.setIndeterminateTintList(ColorStateList.valueOf(application.mStyleHandler.getTintColour()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
