/*
 * Shows the locally bookmarked reader pages, restyles the inherited screen with the app's "reader"
 * header colours and opens a tapped page in a reader. setRadioGroupVisibility sets mIsFromMain
 * when the launching intent has a "fromMenu" extra. That flag later picks the first tab's label in
 * setupViews and, in loadSavedPage, whether the page goes back to the caller as an activity result
 * or opens in a new reader activity. A tapped page may pass through a login step first, and most
 * methods catch and print every exception so one failing step doesn't close the screen.
 */
package com.sollario.mustachetest.activity.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.sollario.infinitypro.activity.Activity_ReaderBookmarked;
import com.sollario.infinitypro.adapter.reader.Adapter_ReaderBookmarks;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.Activity_Mixed_Reader;
import com.sollario.mustachetest.adapter.reader.Adapter_Mixed_ReaderBookmarks;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;

/**
 * Class extension of
 * {@link Activity_ReaderBookmarked}.
 * <p>
 * This activity provides the
 * functionality to view local Bookmarked reader pages.
 *
 */
public class Activity_Mixed_ReaderBookmarked extends Activity_ReaderBookmarked {
    /**
     * Application singleton, read once when the activity object is built; all mixed-style and
     * tracking calls below go through it.
     */
    protected MustacheApplication mMustacheApplication = MustacheApplication.getInstance();
    /**
     * Stays false unless the launch extras contain "fromMenu", so by default the screen acts as a
     * picker that returns its result to the caller.
     */
    protected boolean mIsFromMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after the base set-up, so the page view is recorded only once onCreate in the base
        // class has returned.
        trackPage();
    }

    protected void setupColours() {
        super.setupColours();
        // Set after super so it replaces the base tint with the "reader" header foreground colour.
        mNavTint = mMustacheApplication.getMixedStyleHandler().getHeaderForegroundColour("reader");
    }

    protected int getLayout() {
        return R.layout.activity_mixed_bookmarked;
    }

    protected Adapter_ReaderBookmarks getAdapter() {
        Adapter_Mixed_ReaderBookmarks adapter = new Adapter_Mixed_ReaderBookmarks(proApplication, this);

        try {
            // If the style lookup throws, the adapter is still returned, just without this tint.
            adapter.mTintColour = proApplication.mStyleHandler.getAppFontColour();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return adapter;
    }

    protected void setRadioGroupVisibility() {
        try {
            Bundle extras = getIntent().getExtras();

            // Only the key's presence counts, not its value. When it is present the base
            // visibility logic is skipped entirely; otherwise it runs only if the build flag is
            // true.
            if (extras != null && extras.containsKey("fromMenu")) {
                mIsFromMain = true;
            } else if (getResources().getBoolean(R.bool.buildFlag_disableReaderBookmarksSelector)) {
                super.setRadioGroupVisibility();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        try {
            if (mBookmarkHint != null) {
                mBookmarkHint.setVisibility(View.VISIBLE);

                // The template's "{CONTENT1}" placeholder gets the normal-mode hint; mImageGetter
                // supplies any images the HTML refers to.
                String hintText = getResources().getString(R.string.savedcontent_hint);
                hintText = hintText.replace("{CONTENT1}", mMustacheApplication.getTranslatedString(R.string.savedcontent_hint1));
                mBookmarkHint.setText(Html.fromHtml(hintText, mImageGetter, null));
                mBookmarkHint.setTextColor(Color.BLACK);
            }

            if (mBookmarkNoneAvailable != null) {
                mBookmarkNoneAvailable.setText(getNoneAvailableText());
            }

            // This screen hides the menu button even if the shared layout contains it.
            ImageView menuButton = (ImageView) findViewById(R.id.savedContent_menu);

            if(menuButton != null) {
                menuButton.setVisibility(View.GONE);
            }

            // Reads mIsFromMain, so the label follows the "fromMenu" check only if
            // setRadioGroupVisibility has already run.
            if(mIsFromMain) {
                radioButton.setText(proApplication.getTranslatedString(R.string.action_openLatestEdition));
            } else {
                radioButton.setText(proApplication.getTranslatedString(R.string.reader_editionbookmarks));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void applyTabColours() {
        try {

            // Both tabs take their colours from the "reader" header style.
            mMustacheApplication.getMixedStyleHandler().applyTabColoursForHeader(radioButton, "reader");
            mMustacheApplication.getMixedStyleHandler().applyTabColoursForHeader(radioButton2, "reader");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloads the template each time, because the placeholder is gone after an earlier replace; in
     * action mode hint2 is shown, otherwise hint1.
     */
    protected void onActionModeChanges(boolean isActionMode) {
        try {
            if (mBookmarkHint != null) {
                String hintText = getResources().getString(R.string.savedcontent_hint);
                if (isActionMode) {
                    hintText = hintText.replace("{CONTENT1}", mMustacheApplication.getTranslatedString(R.string.savedcontent_hint2));
                } else {
                    hintText = hintText.replace("{CONTENT1}", mMustacheApplication.getTranslatedString(R.string.savedcontent_hint1));
                }

                mBookmarkHint.setText(Html.fromHtml(hintText, mImageGetter, null));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        try {
            // The same font colour goes to both the empty-state text and the hint.
            int fontColour = mMustacheApplication.getMixedStyleHandler().getAppFontColour();

            if (mBookmarkNoneAvailable != null) {
                mBookmarkNoneAvailable.setTextColor(fontColour);
            }

            if (mBookmarkHint != null) {
                mBookmarkHint.setTextColor(fontColour);
            }

            if (mBookmarkNoneAvailable != null) {
                mBookmarkNoneAvailable.setTextColor(fontColour);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void checkBookmarkNumbers() {
        try {
            // A null or empty list shows the "none available" text, hides the list and logs a
            // no-content event labelled "ReaderBookmarks".
            if (mBookmarkedAdapter.mSavedContent != null && mBookmarkedAdapter.mSavedContent.size() > 0) {
                mBookmarkNoneAvailable.setVisibility(View.GONE);
                mBookmarkedRecycler.setVisibility(View.VISIBLE);
            } else {
                mBookmarkNoneAvailable.setVisibility(View.VISIBLE);
                mBookmarkedRecycler.setVisibility(View.GONE);

                if (mMustacheApplication.mTrackingHelper != null) {
                    mMustacheApplication.mTrackingHelper.trackNoContent(this, "ReaderBookmarks", mCurrentStub, "");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void clickedItem(int position) {
        try {
            // Taps are ignored while editing. Outside editing, a position past the list's end
            // throws and is caught below.
            if (!isEditing) {
                Object savedItem = mBookmarkedAdapter.mSavedContent.get(position);

                if (savedItem instanceof SavedReaderPage) {
                    final SavedReaderPage savedReaderPage = (SavedReaderPage) savedItem;

                    // If ReaderManager has no stored edition for this GUID, a stub is rebuilt from
                    // the names and GUIDs saved with the page.
                    EditionStub stub = ReaderManager.findEdition(savedReaderPage.editionGuid);

                    if (stub == null) {
                        stub = new EditionStub();
                        stub.mName = savedReaderPage.editionName;
                        stub.mEditionGuid = savedReaderPage.editionGuid;
                        stub.mPubGuid = savedReaderPage.publicationGuid;
                        stub.mPubName = savedReaderPage.publicationName;
                    }

                    // A final copy is needed so the login callback can capture the stub.
                    final EditionStub finalEditionStub = stub;
                    // When saved content needs a login, the page opens only once the application
                    // reports the login complete; otherwise it opens at once.
                    if (mMustacheApplication.mReaderSavedRequiresLogin) {
                        mMustacheApplication.loadEdition(this, stub, new Listeners.Listener_SearchLoginComplete() {
                            @Override
                            public void complete() {
                                try {
                                    loadSavedPage(savedReaderPage, finalEditionStub);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 0);
                    } else {
                        loadSavedPage(savedReaderPage, stub);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loadSavedPage(SavedReaderPage savedReaderPage, EditionStub edition) {
        try {
            if (mMustacheApplication.mTrackingHelper != null) {
                mMustacheApplication.mTrackingHelper.trackEditionBookmarkOpened(this, edition, savedReaderPage);
            }

            // As a picker, the page and edition go back under "editionPage" and "edition" and the
            // activity finishes. From the menu, a new reader from getReaderClass is started
            // instead and this screen stays on the back stack.
            if (!mIsFromMain) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("editionPage", savedReaderPage);
                // The cast selects the Parcelable overload of putExtra.
                returnIntent.putExtra("edition", (Parcelable) edition);

                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            } else {
                Intent intent = new Intent(this, getReaderClass());
                intent.putExtra("editionPage", savedReaderPage);
                intent.putExtra("edition", (Parcelable) edition);
                startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the edition stub the same way as clickedItem and reports the deleted page by its page
     * number as text, e.g. page 7 becomes "7".
     */
    protected void trackDeletion(Object itemToDelete) {
        try {
            if (itemToDelete instanceof SavedReaderPage) {
                SavedReaderPage savedPage = (SavedReaderPage) itemToDelete;

                EditionStub stub = ReaderManager.findEdition(savedPage.editionGuid);

                if (stub == null) {
                    stub = new EditionStub();
                    stub.mName = savedPage.editionName;
                    stub.mEditionGuid = savedPage.editionGuid;
                    stub.mPubGuid = savedPage.publicationGuid;
                    stub.mPubName = savedPage.publicationName;
                }

                mMustacheApplication.mTrackingHelper.trackReaderBookmarkDeleted(this, stub, Integer.toString(savedPage.pageNumber));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Overridden so both result and launch paths use the mixed reader activity.
     */
    protected Class getReaderClass() {
        return Activity_Mixed_Reader.class;
    }
}
