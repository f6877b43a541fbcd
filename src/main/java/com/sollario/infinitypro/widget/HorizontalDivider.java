/*
 * Builds a horizontal keyline in code: two weighted grey bars around a padded TextView. The title
 * text comes from the android:text attribute when one is given. hideBars hides the bars while the
 * title stays in place. applyTheme later swaps in the style handler's tint, font colour and font,
 * and does nothing before the application singleton and its style handler exist.
 */
package com.sollario.infinitypro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;

/**
 * A keyline with an optional title in its middle: bar, title, bar. The title is the view's
 * android:text attribute, or empty.
 */
public class HorizontalDivider extends LinearLayout {

    public TextView mTitle;
    protected View mLeftBar;
    protected View mRightBar;

    public HorizontalDivider(Context context) {
        this(context, null);
    }

    public HorizontalDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Bar height is the density truncated to whole pixels, never below 1 px. Density 1.5 gives
        // 1 px and density 3 gives 3 px.
        int barHeight = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        mLeftBar = new View(context);
        mRightBar = new View(context);
        TextView title = new TextView(context);
        if (attrs != null) {
            // Reads android:text straight from the attribute set, because LinearLayout itself has
            // no text attribute. When the attribute is absent the title stays empty.
            CharSequence text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
            if (text != null) {
                title.setText(text);
            }
        }
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        title.setPadding(padding, 0, padding, 0);
        mTitle = title;
        // Both bars have zero width and weight 1, so they split the space the title leaves equally
        // and keep the title centred.
        addView(mLeftBar, new LayoutParams(0, barHeight, 1f));
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mRightBar, new LayoutParams(0, barHeight, 1f));
        // Grey until applyTheme replaces it with the tint colour.
        mLeftBar.setBackgroundColor(0xFF888888);
        mRightBar.setBackgroundColor(0xFF888888);
    }

    public void hideBars() {
        hideBars(true);
    }

    /**
     * INVISIBLE rather than GONE keeps the bars' space, so the title does not shift when they
     * hide.
     */
    public void hideBars(boolean hide) {
        mLeftBar.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        mRightBar.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    /** Bars in the tint, title in the app's font colour and font. */
    public void applyTheme() {
        InfinityProApplication application = InfinityProApplication.getInstance();
        if (application == null || application.mStyleHandler == null) {
            return;
        }
        mLeftBar.setBackgroundColor(application.mStyleHandler.getTintColour());
        mRightBar.setBackgroundColor(application.mStyleHandler.getTintColour());
        // mTitle is set in the constructor. Since instanceof is false for null, this only skips
        // the title if the public field has since been cleared.
        if (mTitle instanceof TextView) {
            mTitle.setTextColor(application.mStyleHandler.getAppFontColour());
            application.mStyleHandler.applyAppFont(mTitle);
        }
    }
}
