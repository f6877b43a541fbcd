/*
 * Inflates the progress strip layout into this vertical LinearLayout and keeps its four child
 * views in public fields, so the pager can set their text and progress directly.
 */
package com.sollario.mustachetest.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollario.mustachetest.R;

/**
 * The article pager's progress strip: section name, "x of y" and a progress bar.
 */
public class ArticleProgressBar extends LinearLayout {

    public TextView mPageXofY;
    public TextView mSectionName;
    public View mDivider;
    public ProgressBar mProgressBar;

    public ArticleProgressBar(Context context) {
        this(context, null);
    }

    public ArticleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // With attachToRoot true, the layout's views are added under this view, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_article_progressbar, this, true);
        // Each lookup gives null if the layout has no view with that id.
        mPageXofY = (TextView) findViewById(R.id.articleProgress_pageXofY);
        mSectionName = (TextView) findViewById(R.id.articleProgress_sectionName);
        mDivider = findViewById(R.id.articleProgress_divider);
        mProgressBar = (ProgressBar) findViewById(R.id.articleProgress_progressBar);
    }
}
