/*
 * Edits the order and visibility of the application's sections in place. mSections is the sections
 * handler's own list, so taps and long presses change it directly, and refresh rebuilds the rows
 * from it. When the screen finishes, the handler is told the sections changed.
 */
package com.sollario.infinitypro.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.Section;

import java.util.ArrayList;

/**
 * The sections of the feed, ticked when shown: a tap shows or hides a section, a long press moves
 * it up one place. Leaving the screen keeps the choice and rebuilds the sections.
 */
public class Activity_Settings_ReorderSections extends Activity_BasicTitleToolbar {

	protected ListView mList;
	protected ArrayList<Section> mSections;
	protected ArrayAdapter<String> mAdapter;

	@Override
	protected int getLayout() {
		return R.layout.activity_reordersections;
	}

	@Override
	protected void setupComponents() {
		super.setupComponents();
		try {
			if (mTitle != null) {
				mTitle.setText(proApplication.getTranslatedString(R.string.drawer_settings_reorderSections));
			}
			// The field refers to the handler's own list, so every change below edits it directly.
			mSections = proApplication.mSectionsHandler.mSections;
			mList = (ListView) findViewById(R.id.reorderSections_list);
			mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
			mList.setAdapter(mAdapter);
			refresh();
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// In multiple-choice mode the ListView toggles the row's check before this
					// listener runs, so isItemChecked already holds the new state.
					mSections.get(position).isActive = mList.isItemChecked(position);
				}
			});
			mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// The top row can't move up; a long press at position 2 moves that section to
					// position 1, and the old row 1 drops to 2.
					if (position > 0) {
						Section moved = mSections.remove(position);
						mSections.add(position - 1, moved);
						refresh();
					}
					// Returning true consumes the long press, so no ordinary click follows it.
					return true;
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void refresh() {
		mAdapter.clear();
		for (int i = 0; i < mSections.size(); i++) {
			// Each section's index is rewritten to match its place in the list.
			mSections.get(i).index = i;
			mAdapter.add(mSections.get(i).name);
		}
		// The checks are set again after the rows are refilled, because the ListView keeps checks
		// by position and a move would leave them on the wrong rows.
		for (int i = 0; i < mSections.size(); i++) {
			mList.setItemChecked(i, mSections.get(i).isActive);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// isFinishing limits this to the screen being closed; a pause from rotation or from
			// going to the background does not notify.
			if (isFinishing() && proApplication.mSectionsHandler != null) {
				proApplication.mSectionsHandler.notifySectionsChanged(true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
