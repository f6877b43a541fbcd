/*
 * Shows saved items in a list on phones or a grid on larger screens, with a "none available" text
 * when empty, and switches to an action-mode editing state on long press. While editing, taps
 * toggle positions in the adapter's mSelected, and the action bar deletes either the selection or,
 * after confirmation, every item. Each deletion runs the extraDeletion and trackDeletion hooks per
 * item, then saveChanges and the empty check, in that order. isEditing, mCurrentMode and mSelected
 * are kept in step by the action-mode callback.
 */
package com.sollario.infinitypro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Basic_SavedContent;
import com.sollario.infinitypro.component.Listeners;

import java.util.ArrayList;

/**
 * Base of the saved-content screens: a list (two tabs when the radio group shows) of saved items.
 * A tap opens an item (clickedItem); a long press starts editing, where taps select items and the
 * action bar deletes the selection or everything. Subclasses fill the list (setupAdapter,
 * sortAdapterContents) and keep the changes (saveChanges).
 */
public abstract class Activity_Bookmarked extends Activity_BasicTitleToolbar {

	protected RadioGroup mRadioGroup;
	protected RadioButton radioButton, radioButton2;
	protected RecyclerView mBookmarkedRecycler;
	protected TextView mBookmarkNoneAvailable;
	protected TextView mBookmarkHint;
	protected Adapter_Basic_SavedContent mBookmarkedAdapter;
	/** -1 until a tab is picked, then the checked radio button's id. */
	protected int mCurrentTab = -1;
	protected boolean isEditing = false;
	protected ActionMode mCurrentMode;
	protected ActionMode.Callback mToolbarCallback;

