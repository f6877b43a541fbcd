/*
 * Builds one list, saved pages first and then downloaded and downloading editions, and shows it
 * through a SavedContentAdapter in a vertical RecyclerView. The adapter gets three listeners from
 * here. A tap ends the host activity with RESULT_OK and the item in the result intent. A long
 * press flips the adapter's edit mode. A deletion removes the item through ReaderManager and
 * leaves edit mode. Setup happens in onActivityCreated because it looks up the RecyclerView
 * through getView().
 */
package com.sollario.readersdk.fragments.subsections;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.SavedContentAdapter;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_Basic;

import java.util.ArrayList;

/**
 * The saved pages and the downloaded (and downloading) editions. Tapping one returns it to the
 * reader ("editionPage" or "edition"); a long press switches to delete mode, which ends with a deletion.
 */
public class Fragment_SavedEditions extends Fragment_Basic {

	protected RecyclerView mRecyclerView;
	protected SavedContentAdapter mAdapter;

	@Override
	protected int getLayout() {
		// The layout must hold a view with id recyclerView, which onActivityCreated looks up.
		return R.layout.fragment_reader_savededitions;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// Pages are added before editions, so every page row comes before every edition row.
			ArrayList<Object> items = new ArrayList<>();
			// The saved pages may be null; they are then skipped and only editions are listed.
			ArrayList<SavedReaderPage> pages = ReaderManager.getSavedPages();
			if (pages != null)
				items.addAll(pages);
			items.addAll(ReaderManager.getDownloadedAndDownloadingEditions());

			mAdapter = new SavedContentAdapter();
			mAdapter.mApplication = mApplication;
			mAdapter.mSavedItems = items;
			mAdapter.mItemClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The adapter stores each row's item under the savedItem_content tag. An item
					// of neither type still finishes the activity, with no extra in the result.
					Object item = v.getTag(R.id.savedItem_content);
					Intent result = new Intent();
					if (item instanceof SavedReaderPage)
						result.putExtra("editionPage", (SavedReaderPage) item);
					else if (item instanceof EditionStub)
						result.putExtra("edition", (android.os.Parcelable) item);
					getActivity().setResult(Activity.RESULT_OK, result);
					getActivity().finish();
				}
			};
			mAdapter.mLongClickListener = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Each long press toggles the mode, so a second long press leaves delete mode
					// without deleting anything.
					mAdapter.mEditMode = !mAdapter.mEditMode;
					mAdapter.notifyDataSetChanged();
					return true;
				}
			};
			mAdapter.mDeletionListener = new Listeners.DeletedSavedContentListener() {
				@Override
				public void deleteItem(Object deletedItem, int positionOfList) {
					if (deletedItem instanceof SavedReaderPage)
						ReaderManager.deletePage((SavedReaderPage) deletedItem);
					else if (deletedItem instanceof EditionStub)
						ReaderManager.deleteEdition(getActivity(), (EditionStub) deletedItem);
					// Delete mode ends with the deletion.
					mAdapter.mEditMode = false;
					// Redraws every row so the delete controls disappear.
					mAdapter.notifyDataSetChanged();
				}
			};

			mRecyclerView = getView().findViewById(R.id.recyclerView);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			mRecyclerView.setAdapter(mAdapter);
		} catch (Exception e) {
			// Any exception thrown during setup is printed and otherwise ignored.
			e.printStackTrace();
		}
	}
}
