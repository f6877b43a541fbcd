/*
 * Shows the reader's page bookmarks in the inherited bookmark-list screen. Depending on the
 * selected radio tab, it lists either only the bookmarks of the edition passed in the intent or
 * every stored bookmark. setupToolbar reads the edition guid from the intent extras.
 * sortAdapterContents then reloads the bookmarks through SavedContentIO, filters them by that guid
 * and hands the list to the adapter. saveChanges merges the adapter's remaining entries with the
 * other editions' bookmarks before writing the file back. Tapping a bookmark outside edit mode
 * returns it to the caller under "editionPage" and closes the screen.
 */
package com.sollario.infinitypro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.reader.Adapter_ReaderBookmarks;
import com.sollario.infinitypro.component.io.SavedContentIO;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;

import java.util.ArrayList;

public class Activity_ReaderBookmarked extends Activity_Bookmarked {

    /**
     * Filled from the "eGuid" and "PUBLICATIONGUID" extras in setupToolbar; mEditionGuid decides
     * which stored bookmarks count as the current edition's, so it must be set before
     * sortAdapterContents or saveChanges filter by it.
     */
    protected String mEditionGuid, mPublicationGuid;
    /**
     * Edition passed as the "edition" extra; here it is only handed to the tracking call.
     */
    protected EditionStub mCurrentStub;

    @Override
    protected void trackPage() {
        // The stub is read before tracking so the view event carries the edition; with no extras
        // it stays null and null is tracked.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mCurrentStub = extras.getParcelable("edition");
            }

