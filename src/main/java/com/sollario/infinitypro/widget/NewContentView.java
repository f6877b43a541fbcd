/*
 * Builds in code a clickable pill holding a 20 dp refresh icon and a white label, centred at the
 * top of this frame, and starts the whole view GONE. show fades it in over 250 ms only when it is
 * not already visible, and hide removes it at once. mRootContainer and mNewContentContainer both
 * refer to the same inner container, so a click listener set on either lands on the pill.
 */
package com.sollario.infinitypro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;

/**
 * The "new content" notice over the sections: a bar with a refresh icon and a text, hidden until
 * show() is called. Tapping it is handled by whoever sets a click listener on mNewContentContainer.
 */
public class NewContentView extends FrameLayout {

    public View mRootContainer;
    public View mNewContentContainer;
    public TextView mUpdatedContentText;
    public ImageView mUpdatedContentButton;

    public NewContentView(Context context) {
        this(context, null);
    }

    public NewContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        int padding = (int) (8 * density);
        container.setPadding(padding * 2, padding, padding * 2, padding);
        container.setBackgroundResource(R.drawable.base_newcontent_background);
        container.setClickable(true);
        // Gives the code-built container an id, since it comes from no layout resource.
        container.setId(View.generateViewId());

        mUpdatedContentButton = new ImageView(context);
        mUpdatedContentButton.setImageResource(R.drawable.base_ic_refresh);
        // The icon is fixed at 20 dp square, which is 40 px at density 2.
        container.addView(mUpdatedContentButton, new LinearLayout.LayoutParams((int) (20 * density), (int) (20 * density)));

        mUpdatedContentText = new TextView(context);
        mUpdatedContentText.setPadding(padding, 0, 0, 0);
        mUpdatedContentText.setTextColor(0xFFFFFFFF);
        InfinityProApplication application = InfinityProApplication.getInstance();
        // Uses the application's translated label when the singleton exists, and falls back to the
        // plain string resource otherwise.
        mUpdatedContentText.setText(application != null ? application.getTranslatedString(R.string.sections_newContent) : context.getString(R.string.sections_newContent));
        container.addView(mUpdatedContentText);

        mNewContentContainer = container;
        mRootContainer = container;
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        // Starts GONE so nothing shows until show() is called; hide() returns the view to this
        // state.
        setVisibility(View.GONE);
    }

    public void show() {
        // Without this check, repeated calls would reset alpha to 0 and restart the fade while the
        // notice is already showing.
        if (getVisibility() != View.VISIBLE) {
            setAlpha(0f);
            setVisibility(View.VISIBLE);
            animate().alpha(1f).setDuration(250).start();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
