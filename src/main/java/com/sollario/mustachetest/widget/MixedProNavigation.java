package com.sollario.mustachetest.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sollario.infinitypro.widget.ProPageNavigation;
import com.sollario.mustachetest.R;

/**
 * The reader's page bar with the app's extra buttons: toggle double pages, toggle the toolbar and
 * back up to the toolbar.
 */
public class MixedProNavigation extends ProPageNavigation {

    public View mToggleDpsButton;
    public View mToggleToolbarButton;
    public View mUpBtn;

    public MixedProNavigation(Context context) {
        super(context);
    }

    public MixedProNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_mixed_pronavigation;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        mToggleDpsButton = findViewById(R.id.pageNavigation_toggleDps);
        mToggleToolbarButton = findViewById(R.id.pageNavigation_toggleToolbar);
        mUpBtn = findViewById(R.id.pageNavigation_up);
    }
}
