package com.sollario.mustachetest.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.sollario.mustachetest.MustacheApplication;

/**
 * A thin indeterminate bar shown while the pager's pages load.
 */
public class PagerProgressBar extends ProgressBar {

    public PagerProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public PagerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    /**
     * Starts the loading animation in the app's tint colour.
     */
    public void init(Activity activity) {
        setIndeterminate(true);
        try {
            MustacheApplication application = (MustacheApplication) activity.getApplication();
            setIndeterminateTintList(ColorStateList.valueOf(application.mStyleHandler.getTintColour()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
