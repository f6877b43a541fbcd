/*
 * A vertical layout with a close label on top and a horizontal RecyclerView below it, fed by an
 * InfinityThumbnailGroupAdapter supplied from outside. setAdapter must come first, because
 * setThumbnails and updateThumbnails return at once while no adapter is set. setThumbnails passes
 * the page groups, folder, edition guid and click listener to the adapter. updateThumbnails marks
 * the current group and scrolls to it.
 */
package com.sollario.readersdk.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.InfinityThumbnailGroupAdapter;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.ReaderPage;

import java.util.ArrayList;

/**
 * The reader's thumbnail strip with a close button: a horizontal list of the pager's groups, the
 * current one highlighted and kept in view. Tapping a thumbnail tells thumbClickListener.
 */
public class ThumbnailsView extends LinearLayout {

	public Listeners.ThumbClickListener thumbClickListener;
	public Listeners.CloseThumbsClickedListener mCloseThumbsClickedListener;

	protected RecyclerView mRecycler;
	protected TextView mClose;
	protected InfinityThumbnailGroupAdapter mAdapter;

	public ThumbnailsView(Context context) {
		this(context, null);
	}

	public ThumbnailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		mClose = new TextView(context);
		mClose.setText(R.string.reader_popover_close);
		mClose.setGravity(Gravity.END);
		// The close listener is read when the tap happens, so it can be set after construction.
		mClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCloseThumbsClickedListener != null)
					mCloseThumbsClickedListener.closeClicked();
			}
		});
		addView(mClose, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mRecycler = new RecyclerView(context);
		// The list starts unreversed; setThumbnails may reverse it.
		mRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		addView(mRecycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(InfinityThumbnailGroupAdapter adapter) {
		mAdapter = adapter;
		mRecycler.setAdapter(adapter);
	}

	public void setThumbnails(String folderPath, ArrayList<ArrayList<ArrayList<ReaderPage>>> pageGroups, String editionGuid, boolean doublePaged, boolean reversePaged) {
		if (mAdapter == null)
			return;
		mAdapter.rootDir = folderPath;
		mAdapter.pageGroups = pageGroups;
		mAdapter.mEditionGuid = editionGuid;
		// The listener is copied at this call, so a thumbClickListener set later reaches the
		// adapter only with the next setThumbnails.
		mAdapter.thumbClickListener = thumbClickListener;
		((LinearLayoutManager) mRecycler.getLayoutManager()).setReverseLayout(reversePaged);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Highlights the group at this pager position and scrolls it into view.
	 */
	public void updateThumbnails(int group) {
		if (mAdapter == null)
			return;
		mAdapter.selectedGroup = group;
		mAdapter.notifyDataSetChanged();
		// An out-of-range group, such as -1 or one equal to the item count, only changes the
		// highlight and is not scrolled to.
		if (group >= 0 && group < mAdapter.getItemCount())
			mRecycler.scrollToPosition(group);
	}

	public void showThumbnails() {
		setVisibility(VISIBLE);
	}

	public void hideThumbnails() {
		setVisibility(GONE);
	}

	public void setTypeface(Typeface typeface) {
		mClose.setTypeface(typeface);
	}
}
