/*
 * Shows the bookmarked saved-content list in a RecyclerView and lets the user delete entries
 * through a toolbar action mode. onCreate finds the views, builds the adapter over the bookmark
 * handler's own list, wires click, long-click and action-mode callbacks, then picks a layout
 * manager and applies the theme. A long press starts the action mode, which sets isEditing so that
 * taps toggle selection instead of opening an article; leaving the mode clears the selection.
 * Deleting edits the shared list in place, writes it to disk and toggles between the list and the
 * empty-state container.
 */
package com.sollario.mustachetest.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.adapter.Adapter_Basic_SavedContent;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Mixed_Bookmarked;
import com.sollario.mustachetest.component.io.SavedObjectsIO;
import com.sollario.mustachetest.widget.CustomTypefaceSpan;

import java.util.ArrayList;

public class Activity_Mixed_Bookmarked extends Activity_HeaderWithToolbar {
    /**
     * Created once by onLayoutManagerUpdated: a vertical LinearLayoutManager on phones, a
     * GridLayoutManager elsewhere, whose span count is then updated in place.
     */
    protected RecyclerView.LayoutManager mLayoutManager;
    protected ViewGroup mNoneAvailableContainer;
    protected ImageView mNoneAvailableImage;
    protected TextView mBookmarkHint, mBookmarkNoneAvailable, mBookmarkNoneAvailableSuggestion, mToolbarTitle;
    protected RadioGroup mRadioGroup;
    protected RadioButton radioButton, radioButton2;
    protected RecyclerView mBookmarkedRecycler;
    /**
     * Holds the list being shown in mSavedContent and the selected positions in mSelected, which
     * is keyed by adapter position and read by every selection and deletion path here.
     */
    protected Adapter_Basic_SavedContent mBookmarkedAdapter;
    /**
     * Stays -1 until the radio group reports a checked change, after which it holds the checked
     * button's view id.
     */
    protected int mCurrentTab = -1;

    protected Listeners.Listener_SavedClickListener mArticleClickListener;
    protected View.OnLongClickListener mArticleLongClickListener;
    /**
     * True only between onCreateActionMode and onDestroyActionMode; it decides whether a tap
     * toggles selection or opens the item.
     */
    protected boolean isEditing = false;

    protected ActionMode.Callback mToolbarCallback;
    /**
     * Non-null only while the delete action mode is showing; updateSubtitle and the delete paths
     * call into it.
     */
    protected ActionMode mCurrentMode;

