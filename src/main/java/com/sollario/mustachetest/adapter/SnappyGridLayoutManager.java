/*
 * Swaps the grid's default smooth scroll for one that ends with the target item at the top of the
 * list.
 */
package com.sollario.mustachetest.adapter;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid whose smooth scrolls end with the target item snapped to the top.
 */
public class SnappyGridLayoutManager extends GridLayoutManager {

    public SnappyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The scroller asks this layout manager which way the target lies. SNAP_TO_START aligns
        // the item's top with the list's top instead of stopping as soon as the item is visible.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SnappyGridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        // The target must be set before the scroll starts, or the scroller has nowhere to go.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
