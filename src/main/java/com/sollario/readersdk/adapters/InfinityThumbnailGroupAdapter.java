/*
 * Builds the horizontal thumbnail strip. Each RecyclerView item is a row for one pager group, and
 * at bind time it is filled with views from a short-lived InfinityThumbnailAdapter. The owner sets
 * the public fields before the strip is shown. pageGroups is indexed by adapter position, and
 * selectedGroup picks the row whose thumbnails are drawn highlighted.
 */
package com.sollario.readersdk.adapters;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.ArrayList;

/**
 * The thumbnail strip: one item per pager group, showing the thumbnails of the group's pages side by
 * side; the selected group's are highlighted.
 */
public class InfinityThumbnailGroupAdapter extends RecyclerView.Adapter<InfinityThumbnailGroupAdapter.GroupHolder> {

	public String highlightColour;
	public ArrayList<ArrayList<ArrayList<ReaderPage>>> pageGroups;
	public String rootDir;
	public String mEditionGuid;
	public int selectedGroup = -1;
	public Listeners.ThumbClickListener thumbClickListener;

	public InfinityThumbnailGroupAdapter() {
	}

	@NonNull
	@Override
	public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LinearLayout layout = new LinearLayout(parent.getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		return new GroupHolder(layout);
	}

	@Override
	public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
		LinearLayout layout = (LinearLayout) holder.itemView;
		// Holders are recycled, so the previous group's thumbnails must be removed first or rows
		// would pile them up.
		layout.removeAllViews();

		// One row adapter per group: the first page of each of the group's pages.
		InfinityThumbnailAdapter thumbs = new InfinityThumbnailAdapter();
		thumbs.pageGroup = position;
		thumbs.rootDir = rootDir;
		thumbs.mEditionGuid = mEditionGuid;
		thumbs.mEditionCoverSize = ReaderManager.mEditionCoverSize;
		thumbs.highlightColour = highlightColour;
		thumbs.pageClickListener = thumbClickListener;
		thumbs.thumbnails = new ArrayList<>();
		// Only the first ReaderPage of each page list is shown, and empty lists are skipped, so a
		// group may yield fewer thumbnails than pages.
		for (ArrayList<ReaderPage> page : pageGroups.get(position)) {
			if (page.size() > 0)
				thumbs.thumbnails.add(page.get(0));
		}

		for (int i = 0; i < thumbs.getCount(); i++) {
			// Set before each getView call so view i is built with it. Binding the selected group,
			// say 3, with two pages gives selectedItem 0 then 1, so both are highlighted; other
			// rows get -1.
			thumbs.selectedItem = position == selectedGroup ? i : -1;
			layout.addView(thumbs.getView(i, null, layout));
		}
	}

	@Override
	public int getItemCount() {
		// Null pageGroups gives an empty strip rather than a crash.
		return pageGroups == null ? 0 : pageGroups.size();
	}

	public static class GroupHolder extends RecyclerView.ViewHolder {
		public GroupHolder(@NonNull LinearLayout itemView) {
			super(itemView);
		}
	}
}
