/*
 * Lists downloaded editions and saved reader pages, restyles the inherited screen with "reader"
 * header colours and adds a settings button that opens a custom dialog menu. showSettingsMenu
 * inflates a menu resource into a PopupMenu only to read its items. generateFakeMenuList then
 * turns each item into a button tagged with that MenuItem, and processMenuClick acts on the tag's
 * item id. A tapped edition or page is returned to the caller or opened in a new reader, depending
 * on the inherited isFromMain, optionally after a login. onActivityResult then runs or drops the
 * application's after-login runner, and applyTheme fills the colours the dialog uses.
 */
package com.sollario.mustachetest.activity.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.PopupMenu;

import com.sollario.infinitypro.activity.Activity_ReaderSavedEditionsPro;
import com.sollario.infinitypro.adapter.reader.Adapter_SavedContentPro;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.Activity_Mixed_Reader;
import com.sollario.mustachetest.adapter.reader.Adapter_Mixed_SavedContentPro;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.widget.TranslatedButton;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.utilities.DeviceUtils;

/**
 * Class extension of
 * {@link Activity_ReaderSavedEditionsPro}.
 * <p>
 * This activity provides the
 * functionality to view local Bookmarks and Downloaded reader pages.
 *
 */
public class Activity_Mixed_ReaderSavedEditionsPro extends Activity_ReaderSavedEditionsPro {
    /**
     * Application singleton used for styling, translation, tracking, login and cache calls.
     */
    protected MustacheApplication mApplication = MustacheApplication.getInstance();
    /**
     * Found in setupViews; it stays null if the layout lacks the view, and then setupComponents
     * and applyTheme skip it.
     */
    protected ImageView mSettingsButton;
    /**
     * Filled in applyTheme and used as the settings dialog's background; until then it is 0, which
     * as an ARGB colour is fully transparent.
     */
    protected int mBackgroundColour;
    /**
     * Font colour from the mixed style handler, applied to the hint and empty-state text in
     * applyTheme.
     */
    protected int mTextcolour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records the page view after the base onCreate has finished.
        trackPage();
    }

    protected void setupColours() {
        super.setupColours();
        // Replaces the base nav tint. The same value later tints the settings icon and colours the
        // dialog menu text.
        mNavTint = mApplication.getMixedStyleHandler().getHeaderForegroundColour("reader");
    }

    protected void setupViews() {
        super.setupViews();

        try {
            // The click listener in setupComponents and the tint in applyTheme only reach this
            // button if this lookup has already run.
            mSettingsButton = (ImageView) findViewById(R.id.savedContent_menu);

            if (mBookmarkHint != null) {
                mBookmarkHint.setVisibility(View.VISIBLE);

                // Fills the "{CONTENT1}" placeholder with the normal-mode hint; images in the HTML
                // are resolved through mImageGetter.
                String hintText = getResources().getString(R.string.savedcontent_hint);
                hintText = hintText.replace("{CONTENT1}", mApplication.getTranslatedString(R.string.savedcontent_hint1));
                mBookmarkHint.setText(Html.fromHtml(hintText, mImageGetter, null));
            }

            if (mBookmarkNoneAvailable != null) {
                mBookmarkNoneAvailable.setText(getNoneAvailableText());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void onActionModeChanges(boolean isActionMode) {
        try {
            if (mBookmarkHint != null) {
                // Reloads the template on every change, since an earlier replace removed the
                // placeholder; hint2 is shown in action mode and hint1 otherwise.
                String hintText = getResources().getString(R.string.savedcontent_hint);
                if (isActionMode) {
                    hintText = hintText.replace("{CONTENT1}", mApplication.getTranslatedString(R.string.savedcontent_hint2));
                } else {
                    hintText = hintText.replace("{CONTENT1}", mApplication.getTranslatedString(R.string.savedcontent_hint1));
                }

                mBookmarkHint.setText(Html.fromHtml(hintText, mImageGetter, null));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setupComponents() {
        super.setupComponents();

        try {
            if (mSettingsButton != null) {
                // No listener is attached when the layout has no settings button.
                mSettingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            showSettingsMenu(v);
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

    protected int getLayout() {
        return R.layout.activity_mixed_bookmarked;
    }

    protected void showSettingsMenu(View settingsButton) {
        try {
            // The PopupMenu is never shown; it only supplies a MenuInflater and a Menu to read the
            // items from.
            PopupMenu popup = new PopupMenu(this, settingsButton);
            //Inflate the menu from xml
            MenuInflater menuInflator = popup.getMenuInflater();
            menuInflator.inflate(R.menu.activity_savededitions, popup.getMenu());

            int itemCount = popup.getMenu().size();

            // An empty menu opens no dialog at all.
            if (itemCount > 0) {
                final Dialog dialog = new Dialog(this);
                // Must come before setContentView, because window features can't be requested once
                // content is set.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Window dialogWindow = dialog.getWindow();
                // Anchors the dialog at the top-right corner of the screen.
                dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                //Define ScrollView here so that we can add any number of items. Once the screen height is reached items will scroll.
                ScrollView mainHolder = new ScrollView(this);
                mainHolder.setLayoutParams(params);
                mainHolder.setBackgroundColor(mBackgroundColour);

                //Childlayout here to add any item holders to.
                LinearLayout childHolder = new LinearLayout(this);
                childHolder.setLayoutParams(params);
                childHolder.setOrientation(LinearLayout.VERTICAL);

                // The ScrollView lets any number of rows scroll once the list is taller than the
                // screen; the rows are added to childHolder before show.
                dialog.setContentView(mainHolder);

                View.OnClickListener menuClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // processMenuClick catches its own exceptions, so the dialog is
                            // dismissed even when the chosen action fails.
                            processMenuClick(v);
                            dialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };

                // Menu text uses mNavTint, the header foreground colour, so it contrasts with the
                // header-coloured background.
                generateFakeMenuList(mNavTint, menuClickListener, childHolder, itemCount, popup.getMenu());

                mainHolder.addView(childHolder);
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void processMenuClick(View clickedView) {
        try {
            // The tag is the MenuItem set in generateFakeMenuList; views with any other tag do
            // nothing.
            Object scopedObject = clickedView.getTag();

            if (scopedObject instanceof MenuItem) {
                MenuItem selectedItem = (MenuItem) scopedObject;

                int resourceId = selectedItem.getItemId();

                // Clear cache runs directly. Clear editions opens the settings flow with a menu
                // item whose action is "forceClear".
                if (resourceId == R.id.action_clearAppCache) {
                    mApplication.mCacheHelper.clearCache(this);
                } else if (resourceId == R.id.action_clearEditions) {
                    AppConfig_MenuItem menuItem = new AppConfig_MenuItem();
                    menuItem.action = "forceClear";

                    mApplication.showSettings(this, null, menuItem);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void generateFakeMenuList(int textColour, View.OnClickListener touchListener, ViewGroup holderView, int itemCount, Menu menu) {
        try {
            // Rows are 50 density-independent pixels high; for example, a scale of 2.0 gives 100
            // px and a scale of 1.5 gives 75 px.
            int rowHeight = Math.round(DeviceUtils.getScreenDensityScale(this) * 50.0F);
            Typeface imageFont = proApplication.mStyleHandler.mAppTypeface;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);

            for (int t = 0; t < itemCount; t++) {
                MenuItem item = menu.getItem(t);

                TranslatedButton nextItem = new TranslatedButton(this, null,
                        android.R.attr.borderlessButtonStyle);
                // Removing the transformation shows each title exactly as translated instead of in
                // the button style's default case.
                nextItem.setTransformationMethod(null);
                nextItem.setLayoutParams(params);
                nextItem.setGravity(Gravity.CENTER_VERTICAL);
                nextItem.setPadding(mApplication.fullMargin, mApplication.halfMargin, mApplication.fullMargin, mApplication.halfMargin);
                // Translates the menu title by its text, not by a resource id.
                nextItem.setText(mApplication.getTranslatedString(item.getTitle().toString()));
                nextItem.setOnClickListener(touchListener);
                // Tagging each button with its MenuItem lets one shared listener tell the rows
                // apart.
                nextItem.setTag(item);
                nextItem.setTypeface(imageFont);
                nextItem.setTextColor(textColour);

                holderView.addView(nextItem);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void checkBookmarkNumbers() {
        try {
            // A null or empty list shows the empty-state text, hides the list and logs a
            // no-content event labelled "Downloads".
            if (mBookmarkedAdapter.mSavedContent != null && mBookmarkedAdapter.mSavedContent.size() > 0) {
                mBookmarkNoneAvailable.setVisibility(View.GONE);
                mBookmarkedRecycler.setVisibility(View.VISIBLE);
            } else {
                mBookmarkNoneAvailable.setVisibility(View.VISIBLE);
                mBookmarkedRecycler.setVisibility(View.GONE);

                if (mApplication.mTrackingHelper != null) {
                    mApplication.mTrackingHelper.trackNoContent(this, "Downloads", mCurrentStub, "");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected Adapter_SavedContentPro getAdapter() {
        Adapter_Mixed_SavedContentPro adapter = new Adapter_Mixed_SavedContentPro(proApplication, this);

        try {
            // If the style lookup throws, the adapter is still returned with its default tint.
            adapter.mTintColour = proApplication.mStyleHandler.getAppFontColour();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return adapter;
    }

    protected Class getReaderClass() {
        return Activity_Mixed_Reader.class;
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        try {
            // Stored in fields so the settings dialog, built later, can use these colours.
            mBackgroundColour = mApplication.getMixedStyleHandler().getHeaderBackgroundColour("reader");
            mTextcolour = mApplication.getMixedStyleHandler().getAppFontColour();

            if (mBookmarkNoneAvailable != null) {
                // The later assignment below replaces this colour with mTextcolour, so the mixed
                // handler's font colour is what shows.
                mBookmarkNoneAvailable.setTextColor(proApplication.mStyleHandler.getAppFontColour());
            }

            if (mSettingsButton != null) {
                // SRC_ATOP recolours the icon's opaque pixels with the nav tint and keeps its
                // transparency.
                mSettingsButton.setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);
            }

            if (mBookmarkHint != null) {
                mBookmarkHint.setTextColor(mTextcolour);
            }

            if (mBookmarkNoneAvailable != null) {
                mBookmarkNoneAvailable.setTextColor(mTextcolour);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void clickedItem(final int position) {
        try {
            // Taps do nothing in edit mode. An index past the list's end throws and is caught
            // below.
            if (!isEditing) {
                Object savedItem = mBookmarkedAdapter.mSavedContent.get(position);

                if (savedItem instanceof SavedReaderPage) {
                    final SavedReaderPage savedReaderPage = (SavedReaderPage) savedItem;

                    // Unlike the bookmarks screen, the stub is always rebuilt from the page's own
                    // fields, without asking ReaderManager.
                    final EditionStub editionStub = new EditionStub();
                    editionStub.mName = savedReaderPage.editionName;
                    editionStub.mEditionGuid = savedReaderPage.editionGuid;
                    editionStub.mPubGuid = savedReaderPage.publicationGuid;
                    editionStub.mPubName = savedReaderPage.publicationName;

                    if (mApplication.mReaderSavedRequiresLogin) {
                        mApplication.loadEdition(this, editionStub, new Listeners.Listener_SearchLoginComplete() {
                            @Override
                            public void complete() {
                                try {
                                    // The item is read again by position once login completes. If
                                    // that position no longer holds a page, nothing opens; if it
                                    // holds a different page, that page opens with the stub
                                    // captured here.
                                    Object secondSavedItem = mBookmarkedAdapter.mSavedContent.get(position);

                                    if (secondSavedItem instanceof SavedReaderPage && editionStub instanceof EditionStub) {
                                        SavedReaderPage savedReaderPage = (SavedReaderPage) secondSavedItem;
                                        loadSavedPage(savedReaderPage, editionStub);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 0);
                    } else {
                        loadSavedPage(savedReaderPage, editionStub);
                    }
                } else if (savedItem instanceof EditionStub) {
                    final EditionStub stub = (EditionStub) savedItem;

                    if (mApplication.mReaderSavedRequiresLogin) {
                        mApplication.loadEdition(this, stub, new Listeners.Listener_SearchLoginComplete() {
                            @Override
                            public void complete() {
                                try {
                                    loadSavedEdition(stub);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 0);
                    } else {
                        loadSavedEdition(stub);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loadSavedEdition(EditionStub stub) {
        try {
            if (mApplication.mTrackingHelper != null) {
                mApplication.mTrackingHelper.trackEditionDownloadOpened(this, stub, null);
            }

            // isFromMain is inherited. As a picker, only the edition goes back as the result and
            // the activity finishes; otherwise a reader from getReaderClass starts on top of this
            // screen.
            if (!isFromMain) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("edition", (Parcelable) stub);

                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            } else {
                Intent intent = new Intent(this, getReaderClass());
                intent.putExtra("edition", (Parcelable) stub);
                startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loadSavedPage(SavedReaderPage savedReaderPage, EditionStub edition) {
        try {
            if (mApplication.mTrackingHelper != null) {
                // Page opens are logged with the same download-opened event as edition opens, with
                // the page passed in place of null.
                mApplication.mTrackingHelper.trackEditionDownloadOpened(this, edition, savedReaderPage);
            }

            if (!isFromMain) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("editionPage", savedReaderPage);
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

    protected void extraDeletion(Object itemToDelete) {
        try {
            // With no tab chosen (-1) or on the selectbookmarks_rb tab, deletion removes whole
            // editions and marks the downloaded list as modified. On any other tab it removes
            // single pages and logs them against mCurrentStub. An item of the wrong type for the
            // tab is ignored.
            if (mCurrentTab == -1 || mCurrentTab == R.id.selectbookmarks_rb) {
                if (itemToDelete instanceof EditionStub) {
                    EditionStub stub = (EditionStub) itemToDelete;

                    ReaderManager.deleteEdition(this, stub);

                    mApplication.mDownloadedEditionsModified = true;

                    if (mApplication.mTrackingHelper != null) {
                        mApplication.mTrackingHelper.trackEditionDownloadDeleted(this, stub, null);
                    }
                }
            } else {
                if (itemToDelete instanceof SavedReaderPage) {
                    SavedReaderPage savedPage = (SavedReaderPage) itemToDelete;

                    ReaderManager.deletePage(savedPage);

                    if (mApplication.mTrackingHelper != null) {
                        mApplication.mTrackingHelper.trackEditionDownloadDeleted(this, mCurrentStub, savedPage);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected String getNoneAvailableText() {
        // Translated empty-state text for downloads, used by setupViews.
        return mApplication.getTranslatedString(R.string.reader_downloads_noneavailable);
    }

    @Override
    protected String getActionTitle() {
        return mApplication.getTranslatedString(R.string.reader_editSavedContent);
    }

    @Override
    protected String getDeleteAllResource() {
        return mApplication.getTranslatedString(R.string.reader_confirmDeleteAll_body_readerContent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        // 1008: login request
        if (requestCode == 1008) {
            try {
                // On success any pending action saved for after login runs. On any other result it
                // is dropped, so it can't run after a later, unrelated login.
                if (resultCode == Activity.RESULT_OK) {
                    if (mApplication.mAfterLoginRunner != null) {
                        mApplication.mAfterLoginRunner.run();
                    }
                } else {
                    if (mApplication.mAfterLoginRunner != null) {
                        mApplication.mAfterLoginRunner = null;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void applyTabColours() {
        try {

            // Both tabs take the "reader" header tab colours.
            mApplication.getMixedStyleHandler().applyTabColoursForHeader(radioButton, "reader");
            mApplication.getMixedStyleHandler().applyTabColoursForHeader(radioButton2, "reader");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
