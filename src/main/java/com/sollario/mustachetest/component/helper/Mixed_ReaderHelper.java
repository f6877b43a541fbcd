/*
 * Adapts the shared reader helper to this app: it picks the screens and fragments the reader
 * opens, and it handles taps on links inside PDF pages. The reader screen calls its overrides. The
 * URI click handler turns each tapped link into an article popover, a video, an email, a phone
 * dial, a web page or a page jump. It also keeps the double-page (DPS) preference in a private
 * preferences file and shows download prompts according to the app config. When the app uses
 * front-cover labels, it converts between raw page numbers and labels offset by two.
 */
package com.sollario.mustachetest.component.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.infinitypro.component.feed.parser.Parser_EditionPageGroup;
import com.sollario.infinitypro.component.helper.ES_ReaderHelper;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.Activity_Mixed_FragmentHolderPro;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderArticlePopups;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderBookmarked;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderHelpScreen;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderSavedEditionsPro;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.fragment.reader.singlepdf.Fragment_SinglePdfReaderContainer;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_Mixed_EditionArchivePro;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_Mixed_ReaderPopover;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_Mixed_SearchContainerPro;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_ReaderSectionsThumbnails;
import com.sollario.readersdk.components.ReaderConsts;
import com.sollario.readersdk.components.downloads.parsers.EditionPageGroupParser;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdkv3.xml.atex.PS_AtexHandler;
import com.sollario.utilities.Consts;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.MiscUtils;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.Page;
import com.pdftron.pdf.Rect;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Mixed_ReaderHelper extends ES_ReaderHelper {

    /**
     * Application singleton captured at construction; the constructor also assigns it to the
     * inherited mApplication so both fields refer to the same object.
     */
    protected MustacheApplication mustacheApplication;

    /**
     * Receives page jumps from tapped links; while it is null, numeric links and "none" links do
     * nothing.
     */
    public Listeners.Listener_ReaderTools mReaderToolsListener;

    public Mixed_ReaderHelper(FragmentActivity activity, com.sollario.readersdk.components.Listeners.Listener_Reader reader, ViewGroup readerLayout) {
        super(activity, reader, readerLayout);

        // The single-PDF flag is copied only when the singleton exists; otherwise the inherited
        // default stays.
        mustacheApplication = MustacheApplication.getInstance();
        mApplication = mustacheApplication;
        if (mustacheApplication != null) {
            mReaderUsesSinglePdfEdition = mustacheApplication.mReaderUsesSinglePdfEdition;
        }
    }

    @Override
    protected Class getFragmentHolderClass() {
        return Activity_Mixed_FragmentHolderPro.class;
    }

    @Override
    protected Class getSectionsClass() {
        return Fragment_ReaderSectionsThumbnails.class;
    }

    @Override
    protected Class getSearchClass() {
        return Fragment_Mixed_SearchContainerPro.class;
    }

    @Override
    protected Class getArchiveClass() {
        return Fragment_Mixed_EditionArchivePro.class;
    }

    @Override
    protected Intent getArchiveIntent() {
        try {
            Intent archiveIntent = super.getArchiveIntent();
            // The selector extra is added unless the build flag disables the archive filter; any
            // failure, including one in the parent's intent creation, makes this method return
            // null.
            if (!mActivity.getResources().getBoolean(R.bool.buildFlag_disableReaderArchiveFilter)) {
                archiveIntent.putExtra("showSelector", true);
            }

            return archiveIntent;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    protected Class getBookmarksClass() {
        return Activity_Mixed_ReaderBookmarked.class;
    }

    @Override
    protected Class getSavedContentClass() {
        return Activity_Mixed_ReaderSavedEditionsPro.class;
    }

    @Override
    protected Class getHelpClass() {
        return Activity_Mixed_ReaderHelpScreen.class;
    }

    @Override
    protected Class getArticlePopoverClass() {
        return Fragment_Mixed_ReaderPopover.class;
    }

    /**
     * Guards against opening more than one popover; it is set when a popover starts and cleared
     * three seconds later by a posted runnable, so taps in that window are ignored.
     */
    public boolean isPopoverOpened = false;
    @Override
    protected void loadArticlePopover(EditionStub editionStub, String target) {
        try {
            if (!isPopoverOpened) {
                isPopoverOpened = true;
                Intent articleIntent = new Intent(mActivity, Activity_Mixed_ReaderArticlePopups.class);
                articleIntent.putExtra("loadThisFragment", getArticlePopoverClass().getName());
                articleIntent.putExtra("fragmentTitle", "");
                articleIntent.putExtra("startingId", target);
                articleIntent.putExtra("editionGuid", (Parcelable) editionStub);
                // Points the popover at the edition's local PDF cache, built as filesDir +
                // "/pdfs/" + publication guid + "/" + edition guid + "/".
                articleIntent.putExtra("cachePath", mActivity.getFilesDir().toString() + "/pdfs/" + editionStub.mPubGuid + "/" + editionStub.mEditionGuid + "/");

                // Tablets show the popover as a dialog, while phones get a coloured action bar
                // instead.
                if (DeviceUtils.isTablet(mActivity)) {
                    articleIntent.putExtra("isDialog", true);
                } else {
                    articleIntent.putExtra("colouredActionBar", true);
                }
                // The result comes back to mActivity under REQUEST_INTERNAL_URI.
                mActivity.startActivityForResult(articleIntent, ReaderConsts.Requests.REQUEST_INTERNAL_URI);

                // Prevents opening several popovers from repeated taps
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isPopoverOpened = false;
                    }
                }, 3000);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean processMenuClick(IMenuItem menuItem, EditionStub edition) {
        try {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.action_togglePageMode) {
                // Flips single/double page mode and passes the current orientation so the reader
                // can lay out for it.
                mReader.setDoublePaged(!mReader.isDoublePaged(), mActivity.getResources().getConfiguration().orientation);
                return true;
            } else if (itemId == R.id.action_openSupplementsView || itemId == R.id.action_openSupplements) {
                mustacheApplication.showSupplements(mActivity, mEditionStub, mReader.getPageNumber());
                return true;
            } else if (itemId == R.id.action_contactUs) {
                // For the contact action the menu item's URL holds the recipient address; a
                // non-empty second meta entry replaces the default subject and is itself
                // translated as a key.
                String emailAddress = menuItem.getUrl();
                String emailSubject = mApplication.getTranslatedString(R.string.feedback_title_reader);

                if (menuItem.getMeta() != null) {
                    String[] strings = menuItem.getMeta();
                    if (strings.length > 1 && !TextUtils.isEmpty(strings[1])) {
                        emailSubject = mApplication.getTranslatedString(strings[1]);
                    }
                }

                mustacheApplication.sendFeedback(mActivity, emailAddress, emailSubject, "");
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return super.processMenuClick(menuItem, edition);
    }

    @Override
    public void openSections(EditionStub editionStub, boolean showInline) {
        // Sections always open inline, whatever the caller passes.
        super.openSections(editionStub, true);
    }

    @Override
    public com.sollario.readersdk.components.Listeners.UriClickHandler getUriClickHandler() {
        return new com.sollario.readersdk.components.Listeners.UriClickHandler() {
            @Override
            public void handleUri(final EditionStub editionStub, final int pageNum, final String uri, PDFViewCtrl pdfViewCtrl) {
                try {

                    if (Consts.isDebug) {
                        Log.w("MixedPDF_Vertical: ", "Attempting to handle: " + uri);
                    }

                    if (uri.startsWith("{")) {
                        JSONObject json = new JSONObject(uri);
                        String type = json.optString("type");
                        String target = json.optString("target");

                        // Article links take their id from "file"; when that holds NO_AUDIO the
                        // "tracking" value is used instead, and the popover opens only if an id
                        // remains.
                        if (type.equalsIgnoreCase("ARTICLE")) {
                            target = json.optString("file");
                            if ("NO_AUDIO".equalsIgnoreCase(target)) {
                                target = json.optString("tracking");
                            }

                            if (!TextUtils.isEmpty(target)) {
                                loadArticlePopover(editionStub, target);
                            }
                        } else if (type.equalsIgnoreCase("VIDEO")) {
                            int startingIndex = target.indexOf("/v/");
                            startingIndex = startingIndex < 0 ? 0 : startingIndex + 3;

                            if (target.contains("?")) {
                                target = target.substring(startingIndex, target.indexOf("?"));
                            } else {
                                target = target.substring(startingIndex);
                            }

                            Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + target));

                            // The vnd.youtube scheme is kept when the YouTube app is installed;
                            // otherwise the same id opens as a web watch URL.
                            if (MiscUtils.isAppInstalled(mustacheApplication, "com.google.android.youtube")) {
                                videoIntent.setData(Uri.parse("vnd.youtube:" + target));
                            } else {
                                videoIntent.setData(Uri.parse("http://youtube.com/watch?v=" + target));
                            }

                            // NEW_TASK is needed because the activity starts from the application
                            // context, not from an activity.
                            videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mApplication.startActivity(videoIntent);
                        } else if (type.equalsIgnoreCase("VIDEOCLOSE")) {
                            // Removes every annotation on the document's first page whose
                            // rectangle intersects the box described by the link's Atex data, then
                            // redraws the view.
                            Page currPage = pdfViewCtrl.getDoc().getPage(1);
                            PS_AtexHandler.AtexObject atexObject = PS_AtexHandler.AtexObject.fromString(uri);

                            Rect rect = new Rect(atexObject.xpos, atexObject.ypos, atexObject.xpos + atexObject.width, atexObject.ypos + atexObject.height);
                            for (int b = 0; b < currPage.getNumAnnots(); b++) {
                                Annot annot = currPage.getAnnot(b);
                                if (annot.getRect().intersectRect(annot.getRect(), rect)) {
                                    currPage.annotRemove(b);
                                    // Removing an annotation shifts later ones down by one index,
                                    // so the index is stepped back to avoid skipping the next
                                    // annotation.
                                    b--;
                                }
                            }
                            pdfViewCtrl.update();
                        } else if (type.equalsIgnoreCase("VIMEO")) {
                            target = "http://player.vimeo.com/video/" + target;
                            Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));

                            // When the Vimeo app is installed the intent goes straight to it;
                            // otherwise the player URL is resolved by whatever handles it.
                            if (MiscUtils.isAppInstalled(mustacheApplication, "com.vimeo.android.videoapp")) {
                                videoIntent.setPackage("com.vimeo.android.videoapp");
                            }

                            videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mApplication.startActivity(videoIntent);
                        } else if (!TextUtils.isEmpty(target)) {
                            // The external link is tracked only when the tracking tag contains an
                            // underscore, so that splitting on "_" gives more than one part.
                            String webUrlTag = json.optString("tracking");

                            if (webUrlTag.split("_").length > 1) {
                                trackExternalLink(editionStub, pageNum, target);
                            }

                            if (target.startsWith("tel:")) {
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(target));
                                mActivity.startActivity(callIntent);
                            } else if (target.startsWith("mailto:") || (target.contains("@") && !target.contains("://"))) {
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{target.replaceFirst("^mailto:", "")});

                                emailIntent.setType("text/html");
                                mActivity.startActivity(emailIntent);
                            } else if (TextUtils.isDigitsOnly(target)) {
                                if (mReaderToolsListener != null) {
                                    mReaderToolsListener.pageJump(target);
                                }
                            } else {
                                if ("none".equalsIgnoreCase(target)) {
                                    // "none" links jump inside the edition: pnum is zero-based, so
                                    // pnum 4 jumps to page 5, and a missing pnum gives -1 + 1 = 0,
                                    // which is skipped. A jump to the page the link is on is also
                                    // skipped.
                                    int targetPage = json.optInt("pnum", -1);
                                    targetPage++;

                                    if (targetPage > 0 && targetPage != pageNum) {
                                        if (mReaderToolsListener != null) {
                                            mReaderToolsListener.pageJump(String.valueOf(targetPage));
                                        }
                                    }
                                    // Returns before the web-intent code so that a "none" target
                                    // is never opened as a URL.
                                    return;
                                } else if (!target.startsWith("http://") && !target.startsWith("https://")) {
                                    target = "http://" + target;
                                }

                                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                                mActivity.startActivity(webIntent);
                            }
                        }
                    } else if (TextUtils.isDigitsOnly(uri)) {
                        if (mReaderToolsListener != null) {
                            mReaderToolsListener.pageJump(uri);
                        }
                    } else {
                        // Non-JSON links use the same phone, email and web rules as JSON targets,
                        // but without tracking.
                        if (uri.startsWith("tel:")) {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                            mActivity.startActivity(callIntent);
                        } else if (uri.startsWith("mailto:") || (uri.contains("@") && !uri.contains("://"))) {
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{uri.replaceFirst("^mailto:", "")});

                            emailIntent.setType("text/html");
                            mActivity.startActivity(emailIntent);
                        } else {
                            String target = uri;
                            if (!target.startsWith("http://") && !target.startsWith("https://")) {
                                target = "http://" + target;
                            }
                            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                            mActivity.startActivity(urlIntent);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Preferences file and keys for the double-page setting: the saved DPS state, the orientation
     * it was saved in, and a one-time marker for applying the app-wide default.
     */
    protected static final String FILE_SETTINGS_READER = "readerSettingsFile";
    protected static final String FLAG_ALREADY_SET_FROM_DEFAULT = "alreadySetFromDefault";
    protected static final String FLAG_SET_DPS = "shouldSetDps";
    protected static final String FLAG_DPS_ORIENTATION = "dpsOrientation";
    /**
     * Works out whether double paging should be on, stores the result with the current orientation
     * and reports it to the listener; it returns false on every path.
     */
    public boolean loadDpsSetting(Listeners.Listener_ReaderSettings settingsListener) {
        try {
            SharedPreferences mSharedPrefs = mActivity.getSharedPreferences(FILE_SETTINGS_READER, Activity.MODE_PRIVATE);
            int previousDpsOrientation = mSharedPrefs.getInt(FLAG_DPS_ORIENTATION, Configuration.ORIENTATION_UNDEFINED);

            int currentOrientation = mActivity.getResources().getConfiguration().orientation;
            // With no saved state, double paging defaults to on only in landscape.
            boolean dpsOnByDefault = currentOrientation == Configuration.ORIENTATION_LANDSCAPE;
            boolean savedAlready = false;

            if (previousDpsOrientation != Configuration.ORIENTATION_UNDEFINED) {
                //Invert the saved setting if the orientation differs from the previous one
                dpsOnByDefault = mSharedPrefs.getBoolean(FLAG_SET_DPS, false);
                // The saved choice is tied to the orientation it was saved in. For example, DPS
                // saved as on in landscape and loaded in portrait gives off.
                if (previousDpsOrientation != currentOrientation) {
                    dpsOnByDefault = !dpsOnByDefault;
                }
                // shouldDoublePage mirrors the resolved state only when it came from saved or
                // default settings; the plain landscape default leaves it false.
                savedAlready = dpsOnByDefault;
            } else {
                // The app-wide default is applied at most once: the marker is committed here, so
                // later calls skip this branch even if nothing else was saved.
                if (mustacheApplication.mReaderDpsByDefault && !mSharedPrefs.contains(FLAG_ALREADY_SET_FROM_DEFAULT)) {
                    dpsOnByDefault = currentOrientation == Configuration.ORIENTATION_PORTRAIT;
                    savedAlready = dpsOnByDefault;

                    SharedPreferences.Editor editor = mSharedPrefs.edit();
                    editor.putBoolean(FLAG_ALREADY_SET_FROM_DEFAULT, true);

                    editor.commit();
                }
            }

            // Saving right away records the current orientation, so the next call takes the
            // saved-state branch and can invert on rotation.
            saveDpsSetting(dpsOnByDefault);

            if (settingsListener != null) {
                settingsListener.setDoublePaged(dpsOnByDefault);
                settingsListener.setShouldDoublePage(savedAlready);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Stores the DPS state together with the orientation active at save time; commit writes
     * synchronously, so a following load sees the new values.
     */
    public void saveDpsSetting(boolean isDoublePaged) {
        try {
            SharedPreferences mSharedPrefs = mActivity.getSharedPreferences(FILE_SETTINGS_READER, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPrefs.edit();

            editor.putBoolean(FLAG_SET_DPS, isDoublePaged);
            editor.putInt(FLAG_DPS_ORIENTATION, mActivity.getResources().getConfiguration().orientation);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void deleteBookmark(EditionStub editionStub, ArrayList<SavedReaderPage> deleteBookmarks, ArrayList<SavedReaderPage> bookmarks) {
        // The parent deletes first, and the deletion is then tracked against the reader's current
        // page when a tracking helper exists.
        super.deleteBookmark(editionStub, deleteBookmarks, bookmarks);

        try {
            if (mustacheApplication.mTrackingHelper != null) {
                mustacheApplication.mTrackingHelper.trackReaderBookmarkDeleted(mActivity, editionStub, mReader.getPageNumber());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void commitBookmarkChange(String toastTxt, ArrayList<SavedReaderPage> bookmarkList) {
        // After the parent commits a bookmark change, the menu monitor is asked to refresh,
        // presumably so bookmark menu state stays current.
        super.commitBookmarkChange(toastTxt, bookmarkList);

        try {
            if (mReaderMenuUpdateMonitor != null) {
                mReaderMenuUpdateMonitor.readerMenuUpdateRequired();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void promptUserToDownload() {
        try {
            // Prompts need an activity and an available network; otherwise nothing is shown.
            if (mActivity != null && mApplication.isNetworkAvailable()) {
                if (mustacheApplication.mAppConfigRoot != null && mustacheApplication.mAppConfigRoot.mReader != null && mustacheApplication.mAppConfigRoot.mReader.mDownloadPromptFrequency != null) {
                    switch (mustacheApplication.mAppConfigRoot.mReader.mDownloadPromptFrequency) {
                        case NEVER:

                            break;
                        case ALWAYS:
                            super.promptUserToDownload();
                            break;
                        // Any frequency other than NEVER or ALWAYS prompts once per edition: the
                        // edition guid is stored as a key in a separate preferences file after the
                        // first prompt.
                        default:
                            SharedPreferences mSharedPrefs = mApplication.getSharedPreferences("readerSettingsFile_Prompts", Activity.MODE_PRIVATE);
                            if (!mSharedPrefs.contains(mReader.getEdition().mEditionGuid)) {
                                super.promptUserToDownload();
                                mSharedPrefs.edit().putBoolean(mReader.getEdition().mEditionGuid, true).apply();
                            }
                            break;
                    }
                } else {
                    // Without a configured frequency, the older settings flag decides whether to
                    // prompt every time.
                    if (mustacheApplication.mAppConfigRoot != null && mustacheApplication.mAppConfigRoot.mSettings.mShowEditionDownloadPrompt) {
                        super.promptUserToDownload();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void addDownloadPage(EditionStub editionStub, SavedReaderPage p, HashMap<String, SavedReaderPage> pages) {
        super.addDownloadPage(editionStub, p, pages);

        try {
            if (mustacheApplication.mTrackingHelper != null) {
                // The saved page number is one-based while getPageNumber takes a zero-based index,
                // hence the minus one to get the page's label for tracking.
                String pageSection = mReader.getPageNumber(p.pageNumber - 1);

                mustacheApplication.mTrackingHelper.trackEditionDownloadPage(mActivity,
                        pageSection, p.pageNumber,
                        editionStub, mPageSections);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void jumpToPage(int targetPage) {
        try {
            // The single-PDF container jumps by edition guid directly; if that throws, control
            // falls through to the parent's jump.
            if (mReader instanceof Fragment_SinglePdfReaderContainer) {
                this.mReader.jumpToPage(mReader.getEdition().mEditionGuid, targetPage, 0);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.jumpToPage(targetPage);
    }

    @Override
    protected void handleSpinnerClick(String selection) {
        try {
            if (!mustacheApplication.mReaderUsesFrontCoverLabel) {
                super.handleSpinnerClick(selection);
            } else {
                //Check if front/inside front cover
                selection = selection.split(PAGE_SEPARATOR)[0].trim();

                if (selection.equalsIgnoreCase(getTranslatedString(R.string.reader_label_frontCover))) {
                    jumpToPage(1);
                } else if (selection.equalsIgnoreCase(getTranslatedString(R.string.reader_label_insideFrontCover))) {
                    jumpToPage(2);
                } else {
                    // Numeric labels are shifted back by the two cover pages, so label "3" jumps
                    // to page 5, reversing the offset used when the spinner is built.
                    int targetPage = Integer.parseInt(selection) + 2;
                    jumpToPage(targetPage);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void updateSpinnerContent(Spinner pageSpinner) {

        try {
            if (!mustacheApplication.mReaderUsesFrontCoverLabel) {
                super.updateSpinnerContent(pageSpinner);
            } else {
                // The spinner tag stores the orientation the list was built for; the list is
                // rebuilt only when the tag is missing or is an Integer that differs from the
                // current orientation, and any other tag type skips rebuilding.
                Object spinnerTag = pageSpinner.getTag();
                int orientation = mActivity.getResources().getConfiguration().orientation;

                if (spinnerTag != null) {
                    if (!(spinnerTag instanceof Integer) || ((int) spinnerTag) == orientation) {
                        //No Rebuild required
                        return;
                    }
                }
                pageSpinner.setTag(orientation);

                ArrayList<String> targetPages = new ArrayList<String>();

                double pages = Math.ceil((double) mReader.getPageCount());

                // In double-page mode outside portrait each entry covers two pages, so the count
                // is halved and rounded; e.g. 15 pages gives 7.5, which rounds to 8 entries.
                int divisor = 1;
                if (mReader.isDoublePaged() && (orientation != Configuration.ORIENTATION_PORTRAIT)) {
                    divisor = 2;
                }
                pages = pages / divisor;
                int roundedAmount = (int) Math.round(pages);

                String previouslyAdded = null;

                for (int a = 0; a < roundedAmount; a++) {
                    String targetPageLabel = mReader.getPageNumber(a);
                    String[] pageNumberSplit = targetPageLabel.split(PAGE_SEPARATOR);

                    int targetPage = Integer.parseInt(pageNumberSplit[0].trim());

                    String finalDisplayValue = null;
                    // Page 1 and page 2 get the cover labels, and other pages are renumbered minus
                    // two; e.g. page 5 is shown as "3".
                    if (targetPage == 1) {
                        finalDisplayValue = getTranslatedString(R.string.reader_label_frontCover);
                    } else if (targetPage == 2) {
                        finalDisplayValue = getTranslatedString(R.string.reader_label_insideFrontCover);
                    } else {
                        targetPage = targetPage - 2;
                        finalDisplayValue = Integer.toString(targetPage);
                    }

                    // A spread label also gets its second page, offset the same way; e.g. pages 6
                    // and 7 show as "4", the separator, then "5".
                    if (pageNumberSplit.length > 1) {
                        targetPage = Integer.parseInt(pageNumberSplit[1].trim()) - 2;
                        finalDisplayValue = finalDisplayValue + " " + PAGE_SEPARATOR + " " + Integer.toString(targetPage);
                    }

                    // A label is skipped when it equals the previous one, ignoring case, so
                    // repeated labels from adjacent indices appear once.
                    if (!TextUtils.isEmpty(finalDisplayValue) && !finalDisplayValue.equalsIgnoreCase(previouslyAdded)) {
                        targetPages.add(finalDisplayValue);
                    }
                    previouslyAdded = finalDisplayValue;
                }

                targetPages.trimToSize();
                loadSpinnerAdapter(pageSpinner, targetPages);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public EditionPageGroupParser getPageParser(String targetEditionGuid, boolean checkForEncryption) {
        // Starts with a bare parser so that a parser is returned even if configuring the new one
        // fails.
        EditionPageGroupParser parser = new Parser_EditionPageGroup();

        try {
            Parser_EditionPageGroup temp = new Parser_EditionPageGroup();
            // Encrypted editions use a different base URL string than plain page feeds; the
            // edition guid is set on the parser in both cases.
            if (checkForEncryption) {
                temp.mBaseUrl = mApplication.getTranslatedString(R.string.urls_editionEncryptedPage);
            } else {
                temp.mBaseUrl = mApplication.getTranslatedString(R.string.urls_editionPage);
            }
            temp.mEditionGuid = targetEditionGuid;

            parser = temp;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return parser;
    }
}
