/*
 * Sets the spacing around each RecyclerView item according to the parent's layout manager. For
 * GridLayoutManager it works out the item's column and, when items may span several columns, a
 * position counted in spans. For StaggeredGridLayoutManager it takes the column from the item's
 * layout params. Both grid cases then share getGridItemOffsets, which divides the horizontal
 * spacing across columns. A LinearLayoutManager gets fixed left and right spacing, with vertical
 * spacing between items and, optionally, at the ends. Any exception is printed, and the offsets
 * set so far are kept.
 */
package com.sollario.infinitypro.component;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

	private int mHorizontalSpacing = 0;
	private int mVerticalSpacing = 0;
	private boolean mIncludeEdge = false;
	/**
	 * When true, the column and row are worked out from the span size lookup instead of assuming
	 * each item fills one span.
	 */
	private boolean mMultiSpanItems = false;

	public ItemOffsetDecoration(int horizontalSpacing, int verticalSpacing, boolean includeEdge) {
		mHorizontalSpacing = horizontalSpacing;
		mVerticalSpacing = verticalSpacing;
		mIncludeEdge = includeEdge;
	}

	public ItemOffsetDecoration(int horizontalSpacing, int verticalSpacing, boolean includeEdge, boolean multiSpanItems) {
		mHorizontalSpacing = horizontalSpacing;
		mVerticalSpacing = verticalSpacing;
		mIncludeEdge = includeEdge;
		mMultiSpanItems = multiSpanItems;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		try{
			int position = parent.getChildAdapterPosition(view);
			if (parent.getLayoutManager() instanceof GridLayoutManager) {
				GridLayoutManager layoutManager = (GridLayoutManager)parent.getLayoutManager();
				int spanCount = layoutManager.getSpanCount();
				// This assumes each item takes one span, e.g. position 7 with 3 spans gives column
				// 1.
				int column = position % spanCount;

				if(mMultiSpanItems){
					int spanSize = layoutManager.getSpanSizeLookup().getSpanSize(position);
					if(spanSize == 1) {
						column = layoutManager.getSpanSizeLookup().getSpanIndex(position, spanCount);
					} else {
						// A wider item is treated as ending at its last span, e.g. spanSize 2
						// starting at column 0 gives column 1.
						column = layoutManager.getSpanSizeLookup().getSpanIndex(position, spanCount) + spanSize-1;
					}

					// Sums the span sizes of all earlier items, so position becomes a count of
					// spans, e.g. earlier sizes 2 and 1 give 3. The first-row tests in
					// getGridItemOffsets then compare spans, not items.
					int developedPosition = 0;
					for (int i = 0; i < position; i++) {
						int individualSpanSize = layoutManager.getSpanSizeLookup().getSpanSize(i);
						developedPosition += individualSpanSize;
					}
					position = developedPosition;
				}

				getGridItemOffsets(outRect, position, column, spanCount);
			} else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
				StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager)parent.getLayoutManager();
				int spanCount = layoutManager.getSpanCount();
				StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
				// A staggered grid places items by height, so the column can't be derived from the
				// position and is read from the span index assigned to the view.
				int column = layoutParams.getSpanIndex();
				getGridItemOffsets(outRect, position, column, spanCount);
			} else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
				outRect.left = mHorizontalSpacing;
				outRect.right = mHorizontalSpacing;

				// With edges, the first item gets a top gap and every item gets a bottom gap, so
				// neighbours are one mVerticalSpacing apart. Without edges, only items after the
				// first get a top gap.
				if (mIncludeEdge) {
					if (position == 0) {
						outRect.top = mVerticalSpacing;
					}
					outRect.bottom = mVerticalSpacing;
				} else if (position > 0) {
					outRect.top = mVerticalSpacing;
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Position is compared with spanCount to detect the first row.
	 */
	private void getGridItemOffsets(Rect outRect, int position, int column, int spanCount) {
		try{
			if (mIncludeEdge) {
				// Each column's left and right shares add up to one spacing between columns, plus
				// a full spacing at the outer edges. For spacing 12 and 3 columns, column 0 gets
				// 12/4, column 1 gets 8/8 and column 2 gets 4/12.
				outRect.left = mHorizontalSpacing * (spanCount - column) / spanCount;
				outRect.right = mHorizontalSpacing * (column + 1) / spanCount;
				if (position < spanCount) {
					outRect.top = mVerticalSpacing;
				}
				outRect.bottom = mVerticalSpacing;
			} else {
				if(mMultiSpanItems){
					// Here the item at span position 0 keeps a left offset of 0.
					if(position > 0) {
						outRect.left = mHorizontalSpacing * column / spanCount;
					}
					outRect.right = mHorizontalSpacing * (spanCount - 1 - column) / spanCount;
					if (position >= spanCount) {
						outRect.top = mVerticalSpacing;
					}
				} else {
					// Outer edges get nothing, and neighbours still sum to one spacing. For 12 and
					// 3 columns: 0/8, 4/4, 8/0.
					outRect.left = mHorizontalSpacing * column / spanCount;
					outRect.right = mHorizontalSpacing * (spanCount - 1 - column) / spanCount;
					if (position >= spanCount) {
						outRect.top = mVerticalSpacing;
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

}