            if(proApplication.mTrackingHandler != null) {
                proApplication.mTrackingHandler.trackViewReaderBookmarks(this, mCurrentStub);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        try {
            if(mTitle != null) {
                mTitle.setText(proApplication.getTranslatedString(R.string.reader_bookmarks));
            }
            Bundle extras = getIntent().getExtras();
            // Each guid is read only when its key is present, so a missing key leaves the field at
            // its previous value, initially null.
            if (extras != null) {
                if(extras.containsKey("PUBLICATIONGUID")) {
                    mPublicationGuid = extras.getString("PUBLICATIONGUID");
                }
                if(extras.containsKey("eGuid")) {
                    mEditionGuid = extras.getString("eGuid");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        try {
            // The first tab shows this edition's bookmarks and the second shows all bookmarks,
            // matching the two branches in sortAdapterContents.
            radioButton.setText(proApplication.getTranslatedString(R.string.reader_editionbookmarks));
            radioButton2.setText(proApplication.getTranslatedString(R.string.reader_allbookmarks));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupAdapter() {
        try {
            // The adapter comes from the getAdapter hook; its contents are filled later by
            // sortAdapterContents.
            mBookmarkedAdapter = getAdapter();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Overridable factory so a subclass can supply its own bookmarks adapter.
     */
    protected Adapter_ReaderBookmarks getAdapter() {
        return new Adapter_ReaderBookmarks(proApplication, this);
    }

    @Override
    protected void sortAdapterContents() {
        // The old list and the selection are cleared and any action mode is ended first, so a
        // reload never starts with items still marked for deletion; the subtitle is refreshed to
        // show 0 before the mode closes.
        try {
            if(mBookmarkedAdapter.mSavedContent != null) {
                mBookmarkedAdapter.mSavedContent.clear();
            }
            if(mBookmarkedAdapter.mSelected != null) {
                mBookmarkedAdapter.mSelected.clear();
                if(mCurrentMode != null) {
                    mCurrentMode.setSubtitle(Integer.toString(mBookmarkedAdapter.mSelected.size()) + " " + proApplication.getTranslatedString(R.string.savedContent_toDelete));
                }
            }
            if(mCurrentMode != null) {
                mCurrentMode.finish();
            }

            // A tab of -1 means none chosen yet and is treated like the edition tab; any other tab
            // id shows every bookmark unfiltered.
            if(mCurrentTab == -1 || mCurrentTab == R.id.selectbookmarks_rb) {
                ArrayList<SavedReaderPage> savedContent = SavedContentIO.loadReaderBookmarks(this);

                ArrayList<SavedReaderPage> mFinalContentAdapter = new ArrayList<SavedReaderPage>();
                if (savedContent != null && savedContent.size() > 0) {
                    for (SavedReaderPage page : savedContent) {
                        // The guid match ignores case, so a stored "ABC" matches edition "abc";
                        // bookmarks with a null editionGuid never match and are left out.
                        if (mEditionGuid.equalsIgnoreCase(page.editionGuid)) {
                            mFinalContentAdapter.add(page);
                        }
                    }
                }
                mBookmarkedAdapter.mSavedContent = mFinalContentAdapter;
                mBookmarkedAdapter.notifyDataSetChanged();
                checkBookmarkNumbers();
            } else {
                mBookmarkedAdapter.mSavedContent = SavedContentIO.loadReaderBookmarks(this);
                mBookmarkedAdapter.notifyDataSetChanged();
                checkBookmarkNumbers();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setRotationLock() {

    }

    @Override
    protected String getNoneAvailableText() {
        return proApplication.getTranslatedString(R.string.reader_bookmark_noneavailable);
    }

    @Override
    protected void checkBookmarkNumbers() {
        try {
            // On phones nothing is toggled here; on other devices the "none available" text
            // replaces the list whenever the adapter list is null or empty.
            if(!proApplication.isPhone) {
                if (mBookmarkedAdapter.mSavedContent != null && mBookmarkedAdapter.mSavedContent.size() > 0) {
                    mBookmarkNoneAvailable.setVisibility(View.GONE);
                    mBookmarkedRecycler.setVisibility(View.VISIBLE);
                } else {
                    mBookmarkNoneAvailable.setVisibility(View.VISIBLE);
                    mBookmarkedRecycler.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setRadioGroupVisibility() {
        try {
            // Archive editions hide the tab switch, leaving whichever tab is current.
            if(proApplication.mIsArchiveEdition) {
                mRadioGroup.setVisibility(View.GONE);
            } else {
                mRadioGroup.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    protected void trackDeletion(Object object) {
    }

    @Override
    protected String getActionTitle() {
        return proApplication.getTranslatedString(R.string.savedContent_delete_readerBookmarks);
    }

    @Override
    protected String getDeleteAllResource() {
        return proApplication.getTranslatedString(R.string.savedContent_confirmDeleteAll_body_readerBookmarks);
    }

    @Override
    protected void clickedItem(int position) {
        try {
            if (!isEditing) {
                // position indexes the adapter's current list, which holds SavedReaderPage entries
                // in this screen.
                Object savedItem = mBookmarkedAdapter.mSavedContent.get(position);
                if (savedItem instanceof SavedReaderPage) {
                    SavedReaderPage savedPage = (SavedReaderPage) savedItem;
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("editionPage", savedPage);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void saveChanges() {
        try {
            ArrayList<SavedReaderPage> mFinalContent;
            // The edition tab shows only a filtered subset, so the full file must be reloaded and
            // merged; writing the adapter list alone would erase other editions' bookmarks.
            if(mCurrentTab == -1 || mCurrentTab == R.id.selectbookmarks_rb) {

                mFinalContent = new ArrayList();
                ArrayList<SavedReaderPage> savedContent = SavedContentIO.loadReaderBookmarks(this);
                ArrayList<SavedReaderPage> mChangedContent = mBookmarkedAdapter.mSavedContent;

                // Keep bookmarks of other editions, plus those of this edition still in the adapter
                for (SavedReaderPage tempPage : savedContent) {
                    boolean add = false;
                    // Bookmarks with a null or different edition guid are kept as they are,
                    // because this tab never showed them.
                    if (tempPage.editionGuid == null || !tempPage.editionGuid.equalsIgnoreCase(mEditionGuid)) {
                        add = true;
                    } else {
                        if (mChangedContent.size() > 0) {
                            for (SavedReaderPage tempPage1 : mChangedContent) {
                                // A bookmark of this edition survives only if some adapter entry
                                // has the same pageIdentifier. For example, with stored pages A, B
                                // and C and an adapter holding A and C, A and C are saved and B is
                                // dropped. If the adapter is empty, every bookmark of this edition
                                // is dropped.
                                if (tempPage.pageIdentifier.equals(tempPage1.pageIdentifier)) {
                                    add = true;
                                }
                            }
                        }
                    }
                    if (add) {
                        mFinalContent.add(tempPage);
                    }
                }
            } else {
                // On the all-bookmarks tab the adapter held every bookmark, so its list is written
                // unchanged.
                mFinalContent = mBookmarkedAdapter.mSavedContent;
            }
            // Overwrites the bookmark file with the merged list.
            SavedContentIO.saveToFile(this, mFinalContent, "savedBookmarks.bodge");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