	/** Shows the icons named in hint texts (the edit icon). */
	protected Html.ImageGetter mImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			try {
				// The source is ignored, so every image in a hint gets the edit icon; mutate keeps
				// the bounds change off other uses of the drawable.
				Drawable drawable = getResources().getDrawable(R.drawable.base_ic_edit).mutate();
				// The icon is a square the height of the hint text, for example 42 by 42 pixels
				// for 42-pixel text, or 32 when there is no hint view.
				int size = (int) (mBookmarkHint != null ? mBookmarkHint.getTextSize() : 32);
				drawable.setBounds(0, 0, size, size);
				return drawable;
			} catch (Exception ex) {
				return null;
			}
		}
	};

	@Override
	protected int getLayout() {
		return R.layout.activity_bookmarked;
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		try {
			mBookmarkedRecycler = (RecyclerView) findViewById(R.id.bookmarked_recyclerView);
			mBookmarkNoneAvailable = (TextView) findViewById(R.id.bookmark_noneAvailable);
			mBookmarkHint = (TextView) findViewById(R.id.bookmark_hint);
			mRadioGroup = (RadioGroup) findViewById(R.id.bookmarked_rg);
			radioButton = (RadioButton) findViewById(R.id.selectbookmarks_rb);
			radioButton2 = (RadioButton) findViewById(R.id.allbookmarks_rb);
			if (mBookmarkNoneAvailable != null) {
				mBookmarkNoneAvailable.setText(getNoneAvailableText());
			}
			if (mRadioGroup != null) {
				// Hides the tabs by default; a subclass overrides this to show them.
				setRadioGroupVisibility();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void setupComponents() {
		super.setupComponents();
		try {
			// Must set mBookmarkedAdapter; otherwise the next line throws, and the catch skips the
			// listeners, layout and tabs.
			setupAdapter();

			mBookmarkedAdapter.mArticleClickListener = new Listeners.Listener_SavedClickListener() {
				@Override
				public void clicked(int position) {
					try {
						if (isEditing) {
							// A position missing from mSelected reads as -1 and is added with 0; a
							// present one is removed, so each tap toggles it.
							if (mBookmarkedAdapter.mSelected.get(position, -1) == -1) {
								mBookmarkedAdapter.mSelected.append(position, 0);
							} else {
								mBookmarkedAdapter.mSelected.delete(position);
							}
							if (mCurrentMode != null) {
								// For example "3 " followed by the translated to-delete text.
								mCurrentMode.setSubtitle(mBookmarkedAdapter.mSelected.size() + " " + proApplication.getTranslatedString(R.string.savedContent_toDelete));
							}
							// Redraws only the tapped row so its selection state shows.
							mBookmarkedAdapter.notifyItemChanged(position);
						} else {
							clickedItem(position);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			mBookmarkedAdapter.mArticleLongClickListener = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long press while editing starts nothing, but returning true still consumes
					// it.
					if (!isEditing) {
						startSupportActionMode(mToolbarCallback);
					}
					return true;
				}
			};
			mToolbarCallback = new ActionMode.Callback() {
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					isEditing = true;
					getMenuInflater().inflate(R.menu.base_bookmarked_edit, menu);
					mode.setTitle(getActionTitle());
					mCurrentMode = mode;
					return true;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					// False reports that the menu was not changed.
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					if (item.getItemId() == R.id.action_delete_all) {
						// The mode stays open here; the dialog's OK ends it, while Cancel keeps
						// editing.
						confirmDeleteAll();
						return true;
					} else if (item.getItemId() == R.id.action_delete) {
						deleteSelected();
						// Finishing the mode runs onDestroyActionMode, which leaves editing and
						// clears any selection.
						mode.finish();
						return true;
					}
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
					isEditing = false;
					// Clearing before notifyDataSetChanged redraws every row unselected.
					if (mBookmarkedAdapter.mSelected != null) {
						mBookmarkedAdapter.mSelected.clear();
					}
					mBookmarkedAdapter.notifyDataSetChanged();
					mCurrentMode = null;
				}
			};

			// Phones get a single column; otherwise a grid of 3 columns in landscape and 2 in
			// portrait.
			mBookmarkedRecycler.setLayoutManager(proApplication.isPhone ? new LinearLayoutManager(this)
					: new GridLayoutManager(this, getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2));
			mBookmarkedRecycler.setAdapter(mBookmarkedAdapter);

			// The first tab is checked only when the group shows, and before the change listener
			// is attached, so this setChecked does not sort twice.
			if (radioButton != null && mRadioGroup != null && mRadioGroup.getVisibility() == View.VISIBLE) {
				radioButton.setChecked(true);
				mCurrentTab = radioButton.getId();
			}
			sortAdapterContents();
			if (mRadioGroup != null) {
				mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						try {
							mCurrentTab = checkedId;
							sortAdapterContents();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
			// Runs after sorting, so the empty text matches the list actually shown.
			checkBookmarkNumbers();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void applyTheme() {
		super.applyTheme();
		try {
			applyTabColours();
			if (mBookmarkNoneAvailable != null) {
				mBookmarkNoneAvailable.setTextColor(proApplication.mStyleHandler.getAppFontColour());
				proApplication.mStyleHandler.applyAppFont(mBookmarkNoneAvailable);
			}
			if (mBookmarkHint != null) {
				mBookmarkHint.setTextColor(proApplication.mStyleHandler.getAppFontColour());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** The two tabs in the header colours, the checked one darker. */
	protected void applyTabColours() {
		try {
			int background = proApplication.mStyleHandler.getHeaderBackgroundColour();
			// The checked tab takes the darker header background and a darker text colour; the
			// unchecked one keeps the plain colours.
			int checkedBackground = proApplication.mStyleHandler.getDarkerColour(background);
			int checkedText = proApplication.mStyleHandler.getDarkerColour(mNavTint);
			if (radioButton != null) {
				proApplication.mStyleHandler.applyTabColour(radioButton, checkedBackground, background, checkedText, mNavTint);
			}
			if (radioButton2 != null) {
				proApplication.mStyleHandler.applyTabColour(radioButton2, checkedBackground, background, checkedText, mNavTint);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void deleteSelected() {
		try {
			// Items are collected before any removal because removing by index would shift
			// positions: with [A, B, C, D] and positions 1 and 3 selected, removing index 1 leaves
			// index 3 out of range.
			ArrayList<Object> toRemove = new ArrayList<Object>();
			for (int i = 0; i < mBookmarkedAdapter.mSelected.size(); i++) {
				toRemove.add(mBookmarkedAdapter.mSavedContent.get(mBookmarkedAdapter.mSelected.keyAt(i)));
			}
			for (Object item : toRemove) {
				// Removal is by object, so the first equal element in the list goes.
				mBookmarkedAdapter.mSavedContent.remove(item);
				extraDeletion(item);
				trackDeletion(item);
			}
			// Positions no longer match the shortened list, so the selection is cleared.
			mBookmarkedAdapter.mSelected.clear();
			mBookmarkedAdapter.notifyDataSetChanged();
			// Saving follows the list update, so subclasses store the list without the deleted
			// items.
			saveChanges();
			checkBookmarkNumbers();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void confirmDeleteAll() {
		new AlertDialog.Builder(this)
				.setMessage(getDeleteAllResource())
				.setPositiveButton(proApplication.getTranslatedString(R.string.str_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteAll();
						if (mCurrentMode != null) {
							mCurrentMode.finish();
						}
					}
				})
				.setNegativeButton(proApplication.getTranslatedString(R.string.str_cancel), null)
				.show();
	}

	protected void deleteAll() {
		try {
			// The hooks see each item before the list is emptied.
			for (Object item : mBookmarkedAdapter.mSavedContent) {
				extraDeletion(item);
				trackDeletion(item);
			}
			mBookmarkedAdapter.mSavedContent.clear();
			mBookmarkedAdapter.mSelected.clear();
			mBookmarkedAdapter.notifyDataSetChanged();
			saveChanges();
			checkBookmarkNumbers();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//region hooks

	protected void setupAdapter() {
	}

	protected void sortAdapterContents() {
	}

	protected String getNoneAvailableText() {
		return "";
	}

	/** The list, or the "none available" text when it is empty. */
	protected void checkBookmarkNumbers() {
		try {
			// A missing adapter counts as empty, so the "none available" text shows.
			boolean empty = mBookmarkedAdapter == null || mBookmarkedAdapter.getItemCount() == 0;
			if (mBookmarkNoneAvailable != null) {
				mBookmarkNoneAvailable.setVisibility(empty ? View.VISIBLE : View.GONE);
			}
			if (mBookmarkedRecycler != null) {
				mBookmarkedRecycler.setVisibility(empty ? View.GONE : View.VISIBLE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void setRadioGroupVisibility() {
		mRadioGroup.setVisibility(View.GONE);
	}

	protected void trackDeletion(Object object) {
	}

	protected void extraDeletion(Object object) {
	}

	protected String getActionTitle() {
		return "";
	}

	protected String getDeleteAllResource() {
		return "";
	}

	protected void clickedItem(int position) {
	}

	protected void saveChanges() {
	}

	//endregion
}
