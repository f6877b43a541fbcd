package com.sollario.mustachetest.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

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

    /** The extra buttons take the bar's colours too. */
    @Override
    public void setTintColour(int textColour, int backgroundColour) {
        super.setTintColour(textColour, backgroundColour);
        for (View button : new View[]{mToggleDpsButton, mToggleToolbarButton, mUpBtn}) {
            ((TextView) button).setTextColor(textColour);
            button.setBackgroundColor(backgroundColour);
        }
    }

    /** An extra button that its reader does not wire (the base reader wires none) is not shown. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (View button : new View[]{mToggleDpsButton, mToggleToolbarButton, mUpBtn}) {
            if (!button.hasOnClickListeners()) {
                button.setVisibility(GONE);
            }
        }
    }
}
