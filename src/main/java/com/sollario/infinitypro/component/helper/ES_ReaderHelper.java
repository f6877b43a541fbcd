/*
 * Extends the SDK reader helper with this app's reader screens, toolbar menu actions, page
 * bookmarks, edition download prompts and text styling. Each navigation method builds an Intent,
 * usually for the fragment-holder activity with the fragment class name in the "loadThisFragment"
 * extra, starts it for a result and then records the opening through trackOpening. Bookmarking
 * goes from bookmarkPage to isBookmarked, which decides whether the current page or spread is
 * already saved, then to deleteBookmark or saveBookmark, and both end in commitBookmarkChange,
 * which shows a toast and writes the whole list to disk. The application singleton and the
 * content-edition flag are captured in the constructor and read by most methods. The constructor
 * also calls shouldShowHelp, so the help screen opens the first time a reader is ever created.
 */
package com.sollario.infinitypro.component.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.sollario.readersdk.components.ReaderConsts;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.activity.Activity_FragmentHolderPro;
import com.sollario.infinitypro.activity.Activity_HelpScreen_Reader;
import com.sollario.infinitypro.activity.Activity_ReaderBookmarked;
import com.sollario.infinitypro.activity.Activity_ReaderSavedEditionsPro;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.feed.parser.Parser_EditionPageGroup;
import com.sollario.infinitypro.component.io.SavedContentIO;
import com.sollario.infinitypro.fragment.reader.subsections.Fragment_EditionArchivePro;
import com.sollario.infinitypro.fragment.reader.subsections.Fragment_ReaderSections;
import com.sollario.infinitypro.fragment.reader.subsections.Fragment_SearchContainerPro;
import com.sollario.readersdk.components.Listeners.Listener_Reader;
import com.sollario.readersdk.components.Listeners.PageSelectedListener;
import com.sollario.readersdk.components.downloads.parsers.EditionPageGroupParser;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.objects.ZipDownloadStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class ES_ReaderHelper extends ReaderHelper {

    /**
     * Key passed to trackOpening when the sections screen is opened.
     */
    protected static final String OPEN_SECTION = "openSection";

    /**
     * Assigned only after super(...) returns, so any override reached while the base constructor
     * runs sees it as null; the getTranslatedString overrides check for this.
     */
    protected InfinityProApplication mApplication;
    /**
     * Told whether download progress should be visible; callers set it, and checkIsDownloading
     * skips it when null.
     */
    public Listeners.Listener_DisplayProgress mDisplayProgressListener;
    /**
     * Copied once from the application at construction; when true, the archive, search and
     * sections intents also carry "allowCustomBackground".
     */
    protected boolean isContentEdition = false;
    /**
     * Set to true by bookmarkPage when the left page of a landscape spread is already bookmarked.
     */
    protected boolean leftSelected = false;
    /**
     * Set to true by bookmarkPage when the right page of a landscape spread is already bookmarked.
     */
    protected boolean rightSelected = false;
    /**
     * Called from the positive button of the download prompt; when null, that button only closes
     * the dialog.
     */
    public Listeners.Listener_EditionDownloadPrompt mEditionDownloadPromptListener;


    public ES_ReaderHelper(FragmentActivity activity, Listener_Reader listener_reader, ViewGroup viewGroup) {
        super(activity, listener_reader, viewGroup);

        // The singleton and the flag are read here, after super(...), because fields of this class
        // are not set while the base constructor runs.
        mApplication = InfinityProApplication.getInstance();
        isContentEdition = mApplication.mIsContentEdition;

        // Runs last, because it needs mActivity from the base class and mApplication from the
        // lines above.
        shouldShowHelp();
    }

    /**
     * Host activity for the archive, search and sections screens; each intent names the fragment
     * to load in the "loadThisFragment" extra.
     */
    @Override
    protected Class getFragmentHolderClass(){
        return Activity_FragmentHolderPro.class;
    }

    /**
     * Not an override, so subclasses can swap the sections fragment without touching openSections.
     */
    protected Class getSectionsClass() {
        return Fragment_ReaderSections.class;
    }

    @Override
    protected Class getSearchClass(){
        return Fragment_SearchContainerPro.class;
    }

    @Override
    protected Class getArchiveClass() {
        return Fragment_EditionArchivePro.class;
    }

    /**
     * Kept separate from the other intents so a subclass can send only the archive somewhere else.
     */
    protected Intent getArchiveIntent() {
        return new Intent(mActivity, getFragmentHolderClass());
    }

    protected Class getBookmarksClass() {
        return Activity_ReaderBookmarked.class;
    }

    /**
     * Opened directly by openSavedContent, not through the fragment holder.
     */
    protected Class getSavedContentClass() {
        return Activity_ReaderSavedEditionsPro.class;
    }

    protected Class getHelpClass() {
        return Activity_HelpScreen_Reader.class;
    }



    @Override
    public void openEditionArchive(EditionStub stub) {
        try {
            // ARCHIVE_RESULT lets the caller's onActivityResult tell the archive's reply apart
            // from the search, saved-content and sections replies.
            Intent intent = getArchiveIntent();
            intent.putExtra("loadThisFragment", getArchiveClass().getName());
            intent.putExtra("fragmentTitle", getTranslatedString(R.string.reader_archive));
            intent.putExtra("allowRotation", true);
            if(isContentEdition){
                intent.putExtra("allowCustomBackground", true);
            }
            intent.putExtra("PUBLICATIONGUID", stub.mPubGuid);
            intent.putExtra("eGuid", stub.mEditionGuid);
            mActivity.startActivityForResult(intent, ReaderConsts.ReaderRelated.ARCHIVE_RESULT);
            // Tracking runs only after the activity has started; an exception earlier, such as a
            // null stub, skips it and is only printed.
            trackOpening("openArchive");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openPagesBrowser(EditionStub mEdition) {
        try {
            // The edition argument is not read; the reader itself opens its page browser.
            mReader.openPagesBrowser();
            trackOpening("openPagesBrowser");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openEditionSearch(EditionStub stub) {
        //opens edition search
        try {
            Intent intent = new Intent(mActivity, getFragmentHolderClass());
            intent.putExtra("loadThisFragment", getSearchClass().getName());
            intent.putExtra("fragmentTitle", getTranslatedString(R.string.str_search));
            intent.putExtra("allowRotation", true);
            if (isContentEdition) {
                intent.putExtra("allowCustomBackground", true);
            }
            // The stub is passed as Serializable together with an empty query, so the search
            // screen opens with no search running.
            intent.putExtra("edition", (Serializable) stub);
            intent.putExtra("eGuid", stub.mEditionGuid);
            intent.putExtra("query", "");
            mActivity.startActivityForResult(intent, ReaderConsts.ReaderRelated.SEARCH_RESULT);

            trackOpening("openSearch");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void openSavedContent(EditionStub stub) {
        try {
            // Starts the saved-editions activity itself, so none of the fragment-holder extras
            // (title, rotation, background) are added.
            Intent intent = new Intent(mActivity, getSavedContentClass());
            intent.putExtra("edition", (Serializable) stub);
            mActivity.startActivityForResult(intent, ReaderConsts.ReaderRelated.SAVED_RESULT);

            trackOpening("openSavedContent");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openSections(EditionStub edition, boolean fullscreen){
        try {
            Intent intent = new Intent(mActivity, getFragmentHolderClass());
            intent.putExtra("loadThisFragment", getSectionsClass().getName());
            intent.putExtra("fragmentTitle", getTranslatedString(R.string.drawer_sections));
            intent.putExtra("allowRotation", true);
            intent.putExtra("eGuid", edition.mEditionGuid);
            intent.putExtra("PUBLICATIONGUID", edition.mPubGuid);

            //Add dialog settings for tablet
            if(mApplication.isPhone == false && !fullscreen){
                intent.putExtra("isDialog", true);

                //Add width and height extras to sections dialog
                if(DeviceUtils.isXLargeTablet(mApplication)){
                    intent.putExtra("dialogWidth", 550);
                } else {
                    intent.putExtra("dialogWidth", 450);
                    intent.putExtra("dialogHeight", 450);
                }
            }

            if(isContentEdition){
                intent.putExtra("allowCustomBackground", true);
            }

            // The SECTIONS request code identifies the reply from this screen in onActivityResult.
            mActivity.startActivityForResult(intent, ReaderConsts.ReaderRelated.SECTIONS);
            trackOpening(OPEN_SECTION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openHelp() {
        try {
            Intent intent = new Intent(mActivity, getHelpClass());
            // Uses startActivity, not startActivityForResult, because no reply from the help
            // screen is handled.
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void trackOpening(String openMethod){
        // Only delegates to the base class; overriding it gives subclasses a single place to
        // change how screen openings are tracked.
        super.trackOpening(openMethod);
    }

    public void shouldShowHelp(){
        try{
            SharedPreferences pref = mActivity.getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
            // The flag is written with apply(), which saves asynchronously, before openHelp runs.
            // If opening help then fails, the flag is already true and help will not be shown
            // automatically again.
            if(pref.getBoolean("shownReaderHelp", false) == false){
                //ShowHelp the first time
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("shownReaderHelp", true);
                edit.apply();

                openHelp();
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public boolean processMenuClick(IMenuItem menuItem, EditionStub edition) {
        try {
            // Items handled here return true. Any other id, or an exception thrown while handling
            // one, falls through to the base class's processMenuClick.
            int itemId = menuItem.getItemId();
            if (itemId == R.id.action_readersections) {
                openSections(edition, false);
                return true;
            }
            if (itemId == R.id.action_print) {
                mReader.printPage();
                return true;
            }
            if (itemId == R.id.action_bookmark) {
                bookmarkPage(edition);
                return true;
            }
            if (itemId == R.id.action_viewBookmarks) {
                openBookmarks(edition);
                return true;
            }
            if (itemId == R.id.action_showHelp) {
                openHelp();
                return true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return super.processMenuClick(menuItem, edition);
    }

    /**
     * Removes from bookmarks every entry whose name equals the name of an entry in
     * deleteBookmarks; edition guid and page number are not compared here.
     */
    protected void deleteBookmark(EditionStub edition, ArrayList<SavedReaderPage> deleteBookmarks, ArrayList<SavedReaderPage> bookmarks){
        try {

            String toastTxt = "";

            //Build index list of what to remove
            ArrayList<Integer> removeIndexes = new ArrayList<Integer>();
            // The size is read once, which is safe because bookmarks is not changed until all the
            // indexes are collected. Example: names [A, B, C] with deletions [C, A] give indexes
            // [2, 0], sorted to [0, 2]; index 2 is removed first, then 0, which leaves [B].
            final int size = bookmarks.size();
            for(SavedReaderPage toDel : deleteBookmarks) {
                for (int i = 0; i < size; i++) {
                    if (bookmarks.get(i).name.equals(toDel.name)) {
                        removeIndexes.add(i);
                    }
                }
            }

            //Remove Edition
            if(removeIndexes.size() > 0){
                // Indexes are sorted and walked from the end, so higher positions are removed
                // before lower ones and the earlier positions stay valid.
                Collections.sort(removeIndexes);
                for(int i=removeIndexes.size()-1; i >= 0; i--){
                    bookmarks.remove((int)removeIndexes.get(i));
                }
                // The toast text is set only when something was removed. Otherwise it stays empty,
                // so commitBookmarkChange shows no toast but still saves the list.
                toastTxt = mApplication.getTranslatedString(R.string.reader_bookmark_removed);
            }

            //Save changes
            commitBookmarkChange(toastTxt, bookmarks);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds each page in editions that is not already bookmarked, matching edition guid without
     * regard to case plus page number.
     */
    protected void saveBookmark(EditionStub edition, ArrayList<SavedReaderPage> editions, ArrayList<SavedReaderPage> bookmarks){
        try {
            for(SavedReaderPage addedEdition : editions) {
                //Determine if this is a new bookmark to add or not (based on guid and page number)
                boolean isNewBookmark = true;
                for (SavedReaderPage bookMarked : bookmarks) {
                    // Pages added earlier in the loop are already in bookmarks, so a repeated page
                    // within editions is matched and skipped as well.
                    if (bookMarked.editionGuid.equalsIgnoreCase(addedEdition.editionGuid) && bookMarked.pageNumber == addedEdition.pageNumber) {
                        isNewBookmark = false;
                    }
                }

                if (!isNewBookmark) {
                    //Already exists, ignore add
                    continue;
                }

                //Add bookmark to list
                bookmarks.add(addedEdition);

                //Download the page thumbnail
                ReaderManager.downloadPageThumbnail(addedEdition.pageNumber, addedEdition.publicationGuid, addedEdition.editionGuid);
            }

            //Save the edition to disk
            SavedReaderContentIO.saveToFile(mActivity, edition, edition.mEditionGuid);

            //Track the bookmark
            trackBookmarks(edition);

            //Save changes
            commitBookmarkChange(mApplication.getTranslatedString(R.string.reader_bookmark_saved), bookmarks);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void commitBookmarkChange(String toastTxt, ArrayList<SavedReaderPage> bookmarks){
        try {
            //Show Toast
            if(!TextUtils.isEmpty(toastTxt)) {
                // An empty text means nothing was removed, so no toast is shown, but the list is
                // still written below.
                displayToast(toastTxt, false);
            }

            //Update the button state
            setBookmarkedTypeface();

            // Drops the list's spare capacity before the whole list is written to the bookmarks
            // file.
            bookmarks.trimToSize();
            //Save the file to disk
            SavedContentIO.saveToFile(mActivity, bookmarks, "savedBookmarks.bodge");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void bookmarkPage(final EditionStub edition) {
        try {
            // A null list means the bookmarks could not be loaded, and then the click does
            // nothing.
            final ArrayList<SavedReaderPage> bookmarks = SavedContentIO.loadReaderBookmarks(mActivity);
            if (bookmarks != null) {
                final ArrayList<SavedReaderPage> savedReaderPages = getSavedReaderPages(edition);
                // The left/right dialog is used only when the reader is double-paged, the screen
                // is landscape and more than one page is in view; every other case toggles all
                // visible pages together.
                if (mReader.isDoublePaged()  && mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && savedReaderPages.size() > 1) {
                    // Cleared so that each dialog callback saves only the page of the side the
                    // user picked.
                    savedReaderPages.clear();

                    ArrayList<SavedReaderPage> leftBookmarks = isBookmarked(edition, false);
                    String leftButtonLabel = "";
                    // A button label is filled in only for a side that already has a bookmark, and
                    // that side's selected flag is set.
                    if (leftBookmarks != null && leftBookmarks.size() > 0) {
                        leftButtonLabel = mApplication.getTranslatedString(R.string.delete_Left);
                        leftSelected = true;
                    }

                    ArrayList<SavedReaderPage> rightBookmarks = isBookmarked(edition, true);
                    String rightButtonLabel = "";
                    if (rightBookmarks != null && rightBookmarks.size() > 0) {
                        rightButtonLabel = mApplication.getTranslatedString(R.string.delete_Right);
                        rightSelected = true;
                    }

                    showSelectPageDialog(R.string.reader_dialog_selectPageBookmark_Message, new PageSelectedListener() {
                        @Override
                        public void leftPageSelected() {
                            try {
                                // Bookmarks are looked up again at click time rather than reusing
                                // the lists found before the dialog, so the choice reflects what
                                // is on disk at that moment.
                                ArrayList<SavedReaderPage> toDelete = isBookmarked(edition, false);
                                if (toDelete != null) {
                                    deleteBookmark(edition, toDelete, bookmarks);
                                } else {
                                    savedReaderPages.add(getSavedReaderPage(edition, false));
                                    saveBookmark(edition, savedReaderPages, bookmarks);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void rightPageSelected() {
                            try {
                                ArrayList<SavedReaderPage> toDelete = isBookmarked(edition, true);
                                if (toDelete != null) {
                                    deleteBookmark(edition, toDelete, bookmarks);
                                } else {
                                    savedReaderPages.add(getSavedReaderPage(edition, true));
                                    saveBookmark(edition, savedReaderPages, bookmarks);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, leftButtonLabel, rightButtonLabel, mContainer);
                } else {
                    // The single-page isBookmarked returns a list only when every visible page is
                    // bookmarked. With pages 4 and 5 shown and only 4 saved, this goes to
                    // saveBookmark, which adds only page 5; once both are saved, the next click
                    // deletes both.
                    ArrayList<SavedReaderPage> toDelete = isBookmarked(edition);
                    if (toDelete != null) {
                        //Delete
                        deleteBookmark(edition, toDelete, bookmarks);
                    } else {
                        //Save
                        saveBookmark(edition, savedReaderPages, bookmarks);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void trackBookmarks(EditionStub edition){
        try {
            // Tracking is skipped when there is no tracking handler or reader; the page number,
            // page index and sections come from the reader's current state.
            if (mApplication.mTrackingHandler != null && mReader != null) {
                mApplication.mTrackingHandler.trackReaderBookmark(mActivity, edition, mReader.getPageNumber(), mReader.getPageIndex(), mPageSections);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks one side of a spread. It returns the stored entries for that page, or null when no
     * bookmarks are loaded, the page can't be built, nothing matches or an exception occurs. It
     * never returns an empty list, so callers test only for null.
     */
    public ArrayList<SavedReaderPage> isBookmarked(EditionStub edition, boolean isRightPage){
        try{
            //Load Bookmarks
            ArrayList<SavedReaderPage> bookmarkedPages = SavedContentIO.loadReaderBookmarks(mActivity);
            if(bookmarkedPages != null && bookmarkedPages.size() > 0){

                SavedReaderPage savedReaderPage = getSavedReaderPage(edition, isRightPage);
                if(savedReaderPage != null){

                    ArrayList<SavedReaderPage> savedReaderPages = new ArrayList<>();

                    //Determine if this page is bookmarked (Based on guid + page number)
                    for(SavedReaderPage saved : bookmarkedPages){
                        // Matching uses edition guid without regard to case plus page number, the
                        // same rule saveBookmark uses when it skips duplicates.
                        if(saved.editionGuid.equalsIgnoreCase(savedReaderPage.editionGuid) && saved.pageNumber == savedReaderPage.pageNumber){
                            //Match
                            savedReaderPages.add(saved);
                        }
                    }

                    if(savedReaderPages.size() > 0){
                        return savedReaderPages;
                    }
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Checks every page currently visible and returns a result only when all of them are
     * bookmarked. Any partly bookmarked or unbookmarked view gives null.
     */
    public ArrayList<SavedReaderPage> isBookmarked(EditionStub edition){
        try{
            //Load Bookmarks
            ArrayList<SavedReaderPage> bookmarkedPages = SavedContentIO.loadReaderBookmarks(mActivity);
            if(bookmarkedPages != null && bookmarkedPages.size() > 0){

                ArrayList<SavedReaderPage> savedReaderPages = getSavedReaderPages(edition);
                if(savedReaderPages != null && savedReaderPages.size() > 0) {

                    ArrayList<SavedReaderPage> matchingSavedReaderPages = new ArrayList<>();

                    //Determine if either page is bookmarked (Based on guid + page number)
                    for(SavedReaderPage pagedCheck : savedReaderPages) {
                        for (SavedReaderPage saved : bookmarkedPages) {
                            if (saved.editionGuid.equalsIgnoreCase(pagedCheck.editionGuid) && saved.pageNumber == pagedCheck.pageNumber) {
                                //Match
                                matchingSavedReaderPages.add(saved);
                            }
                        }
                    }

                    // Example: visible pages 6 and 7 with only 6 saved gives 1 match against 2
                    // pages, so the method returns null.
                    if (matchingSavedReaderPages.size() == savedReaderPages.size()) {
                        // Determined all pages have been bookmarked
                        return matchingSavedReaderPages;
                    }
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Empty hook; subclasses fill it in to refresh bookmark state for an edition.
     */
    public void updateBookmarked(EditionStub edition){
    }

    /**
     * Empty here; called after every bookmark save or delete so subclasses can restyle the
     * bookmark control.
     */
    protected void setBookmarkedTypeface() {
    }

    @Override
    public void downloadEdition(EditionStub edition) {
        try {
            // Checks run in order: network, then already downloaded, then already downloading.
            // Only when all pass does the reader start the download; each failure shows its own
            // toast.
            if(NetworkUtils.isConnected(mActivity)) {
                if (!ReaderManager.isDownloadedEdition(edition.mEditionGuid)){
                    if (!ReaderManager.isDownloadingEdition(edition.mEditionGuid, edition.mPubGuid)) {

                        mReader.downloadEdition(edition);
                    } else {
                        displayToast(getTranslatedString(R.string.error_alreadyDownloadingEdition), false);
                    }
                } else {
                    displayToast(getTranslatedString(R.string.error_alreadyDownloadedEdition), false);
                }
            } else{
                displayToast(getTranslatedString(R.string.No_Internet_Connection), false);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openBookmarks(EditionStub edition) {
        try {
            Intent intent = new Intent(mActivity, getBookmarksClass());
            intent.putExtra("PUBLICATIONGUID", edition.mPubGuid);
            intent.putExtra("eGuid", edition.mEditionGuid);
            // The edition is passed as Parcelable here, while the search and saved-content intents
            // pass it as Serializable.
            intent.putExtra("edition", (Parcelable) edition);
            mActivity.startActivityForResult(intent, 1987);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getEditionPagesUrl(String eGuid){
        try{
            // An empty guid falls through to the base implementation; otherwise the {EGUID},
            // {APP_ID} and {PLATFORMID} placeholders are filled as the base fills them, e.g.
            // ".../{EGUID}/pages" with "abc" gives ".../abc/pages".
            if(!TextUtils.isEmpty(eGuid)){
                // The platform id is "3" when ReaderManager reports a phone and "1" otherwise. Any
                // exception also falls back to the base URL builder.
                return mApplication.getTranslatedString(R.string.urls_editionPages).replace("{EGUID}", eGuid)
                        .replace("{APP_ID}", ReaderManager.mAppId).replace("{PLATFORMID}", (ReaderManager.mIsPhone ? "3" : "1"));
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return super.getEditionPagesUrl(eGuid);
    }

    @Override
    public EditionPageGroupParser getPageParser(String eGuid, boolean isEncrypted){
        // The parser created here is what gets returned if setting the base URL or guid throws;
        // otherwise the configured parser replaces it. isEncrypted is not read.
        EditionPageGroupParser handler = new Parser_EditionPageGroup();
        try {
            Parser_EditionPageGroup epp = new Parser_EditionPageGroup();
            handler = epp;
            epp.mBaseUrl = mApplication.getTranslatedString(R.string.urls_editionPage);
            epp.mEditionGuid = eGuid;
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return handler;
    }

    @Override
    protected void applyTypeface(TextView textView){
        // The base typeface is applied first, so the app typeface set next is the one that
        // remains.
        super.applyTypeface(textView);
        try{
            textView.setTypeface(mApplication.mStyleHandler.mAppTypeface);
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void applyStyle(TextView textView){
        // The base styling runs first; the app background, font and text colour then override it.
        // The colour selector is built from the inverted tint and the tint.
        super.applyStyle(textView);
        try {
            mApplication.mStyleHandler.applyBackground(textView, true, false);
            mApplication.mStyleHandler.applyAppFont(textView);
            textView.setTextColor(mApplication.mStyleHandler.selectorText(mApplication.mStyleHandler.getInvertedTintColour(), mApplication.mStyleHandler.getTintColour()));
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void promptUserToDownload(){
        try {
            // Posted to the UI thread because the dialog must be built there, and this can be
            // reached from checkIsDownloading.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // The activity may be gone by the time the runnable runs, so the dialog is
                        // built only while it is still set.
                        if(mActivity != null) {

                            String downloadTitle = getReaderDownloadTitle();
                            String downloadText = getReaderDownloadText();
                            String cancelText = getReaderCancelText();

                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle(downloadTitle);
                            // The message text is parsed as HTML, so markup in the translated
                            // string is rendered.
                            builder.setMessage(Html.fromHtml(downloadText));
                            builder.setPositiveButton(getReaderDownloadButton(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                        if(mActivity != null) {
                                            if(mEditionDownloadPromptListener != null) {
                                                // The prompt itself downloads nothing; the listener
                                                // decides what the Download button does.
                                                mEditionDownloadPromptListener.downloadEditionPrompt();
                                            }
                                            dialog.dismiss();
                                        }
                                    } catch(Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                        if(mActivity != null) {
                                            dialog.dismiss();
                                        }
                                    } catch(Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            builder.show();
                        }
                    } catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * These text getters are override points, so subclasses can change the prompt wording without
     * rewriting promptUserToDownload.
     */
    protected String getReaderDownloadTitle(){
        return mApplication.getTranslatedString(R.string.reader_downloadedition);
    }

    protected String getReaderDownloadText(){
        String downloadText = mApplication.getResources().getString(R.string.reader_downloadedition_text);
        // On non-phone devices the resource text is replaced by a fixed English string. Either
        // text is then passed through getTranslatedString(String).
        if (!DeviceUtils.isPhone(mApplication)) {
            downloadText = "tap 'download' to start downloading this edition in the background.  when downloaded, you can access the entire edition whilst offline.  you can access your downloaded editions at any time by opening the menu and selecting 'downloads'.";
        }
        return mApplication.getTranslatedString(downloadText);
    }

    protected String getReaderDownloadButton(){
        return mApplication.getTranslatedString(R.string.Download);
    }

    protected String getReaderCancelText(){
        return mApplication.getTranslatedString(R.string.Cancel);
    }

    @Override
    public void checkIsDownloading(boolean promptDownload){
        try{
            // With no edition loaded, the method does nothing.
            EditionStub edition = mReader.getEdition();
            if(edition != null) {
                String zipUrl = ReaderManager.getEditionZipUrl(edition.mEditionGuid, edition.mPubGuid);
                //Attach download listener to view progress
                if (ReaderManager.mDownloadManager.isDownloading(zipUrl)) {
                    ZipDownloadStub stub = new ZipDownloadStub();
                    stub.mEditionStub = edition;
                    ReaderManager.mDownloadManager.addDownloadListener(zipUrl, stub);
                    ReaderManager.downloadEdition(edition, mEditionDownloadListener);
                    if(mDisplayProgressListener != null){
                        mDisplayProgressListener.onVisibilityChanged(true);
                    }
                } else {
                    // No download is running, so the progress display is hidden before any new
                    // download is considered.
                    if (mDisplayProgressListener != null) {
                        mDisplayProgressListener.onVisibilityChanged(false);
                    }

                    if (promptDownload) {
                        // With progressive download on, it starts without checking whether the
                        // edition is already downloaded. Otherwise the user is prompted only for
                        // an edition that is not downloaded yet.
                        if (useProgressiveDownload) {
                            downloadProgressively();
                        } else if (!ReaderManager.isDownloadedEdition(edition.mEditionGuid)) {
                            //Prompt user to download edition
                            promptUserToDownload();
                        }
                    }
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected String getTranslatedString(String defaultText){
        // Returns the untranslated text when the application is not yet set, for example during
        // the base constructor.
        if(mApplication != null) {
            return mApplication.getTranslatedString(defaultText);
        }
        return defaultText;
    }

    @Override
    protected String getTranslatedString(int resId){
        // When the application is not yet set, the plain resource string from the activity is
        // returned instead of a translation.
        if(mApplication != null) {
            return mApplication.getTranslatedString(resId);
        } else {
            return mActivity.getString(resId);
        }
    }


}
