/*
 * Lists either downloaded and downloading editions or individually saved pages, switching on the
 * selected radio tab of the inherited bookmark-list screen. sortAdapterContents posts the matching
 * load onto the recycler's queue and swaps the adapter's list. extraDeletion forwards removals of
 * pages or editions to ReaderManager. A listener created in setupToolbar and removed in onDestroy
 * re-binds the list when ReaderManager reports that saved content changed. A tapped item either
 * goes back to the caller as a result or, when the screen was opened with the "fromMenu" extra,
 * opens the reader on it.
 */
package com.sollario.infinitypro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.RadioButton;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.reader.Adapter_SavedContentPro;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class Activity_ReaderSavedEditionsPro extends Activity_Bookmarked {

    /**
     * Set true when the intent carries a "fromMenu" key, whatever its value; this switches clicks
     * from returning a result to starting the reader.
     */
    protected boolean isFromMain = false;
    /**
     * Limits the saved-editions tracking call to the first onResume of this instance.
     */
    protected boolean firstTime = true;
    protected EditionStub mCurrentStub;
    /**
     * Kept in a field so onDestroy can remove the same instance it added to ReaderManager's list.
     */
    protected Listeners.SavedContentListener mSavedContentListener;

    @Override
    protected String getActionTitle() {
        return proApplication.getTranslatedString(R.string.reader_editSavedContent);
    }

    @Override
    protected String getDeleteAllResource() {
        return proApplication.getTranslatedString(R.string.reader_confirmDeleteAll_body_readerContent);
    }

    @Override
    protected void clickedItem(int position) {
        try {
            if(!isEditing) {
                // An item is a SavedReaderPage on the pages tab or an EditionStub on the editions
                // tab; any other type is ignored.
                Object item = mBookmarkedAdapter.mSavedContent.get(position);
                if(item instanceof SavedReaderPage) {
                    SavedReaderPage savedPage = (SavedReaderPage) item;
                    // When opened from another screen, the page goes back with RESULT_OK and this
                    // screen closes. When opened from the menu, the reader starts on that page and
                    // this screen stays in the back stack.
                    if(!isFromMain) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("editionPage", savedPage);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        Intent intent = new Intent(this, getReaderClass());
                        intent.putExtra("editionPage", savedPage);
                        startActivity(intent);
                    }
                } else if(item instanceof EditionStub) {
                    EditionStub savedEdition = (EditionStub) item;
                    if(!isFromMain) {
                        Intent returnIntent = new Intent();
                        // The cast makes putExtra store the edition through the Parcelable
                        // overload, so it matches the "edition" parcelable that trackPage reads.
                        returnIntent.putExtra("edition", (Parcelable)savedEdition);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        Intent intent = new Intent(this, getReaderClass());
                        intent.putExtra("edition", (Parcelable)savedEdition);
                        startActivity(intent);
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Overridable so a subclass can open its own reader activity.
     */
    protected Class getReaderClass() {
        return Activity_Reader.class;
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        try {
            if((proApplication.mIsContentEdition && proApplication.isPhone)) {
                float scaledDensity = getResources().getDisplayMetrics().density;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupAdapter() {
        try {
            mBookmarkedAdapter = getAdapter();
            // On non-phone devices the card image height comes from a dimension resource; the cast
            // needs getAdapter to return an Adapter_SavedContentPro.
            if(!proApplication.isPhone) {
                ((Adapter_SavedContentPro) mBookmarkedAdapter).mImageheight = getResources().getDimension(R.dimen.card_reader_img_height);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected Adapter_SavedContentPro getAdapter() {
        return new Adapter_SavedContentPro(proApplication, this);
    }

    @Override
    protected void sortAdapterContents() {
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

            // Any tab other than -1 or the editions tab shows saved pages; -1, meaning no tab
            // chosen yet, shows editions.
            if(mCurrentTab != -1 && mCurrentTab != R.id.selectbookmarks_rb) {
                // Posting defers the load to a later pass of the main thread's queue, after this
                // method and the clearing above have finished.
                mBookmarkedRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only the map values are kept, in the map's iteration order; the keys
                            // are dropped.
                            Set<Map.Entry<String, SavedReaderPage>> set = SavedReaderContentIO.loadSavedPages(proApplication).entrySet();

                            ArrayList<SavedReaderPage> mSavedPages = new ArrayList<>();
                            for(Map.Entry<String, SavedReaderPage> entry : set) {
                                mSavedPages.add(entry.getValue());
                            }
                            mSavedPages.trimToSize();

                            mBookmarkedAdapter.mSavedContent = mSavedPages;
                            mBookmarkedAdapter.notifyDataSetChanged();
                            checkBookmarkNumbers();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                mBookmarkedRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The recycler is checked again because the runnable runs later.
                            if(mBookmarkedRecycler != null) {
                                ArrayList<Object> downloadedEditions = ReaderManager.getDownloadedAndDownloadingEditions();
                                mBookmarkedAdapter.mSavedContent = downloadedEditions;
                                mBookmarkedAdapter.notifyDataSetChanged();
                                checkBookmarkNumbers();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setRotationLock() {

    }

    @Override
    protected void checkBookmarkNumbers() {
        try {
            if(!proApplication.isPhone) {
                // As in the bookmarks screen, only non-phone devices toggle between the list and
                // the "none available" text.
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
    protected void saveChanges() {

    }

    @Override
    protected void trackDeletion(Object object) {
    }

    @Override
    protected void extraDeletion(Object item) {
        try {
            // This uses the same tab test as sortAdapterContents, so the deleted item's type
            // matches what the tab shows. Pages are deleted one by one, while deleting an edition
            // also flags on the application that the downloaded editions changed.
            if(mCurrentTab != -1 && mCurrentTab != R.id.selectbookmarks_rb) {
                if (item instanceof SavedReaderPage) {
                    SavedReaderPage savedPage = (SavedReaderPage) item;
                    if (savedPage != null) {
                        ReaderManager.deletePage(savedPage);
                    }
                }
            } else {
                if (item instanceof EditionStub) {
                    EditionStub savedEdition = (EditionStub) item;
                    ReaderManager.deleteEdition(this, savedEdition);
                    proApplication.mDownloadedEditionsModified = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // mCurrentStub was filled by trackPage, so the tracking event carries the edition when
            // one was passed.
            if(proApplication.mTrackingHandler != null && firstTime) {
                proApplication.mTrackingHandler.trackViewSavedEditions(this, mCurrentStub);
                firstTime = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The adapter is blanked and the listener removed before the inherited teardown runs.
            if(mBookmarkedAdapter != null) {
                ((Adapter_SavedContentPro)mBookmarkedAdapter).blankAdapter();
            }
            // ReaderManager keeps its listeners in a static list, and the anonymous listener
            // refers to this activity; leaving it registered would keep the destroyed activity
            // reachable.
            ReaderManager.mSavedContentListeners.remove(mSavedContentListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void setRadioGroupVisibility() {
        try {
            // Always shown here, unlike the bookmarks screen, which hides the tabs for archive
            // editions.
            mRadioGroup.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // The tabs are looked up by id: selectbookmarks_rb is labelled for saved editions and
        // allbookmarks_rb for saved pages.
        try{
            ((RadioButton)findViewById(R.id.selectbookmarks_rb)).setText(proApplication.getTranslatedString(R.string.reader_savedEditions));
            ((RadioButton)findViewById(R.id.allbookmarks_rb)).setText(proApplication.getTranslatedString(R.string.reader_savedPages));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected String getNoneAvailableText() {
        return proApplication.getTranslatedString(R.string.reader_downloads_noneavailable);
    }

    @Override
    protected void setupToolbar() {
        // "fromMenu" is read before the inherited toolbar setup runs.
        try{
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                if(extras.containsKey("fromMenu")) {
                    isFromMain = true;
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        super.setupToolbar();
        try {
            if(mTitle != null) {
                mTitle.setText(proApplication.getTranslatedString(R.string.reader_editions));
            }

            // Each callback only re-binds the current list through notifyDataSetChanged without
            // reloading from storage, and does so only when its tab is showing. The pages callback
            // checks the allbookmarks_rb id exactly, while the editions callback also accepts -1.
            mSavedContentListener = new Listeners.SavedContentListener() {
                @Override
                public void savedPagesChanged() {
                    try {
                        if(mCurrentTab == R.id.allbookmarks_rb) {
                            mBookmarkedAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void savedEditionsChanged() {
                    try {
                        if(mCurrentTab == R.id.selectbookmarks_rb || mCurrentTab == -1) {
                            mBookmarkedAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            ReaderManager.mSavedContentListeners.add(mSavedContentListener);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This override only stores the edition stub; the tracking call itself happens in onResume.
     */
    @Override
    protected void trackPage() {
        try{
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                mCurrentStub = extras.getParcelable("edition");
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
