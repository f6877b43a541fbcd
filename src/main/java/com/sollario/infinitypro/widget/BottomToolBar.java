/*
 * Colours a horizontal bar with the style handler's header colours. applyTheme paints the
 * background, then walks every descendant, giving text views the foreground text colour and image
 * views a colour filter of that colour. Children added after the call are not recoloured, so
 * applyTheme must run once the children exist.
 */
package com.sollario.infinitypro.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;

/**
 * The bar under the edition screens, in the header colours; its text and icons take the header's
 * foreground colour.
 */
public class BottomToolBar extends LinearLayout {

    public Activity mActivity;

    public BottomToolBar(Context context) {
        super(context);
    }

    public BottomToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyTheme() {
        InfinityProApplication application = InfinityProApplication.getInstance();
        // Returns early when the application singleton or its style handler is not set up yet. The
        // bar then keeps its layout or default colours.
        if (application == null || application.mStyleHandler == null) {
            return;
        }
        setBackgroundColor(application.mStyleHandler.getHeaderBackgroundColour());
        applyForeground(this, application.mStyleHandler.getHeaderForegroundColour());
    }

    /**
     * Recurses depth-first through nested groups. A TextView subclass such as Button is caught by
     * the first branch. An ImageView is tinted and not searched further. Any other plain View is
     * left unchanged.
     */
    protected void applyForeground(ViewGroup group, int colour) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(colour);
            } else if (child instanceof ImageView) {
                ((ImageView) child).setColorFilter(colour);
            } else if (child instanceof ViewGroup) {
                applyForeground((ViewGroup) child, colour);
            }
        }
    }
}
