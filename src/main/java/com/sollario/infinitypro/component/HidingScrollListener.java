/*
 * Collects vertical scroll distance in the direction that would change the bars' state. Once that
 * distance passes HIDE_THRESHOLD pixels, it fires onHide or onShow, flips mControlsVisible and
 * starts the count again.
 */
package com.sollario.infinitypro.component;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells when a list has scrolled far enough up or down to hide or show the bars over it.
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {

    protected static final int HIDE_THRESHOLD = 20;
    protected int mScrolledDistance = 0;
    protected boolean mControlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The check uses the distance gathered before this event, so the callback fires on the
        // event after the threshold is crossed; e.g. scrolling down by 15 and then 10 reaches 25,
        // and the next onScrolled calls onHide.
        if (mScrolledDistance > HIDE_THRESHOLD && mControlsVisible) {
            onHide();
            mControlsVisible = false;
            mScrolledDistance = 0;
        } else if (mScrolledDistance < -HIDE_THRESHOLD && !mControlsVisible) {
            onShow();
            mControlsVisible = true;
            mScrolledDistance = 0;
        }
        // Only movement toward the other state is added; scrolling back the other way is ignored
        // rather than subtracted.
        if ((mControlsVisible && dy > 0) || (!mControlsVisible && dy < 0)) {
            mScrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