    @Override
    protected int getLayout() {
        return R.layout.activity_mixed_bookmarked;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupViews must run before setupAdapter, because setupAdapter calls
        // checkBookmarkNumbers, which sets the visibility of the views found there.
        try {
            setupViews();
            setupAdapter();

            mArticleClickListener = new Listeners.Listener_SavedClickListener() {
                @Override
                public void clicked(int position) {
                    try {
                        // In edit mode a tap flips the row's selection: a lookup that returns the
                        // -1 default means the row is not selected, so it is added with value 0;
                        // otherwise it is removed.
                        if (isEditing) {
                            if (mBookmarkedAdapter.mSelected.get(position, -1) == -1) {
                                mBookmarkedAdapter.mSelected.append(position, 0);
                            } else {
                                mBookmarkedAdapter.mSelected.delete(position);
                            }
                            // The subtitle is the selected count followed by a translated label,
                            // for example "3 " plus the label after three taps; updateSubtitle
                            // then re-sets the same text wrapped in the app typeface.
                            mCurrentMode.setSubtitle(Integer.toString(mBookmarkedAdapter.mSelected.size()) + " " + mApplication.getTranslatedString(R.string.savedContent_toDelete));
                            updateSubtitle();
                            // Only the tapped row is rebound, so the adapter can redraw its
                            // selected state.
                            mBookmarkedAdapter.notifyItemChanged(position);
                        } else {
                            clickedItem(position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            mArticleLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        // A long press while already editing does nothing. Returning false reports
                        // the long click as unconsumed.
                        if (!isEditing) {
                            // mToolbarCallback is assigned further down in onCreate. The listener
                            // reads the field when the press happens, so by then it is set.
                            mToolbar.startActionMode(mToolbarCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            };

            mToolbarCallback = new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    try {
                        // Set first, so taps arriving once the mode is up are treated as selection
                        // toggles.
                        isEditing = true;

                        MenuInflater inflater = getMenuInflater();
                        inflater.inflate(R.menu.toolbar_cab_saved, menu);
                        mode.setTitle(getActionTitle());

                        // The plain title is read back and wrapped in a span that covers its full
                        // length, so the whole title is drawn in the app typeface.
                        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", mApplication.mStyleHandler.mAppTypeface);
                        SpannableString titleSpan = new SpannableString(mode.getTitle());
                        titleSpan.setSpan(typefaceSpan, 0, titleSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        mode.setTitle(titleSpan);
                        // Stored before updateSubtitle, which reads mCurrentMode.
                        mCurrentMode = mode;
                        updateSubtitle();
                        onActionModeChanges(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false tells the framework the menu was not changed on this prepare
                    // pass.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    try {
                        int itemId = item.getItemId();
                        switch (itemId) {
                            case R.id.action_delete_all: {
                                // Delete-all only opens a confirmation dialog. The mode stays open
                                // until the user confirms, and the dialog's positive button
                                // finishes it.
                                confirmDeleteAll();
                                return true;
                            }
                            case R.id.action_delete: {
                                // deleteSelected may already have finished the mode when the list
                                // became empty; finish is still called here to leave edit mode in
                                // every case.
                                deleteSelected();
                                mode.finish();
                                return true;
                            }
                            default: {
                                return false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    try {
                        isEditing = false;
                        // Drains the selection one entry at a time, always taking index 0 and
                        // notifying that position, so each previously selected row is redrawn as
                        // unselected.
                        while (mBookmarkedAdapter.mSelected.size() > 0) {
                            int positionToRemove = mBookmarkedAdapter.mSelected.keyAt(0);

                            mBookmarkedAdapter.mSelected.removeAt(0);
                            mBookmarkedAdapter.notifyItemChanged(positionToRemove);
                        }
                        mCurrentMode = null;
                        onActionModeChanges(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // The adapter receives these listeners only after all three callbacks exist, so the
            // long-click path can reach mToolbarCallback.
            mBookmarkedAdapter.mArticleClickListener = mArticleClickListener;
            mBookmarkedAdapter.mArticleLongClickListener = mArticleLongClickListener;

            // Called with the current configuration before setLayoutManager, so mLayoutManager is
            // already built when the recycler gets it.
            onLayoutManagerUpdated(getResources().getConfiguration());

            mBookmarkedRecycler.setLayoutManager(mLayoutManager);
            mBookmarkedRecycler.setAdapter(mBookmarkedAdapter);

            applyTheme();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the hint from a template whose {CONTENT1} placeholder is filled with the edit-mode
     * text when isOn is true and with the normal text otherwise; the result is parsed as HTML.
     */
    protected void onActionModeChanges(boolean isOn) {
        try {
            if (mBookmarkHint != null) {
                String hintText = getResources().getString(R.string.savedcontent_hint);
                if (isOn) {
                    hintText = hintText.replace("{CONTENT1}", mApplication.getTranslatedString(R.string.savedcontent_hint2));
                } else {
                    hintText = hintText.replace("{CONTENT1}", mApplication.getTranslatedString(R.string.savedcontent_hint1));
                }

                mBookmarkHint.setText(Html.fromHtml(hintText));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Phones keep one vertical list. Other devices get a grid of 2 columns, or 3 when the device
     * counts as an extra-large tablet held in landscape. For example, an extra-large tablet turned
     * to portrait goes from 3 spans to 2. When the manager already exists, only its span count
     * changes.
     */
    protected void onLayoutManagerUpdated(Configuration configuration) {
        try {
            if (mApplication.isPhone) {
                if (mLayoutManager == null) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    layoutManager.setOrientation(RecyclerView.VERTICAL);

                    mLayoutManager = layoutManager;
                } else {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mLayoutManager;
                }
            } else {
                boolean isXLargeTab = mApplication.isXLargeTab;
                int columns = 2;
                if (isXLargeTab && (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                    columns = 3;
                }

                if (mLayoutManager == null) {
                    mLayoutManager = new GridLayoutManager(this, columns);
                } else {
                    ((GridLayoutManager) mLayoutManager).setSpanCount(columns);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-applies the app typeface to whatever subtitle the action mode holds. An empty or missing
     * subtitle is left as it is.
     */
    protected void updateSubtitle() {
        try {
            CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", mApplication.mStyleHandler.mAppTypeface);
            CharSequence subtitleCs = mCurrentMode.getSubtitle();
            if (!TextUtils.isEmpty(subtitleCs)) {
                SpannableString subtitleSpan = new SpannableString(subtitleCs);
                subtitleSpan.setSpan(typefaceSpan, 0, subtitleSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                mCurrentMode.setSubtitle(subtitleSpan);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getActionTitle() {
        return mApplication.getTranslatedString(R.string.savedContent_delete_articles);
    }

    /**
     * The adapter's mSavedContent is assigned the handler's list reference, so removals made here
     * also change the handler's bookmark list.
     */
    protected void setupAdapter() {
        try {
            mBookmarkedAdapter = new Adapter_Mixed_Bookmarked(mApplication, this);
            mBookmarkedAdapter.mSavedContent = mApplication.mBookmarkHandler.mBookmarked;
            checkBookmarkNumbers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the hint and the list when the handler's bookmark list has at least one entry. A null
     * or empty list shows the empty-state container instead.
     */
    protected void checkBookmarkNumbers() {
        try {
            if (mApplication.mBookmarkHandler.mBookmarked != null && mApplication.mBookmarkHandler.mBookmarked.size() > 0) {
                mBookmarkHint.setVisibility(View.VISIBLE);
                mNoneAvailableContainer.setVisibility(View.GONE);
                mBookmarkedRecycler.setVisibility(View.VISIBLE);
            } else {
                mBookmarkHint.setVisibility(View.GONE);
                mNoneAvailableContainer.setVisibility(View.VISIBLE);
                mBookmarkedRecycler.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the selected rows, lets subclasses react to each removal, clears the selection, ends
     * the mode if nothing is left, saves, and refreshes the empty state.
     */
    protected void deleteSelected() {
        try {
            int selected = mBookmarkedAdapter.mSelected.size();

            if (selected > 0) {
                Object removeObj = null;
                ArrayList<Object> toRemove = new ArrayList<>();
                // Objects are collected before any removal, because removing by position would
                // shift later positions. Entries that are null are skipped.
                for (int pos = 0; pos < selected; pos++) {
                    removeObj = mBookmarkedAdapter.mSavedContent.get(mBookmarkedAdapter.mSelected.keyAt(pos));
                    if (removeObj != null) {
                        toRemove.add(removeObj);
                    }
                }

                if (toRemove.size() > 0) {
                    int removeAt = -1;
                    for (Object toRemoveObj : toRemove) {
                        // The index is looked up again just before each removal, because earlier
                        // removals shift it. Example: with positions 1 and 4 selected in a
                        // six-item list, the first object is removed at 1, then the second is
                        // found at 3 and notified there.
                        removeAt = mBookmarkedAdapter.mSavedContent.indexOf(toRemoveObj);
                        mBookmarkedAdapter.mSavedContent.remove(toRemoveObj);
                        mBookmarkedAdapter.notifyItemRemoved(removeAt);

                        extraDeletion(toRemoveObj);
                        trackDeletion(toRemoveObj);
                    }
                }
                // Cleared here so leftover keys do not point at rows that have since shifted.
                mBookmarkedAdapter.mSelected.clear();

                // When the list is now empty the action mode is closed, which runs
                // onDestroyActionMode and restores the normal hint.
                if (mBookmarkedAdapter.getItemCount() == 0) {
                    mCurrentMode.finish();
                }

                saveChanges();

                checkBookmarkNumbers();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook, called once for each removed object in deleteSelected and deleteAll; subclasses
     * can override it to clean up related data.
     */
    protected void extraDeletion(Object removedObj) {
        
    }

    /**
     * Called for every removed object. Only Article instances reach the inner branch, which
     * currently runs no statements.
     */
    protected void trackDeletion(Object removedObj) {
        try {
            if (removedObj instanceof Article) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a yes/cancel dialog. Only the positive button deletes; cancel just closes the dialog
     * and leaves the action mode open.
     */
    protected void confirmDeleteAll() {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(mApplication.getTranslatedString(R.string.savedContent_confirmDeleteAll_title))
                    .setMessage(mApplication.getTranslatedString(getDeleteAllResource()))
                    .setPositiveButton(mApplication.getTranslatedString(R.string.str_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                deleteAll();
                                mCurrentMode.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(mApplication.getTranslatedString(R.string.str_cancel), null)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void deleteAll() {
        try {
            mBookmarkedAdapter.mSelected.clear();
            // The count is taken before clearing, because notifyItemRangeRemoved needs the number
            // of rows that existed.
            int size = mBookmarkedAdapter.mSavedContent.size();
            // The hooks run for every object before the list is cleared, while the objects are
            // still in the list.
            for (Object obj : mBookmarkedAdapter.mSavedContent) {
                extraDeletion(obj);
                trackDeletion(obj);
            }

            mBookmarkedAdapter.mSavedContent.clear();
            mBookmarkedAdapter.notifyItemRangeRemoved(0, size);
            saveChanges();
            checkBookmarkNumbers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the adapter's current list, which is the handler's list, to a fixed file name through
     * SavedObjectsIO. It runs after each deletion.
     */
    protected void saveChanges() {
        try {
            SavedObjectsIO.saveToFile(this, mBookmarkedAdapter.mSavedContent, "savedArticles.bodge");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the article at the tapped position through the application. The entry is cast to
     * Article, so this base class assumes every entry is an article; the isEditing check repeats
     * the guard in the click listener.
     */
    protected void clickedItem(int position) {
        try {
            if (!isEditing) {
                Article clickedArticle = (Article) mBookmarkedAdapter.mSavedContent.get(position);
                if (clickedArticle != null) {
                    mApplication.loadSavedArticle(this, clickedArticle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every lookup is null-checked, so layouts without the radio group, hint or empty-state views
     * still work. The empty-state texts come from overridable getters.
     */
    protected void setupViews() {
        try {
            mBookmarkedRecycler = (RecyclerView) findViewById(R.id.bookmarked_recyclerView);
            mRadioGroup = (RadioGroup) findViewById(R.id.bookmarked_rg);
            if (mRadioGroup != null) {
                // The base version hides the group. Subclasses can override this and use the tabs.
                setRadioGroupVisibility();

                mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        try {
                            bookmarkedSelectionChanged(checkedId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                radioButton = (RadioButton) findViewById(R.id.selectbookmarks_rb);
                radioButton2 = (RadioButton) findViewById(R.id.allbookmarks_rb);
            }

            mBookmarkHint = (TextView) findViewById(R.id.bookmark_hint);
            if (mBookmarkHint != null) {
                String hintText = getResources().getString(R.string.savedcontent_hint);
                hintText = hintText.replace("{CONTENT1}", mApplication.getTranslatedString(R.string.savedcontent_hint1));

                // Starts with the normal, non-editing hint; onActionModeChanges swaps it while
                // editing.
                mBookmarkHint.setText(Html.fromHtml(hintText));
            }

            mNoneAvailableContainer = (ViewGroup) findViewById(R.id.bookmark_noneAvailableContainer);
            if (mNoneAvailableContainer != null) {
                mBookmarkNoneAvailable = (TextView) findViewById(R.id.bookmark_noneAvailable);
                if (mBookmarkNoneAvailable != null) {
                    mBookmarkNoneAvailable.setText(getNoneAvailableText());
                }

                mBookmarkNoneAvailableSuggestion = (TextView) findViewById(R.id.bookmark_noneAvailableSuggestion);
                if (mBookmarkNoneAvailableSuggestion != null) {
                    mBookmarkNoneAvailableSuggestion.setText(getNoneAvailableSuggestionText());
                }

                mNoneAvailableImage = (ImageView) findViewById(R.id.bookmark_noneAvailableImage);
            }

            // The saved-content menu icon, if present in the layout, is always hidden on this
            // screen.
            ImageView savedContentMenu = (ImageView) findViewById(R.id.savedContent_menu);
            if (savedContentMenu != null) {
                savedContentMenu.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overridable string resource id for the delete-all confirmation body; confirmDeleteAll passes
     * it to getTranslatedString.
     */
    protected int getDeleteAllResource() {
        return R.string.savedContent_confirmDeleteAll_body_articles;
    }

    protected String getNoneAvailableText() {
        return mApplication.getTranslatedString(R.string.savedcontent_noneavailable);
    }

    protected String getNoneAvailableSuggestionText() {
        return mApplication.getTranslatedString(R.string.savedcontent_noneavailableSuggestion);
    }

    protected void setRadioGroupVisibility() {
        try {
            mRadioGroup.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the tab, lets subclasses reorder the list, then sets the same adapter again so the
     * recycler rebinds every row.
     */
    protected void bookmarkedSelectionChanged(int checkedId) {
        try {
            mCurrentTab = checkedId;
            sortAdapterContents();
            mBookmarkedRecycler.setAdapter(mBookmarkedAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook; subclasses can reorder mSavedContent for the tab in mCurrentTab before the
     * adapter is set again.
     */
    protected void sortAdapterContents() {
        
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Only grids depend on orientation. The linear phone layout needs no change on
            // rotation.
            if (mLayoutManager instanceof GridLayoutManager) {
                onLayoutManagerUpdated(newConfig);
                // Full rebind so rows are laid out again for the new span count.
                mBookmarkedAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();

        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // The title is set on the action bar and also on the toolbar_title view when the
                // toolbar has one, so either layout shows the translated heading.
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setTitle(mApplication.getTranslatedString(R.string.drawer_bookmarked));
            }

            if (mAppBarLayout != null) {
                mAppBarLayout.setVisibility(View.VISIBLE);
            }

            if (mToolbar != null) {
                mToolbar.setVisibility(View.VISIBLE);

                mToolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
                if(mToolbarTitle != null) {
                    mToolbarTitle.setText(mApplication.getTranslatedString(R.string.drawer_bookmarked));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        // Read outside the try block, so a failure here is not caught by this method's handler.
        int grey = getResources().getColor(R.color.FeedAppDefaultGrey);

        try {
            if (mRadioGroup != null) {
                if (radioButton != null) {
                    radioButton.setTypeface(mApplication.mStyleHandler.mAppTypeface);
                }
                if (radioButton2 != null) {
                    radioButton2.setTypeface(mApplication.mStyleHandler.mAppTypeface);
                }

                // The tab colours come from the "Default" header background, a darker shade of it
                // for the highlight, and the nav tint together with its darker shade.
                int headerBackColour = mApplication.getMixedStyleHandler().getHeaderBackgroundColour("Default");
                int headerHighlightBackColour = mApplication.mStyleHandler.getDarkerColour(headerBackColour);
                int darkerNav = mApplication.mStyleHandler.getDarkerColour(mNavTint);

                if (radioButton != null) {
                    mApplication.mStyleHandler.applyTabColour(radioButton, headerHighlightBackColour, headerBackColour, darkerNav, mNavTint);
                }
                if (radioButton2 != null) {
                    mApplication.mStyleHandler.applyTabColour(radioButton2, headerHighlightBackColour, headerBackColour, darkerNav, mNavTint);
                }
            }

            if (mBookmarkHint != null) {
                mBookmarkHint.setTextColor(mApplication.getMixedStyleHandler().getAppFontColour());
                mBookmarkHint.setTypeface(mApplication.mStyleHandler.mAppTypeface);
            }

            if (mBookmarkNoneAvailable != null) {
                mBookmarkNoneAvailable.setTextColor(grey);
                mBookmarkNoneAvailable.setTypeface(mApplication.mStyleHandler.mAppTypeface, Typeface.BOLD);
            }

            if (mBookmarkNoneAvailableSuggestion != null) {
                mBookmarkNoneAvailableSuggestion.setTextColor(grey);
            }

            // SRC_ATOP tints the empty-state image's visible pixels with the same grey used for
            // the empty-state texts.
            if (mNoneAvailableImage != null) {
                mNoneAvailableImage.setColorFilter(grey, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set to false after the first tracked resume, so tracking fires at most once per activity
     * instance.
     */
    protected boolean firstTime = true;

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Tracking happens only when the application uses tracking; later resumes of the same
            // instance skip it.
            if (mApplication.mUsesTracking && firstTime) {
                mApplication.mTrackingHelper.trackBookmarkArticle(this);
                firstTime = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
