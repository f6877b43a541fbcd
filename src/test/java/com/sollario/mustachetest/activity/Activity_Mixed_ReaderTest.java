package com.sollario.mustachetest.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.sollario.mustachetest.AppStart;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderSavedEditionsPro;
import com.sollario.mustachetest.fragment.reader.Fragment_Mixed_Reader;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_Mixed_EditionArchivePro;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_Mixed_SearchContainerPro;
import com.sollario.mustachetest.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import standin.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The e-edition reader, reached from the app's start: an edition tapped on the edition home opens in the reader
 * (after its access check), and the reader's menu opens the archive (with its month filter), search, share,
 * saved editions, supplements (for a logged-in reader), bookmarks and
 * the downloaded edition; a build with the single-PDF reader opens the edition's PDF; the page bar turns pages; without a reader header,
 * the menu button opens the drawer and the page bar toggles double pages and the toolbar; a tap on
 * a page's link turns to the linked page; a page saved from the drawer opens from Downloads, even while the reader pool's worker is busy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MustacheApplication.class)
public class Activity_Mixed_ReaderTest
{
    private ContentServer mServer;

    @After
    public void tearDown()
    {
        if (mServer != null)
            mServer.stop();
    }

    /** The build's single-PDF reader flag (R.bool.buildFlag_reader_singlePdfEdition), as a build variant sets it. */
    private boolean mSinglePdf;

    /** The reader without a "reader" header: its page bar. */
    private boolean mPageBar;

    /** A reader whose subscriptions are kept, for a reader logged in (below) rather than a free reader. */
    private boolean mKeepSubscriptions;

    /** Taps the edition on the Archive_A home of an app whose reader is free (no subscriptions), or after logging in. */
    private ActivityController<Activity_Mixed_Reader> openFromHome(String edition) throws Exception
    {
        // A fresh install: no page last read kept (the static outlives an earlier test's reading).
        com.sollario.readersdk.components.statics.ReaderManager.mEditionPageTimeStamp = null;
        mServer = AppStart.serve(json -> {
            AppStart.editionOnly("Archive_A").edit(json);
            if (!mKeepSubscriptions)
                json.remove("Subscriptions");
            // A drawer item that saves the page shown, first in the menu (Sections moves to its end).
            org.json.JSONArray items = json.getJSONObject("Reader").getJSONObject("Menu").getJSONObject("tabs").getJSONArray("content")
                    .getJSONObject(0).getJSONArray("items");
            items.put(items.get(0)).put(0, new org.json.JSONObject("{\"type\":\"normal\",\"text\":\"Save page\",\"action\":\"downloadpage\"}"));
            // The page bar's toolbar toggle.
            json.getJSONObject("Reader").put("CollapsibleNavBar", true);
            // A reader header, which brings the reader's drawer menu (in place of the page bar).
            if (!mPageBar)
                json.getJSONArray("Headers").put(new org.json.JSONObject("{\"type\":\"reader\",\"backgroundColor\":\"#B71C1C\",\"height\":56,"
                    + "\"left\":{\"items\":[{\"type\":\"normal\",\"action\":\"close\",\"image\":\"drawable://ic_arrow_back\"}]},"
                    + "\"right\":{\"items\":[{\"type\":\"normal\",\"action\":\"openmenu\",\"image\":\"drawable://ic_menu\"}]}}"));
        });
        Fragment home = AppStart.startEditionHome("Archive_A", edition);
        MustacheApplication.getInstance().mReaderUsesSinglePdfEdition = mSinglePdf;
        if (mKeepSubscriptions)
        {
            // The login the login screen makes, with the sample reader's account.
            final boolean[] done = new boolean[1];
            MustacheApplication.getInstance().mSubscriptionsHelper.login("reader@example.com", "sample-pass",
                    new com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionLogin() {
                        public void successful() { done[0] = true; }
                        public void failed(com.sollario.subscriptionservice.subscription.service.SubscriptionService.LOGIN_FAILURE f, String m) { }
                    }, "00000000-0000-0000-0000-000000000001");
            AppStart.waitFor(10000, () -> done[0]);
        }
        AppStart.findEdition(home.getView(), edition).performClick();
        final Intent[] next = { AppStart.nextStarted() };
        assertEquals(Activity_Mixed_Reader.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(Activity_Mixed_Reader.class, next[0]).setup();
    }

    @Test
    public void anEditionOfAReaderThatNeedsALoginAsksForTheLogin() throws Exception
    {
        mServer = AppStart.serve(AppStart.editionOnly("Archive_A"));
        Fragment home = AppStart.startEditionHome("Archive_A", "Thursday 17 December");
        AppStart.findEdition(home.getView(), "Thursday 17 December").performClick();
        final Intent[] next = { AppStart.nextStarted() };
        assertEquals(Activity_Mixed_FragmentHolderPro.class.getName(), next[0].getComponent().getClassName());
        assertEquals(1008, next[0].getIntExtra("requestCode", 0));
    }

    /** Opens the edition from the home and waits until the reader shows its pages. */
    private final Set<Long> served = new HashSet<>();

    private Fragment_Mixed_Reader openAndShow(String edition, ActivityController<Activity_Mixed_Reader>[] holder) throws Exception
    {
        ActivityController<Activity_Mixed_Reader> reader = holder[0] = openFromHome(edition);
        final Fragment_Mixed_Reader[] pages = new Fragment_Mixed_Reader[1];
        AppStart.waitFor(20000, () -> {
            try { AppStart.serveSystemDownloads(served); } catch (Exception e) { throw new RuntimeException(e); }
            pages[0] = AppStart.findFragment(reader.get().getSupportFragmentManager(), Fragment_Mixed_Reader.class);
            return pages[0] != null && pages[0].pageAdapter != null && pages[0].pageAdapter.getCount() > 0;
        });
        return pages[0];
    }

    /** The clickable view holding the text on the activity's screen. */
    private static android.view.View menuItem(android.app.Activity activity, String text)
    {
        android.view.View item = AppStart.findText(activity.getWindow().getDecorView(), text, false);
        assertNotNull(text, item);
        while (!item.hasOnClickListeners())
            item = (android.view.View) item.getParent();
        return item;
    }

    /** Taps the reader menu item with this text; returns the screen it starts. */
    private Intent menu(Activity_Mixed_Reader reader, String text) throws Exception
    {
        menuItem(reader, text).performClick();
        final Intent[] next = { AppStart.nextStarted() };
        return next[0];
    }

    @Test
    public void openEditionAndItsMenu() throws Exception
    {
        ActivityController<Activity_Mixed_Reader>[] holder = new ActivityController[1];
        Fragment_Mixed_Reader pages = openAndShow("Thursday 17 December", holder);
        // Its four pages, the first of them fetched as a PDF.
        assertEquals(4, pages.pageAdapter.getCount());
        AppStart.waitFor(10000, () -> {
            try { AppStart.serveSystemDownloads(served); } catch (Exception e) { throw new RuntimeException(e); }
            return mServer.mRequests.contains("GET /reader/pdf/aaaaaaaa-0000-0000-0000-000000001217/1.pdf");
        });
        Activity_Mixed_Reader reader = holder[0].get();
        String edition = "aaaaaaaa-0000-0000-0000-000000001217";
        Intent archive = menu(reader, "Archive");
        assertEquals(Fragment_Mixed_EditionArchivePro.class.getName(), archive.getStringExtra("loadThisFragment"));
        assertEquals("00000000-0000-0000-0000-000000000001", archive.getStringExtra("PUBLICATIONGUID"));
        Intent search = menu(reader, "Search");
        assertEquals(Fragment_Mixed_SearchContainerPro.class.getName(), search.getStringExtra("loadThisFragment"));
        assertEquals(edition, search.getStringExtra("eGuid"));
        Intent share = menu(reader, "Share edition");
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Intent downloads = menu(reader, "Downloads");
        assertEquals(Activity_Mixed_ReaderSavedEditionsPro.class.getName(), downloads.getComponent().getClassName());
    }

    @Test
    public void archiveFromTheReaderMenuFiltersByMonth() throws Exception
    {
        ActivityController<Activity_Mixed_Reader>[] holder = new ActivityController[1];
        openAndShow("Thursday 17 December", holder);
        Intent intent = menu(holder[0].get(), "Archive");
        Activity_Mixed_FragmentHolderPro archive = Robolectric.buildActivity(Activity_Mixed_FragmentHolderPro.class, intent).setup().get();
        android.view.View root = archive.getWindow().getDecorView();
        AppStart.waitFor(10000, () -> AppStart.findText(root, "16 December") != null && AppStart.findText(root, "30 November") != null);
        // The month selector: November 2026.
        archive.findViewById(com.sollario.mustachetest.R.id.selector_textView).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.DatePicker picker = find(dialog.getWindow().getDecorView(), android.widget.DatePicker.class);
        picker.updateDate(2026, java.util.Calendar.NOVEMBER, 30);
        ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Only that month's edition, fetched for the month.
        AppStart.waitFor(10000, () -> AppStart.findText(root, "30 November") != null && AppStart.findText(root, "16 December") == null);
        assertTrue(mServer.mRequests.contains("GET /reader/editions?pubguid=00000000-0000-0000-0000-000000000001&month=30/11/26"));
    }

    static <V> V find(android.view.View v, Class<V> type)
    {
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
            {
                V t = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (t != null)
                    return t;
            }
        return null;
    }

    @Test
    public void searchFromTheReaderMenuFindsThePage() throws Exception
    {
        ActivityController<Activity_Mixed_Reader>[] holder = new ActivityController[1];
        openAndShow("Thursday 17 December", holder);
        Intent intent = menu(holder[0].get(), "Search");
        Activity_Mixed_FragmentHolderPro search = Robolectric.buildActivity(Activity_Mixed_FragmentHolderPro.class, intent).setup().get();
        android.view.View root = search.getWindow().getDecorView();
        // The search field in the toolbar: the edition's page that holds the word.
        androidx.appcompat.widget.SearchView field = find(root, androidx.appcompat.widget.SearchView.class);
        field.setIconified(false);
        field.setQuery("budget", true);
        AppStart.waitFor(10000, () -> AppStart.findText(root, "Page 2 - Thursday 17 December") != null
                && AppStart.findText(root, "Council sets next year's budget") != null);
    }

    @Test
    public void supplementsFromTheReaderMenu() throws Exception
    {
        mKeepSubscriptions = true;
        ActivityController<Activity_Mixed_Reader>[] holder = new ActivityController[1];
        openAndShow("Thursday 17 December", holder);
        Intent intent = menu(holder[0].get(), "Supplements");
        Activity_Mixed_FragmentHolderPro supplements = Robolectric.buildActivity(Activity_Mixed_FragmentHolderPro.class, intent).setup().get();
        android.view.View root = supplements.getWindow().getDecorView();
        // The zone's supplement's edition.
        AppStart.waitFor(10000, () -> AppStart.findText(root, "Weekend 12 December") != null);
    }

    @Test
    public void pageBookmarkedFromTheReaderMenuIsListedInBookmarks() throws Exception
    {
        ActivityController<Activity_Mixed_Reader>[] holder = new ActivityController[1];
        openAndShow("Thursday 17 December", holder);
        android.view.View item = AppStart.findText(holder[0].get().getWindow().getDecorView(), "Bookmark page", false);
        while (!item.hasOnClickListeners())
            item = (android.view.View) item.getParent();
        item.performClick();
        Intent intent = menu(holder[0].get(), "Bookmarks");
        assertEquals(com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderBookmarked.class.getName(), intent.getComponent().getClassName());
        android.view.View root = Robolectric.buildActivity(com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderBookmarked.class, intent)
                .setup().get().getWindow().getDecorView();
        // The page bookmarked.
        AppStart.waitFor(10000, () -> AppStart.findText(root, "Thursday 17 December Page 1") != null);
    }

    @Test
    public void editionDownloadedFromTheReaderMenuIsListedInDownloads() throws Exception
    {
        ActivityController<Activity_Mixed_Reader>[] holder = new ActivityController[1];
        openAndShow("Thursday 17 December", holder);
        android.view.View item = AppStart.findText(holder[0].get().getWindow().getDecorView(), "Download edition", false);
        while (!item.hasOnClickListeners())
            item = (android.view.View) item.getParent();
        item.performClick();
        // The edition is fetched and kept, then listed among the saved editions.
        AppStart.waitFor(20000, () -> {
            try { AppStart.serveSystemDownloads(served); } catch (Exception e) { throw new RuntimeException(e); }
            return com.sollario.readersdk.components.statics.ReaderManager.isDownloadedEdition("aaaaaaaa-0000-0000-0000-000000001217");
        });
        Intent intent = menu(holder[0].get(), "Downloads");
        android.view.View root = Robolectric.buildActivity(Activity_Mixed_ReaderSavedEditionsPro.class, intent).setup().get().getWindow().getDecorView();
        AppStart.waitFor(10000, () -> AppStart.findText(root, "Thursday 17 December") != null);
    }

    /** The shown page view holding a link annotation whose action names text, and that annotation; null if none. */
    private static Object[] link(android.view.View v, String text) throws Exception
    {
        if (v instanceof com.pdftron.pdf.PDFViewCtrl && v.isShown() && ((com.pdftron.pdf.PDFViewCtrl) v).getDoc() != null)
        {
            com.pdftron.pdf.Page page = ((com.pdftron.pdf.PDFViewCtrl) v).getDoc().getPage(1);
            for (int i = 0; i < page.getNumAnnots(); i++)
            {
                com.pdftron.sdf.Obj action = page.getAnnot(i).getSDFObj().findObj("A");
                if (action != null && action.findObj("URI").getAsPDFText().contains(text))
                    return new Object[] { v, page.getAnnot(i).getRect() };
            }
        }
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
            {
                Object[] found = link(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void tapOnAPageLinkTurnsToTheLinkedPage() throws Exception
    {
        ActivityController<Activity_Mixed_Reader>[] holder = new ActivityController[1];
        Fragment_Mixed_Reader pages = openAndShow("Thursday 17 December", holder);
        // Page 1's link to page 3 (tracking "ll_1"), once its overlay is drawn.
        final Object[][] found = new Object[1][];
        AppStart.waitFor(20000, () -> {
            try { AppStart.serveSystemDownloads(served); found[0] = link(holder[0].get().getWindow().getDecorView(), "ll_1"); }
            catch (Exception e) { throw new RuntimeException(e); }
            return found[0] != null;
        });
        com.pdftron.pdf.PDFViewCtrl view = (com.pdftron.pdf.PDFViewCtrl) found[0][0];
        com.pdftron.pdf.Rect r = (com.pdftron.pdf.Rect) found[0][1];
        double[] at = view.convPagePtToScreenPt((r.getX1() + r.getX2()) / 2, (r.getY1() + r.getY2()) / 2, 1);
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, (float) at[0], (float) at[1], 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, (float) at[0], (float) at[1], 0));
        AppStart.waitFor(10000, () -> pages.mHorizontalPageNumber == 2);
    }

    @Test
    public void savedPageOpensFromDownloads() throws Exception
    {
        ActivityController<Activity_Mixed_Reader>[] holder = new ActivityController[1];
        Fragment_Mixed_Reader pages = openAndShow("Thursday 17 December", holder);
        Activity_Mixed_Reader reader = holder[0].get();
        // Page 3 saved from the drawer, then back to page 1.
        pages.jumpToPage(0, 2);
        AppStart.waitFor(10000, () -> pages.mHorizontalPageNumber == 2);
        menuItem(reader, "Save page").performClick();
        pages.jumpToPage(0, 0);
        AppStart.waitFor(10000, () -> pages.mHorizontalPageNumber == 0);
        // Page 1's overlay drawn, so its overlay loader is torn down with the page.
        AppStart.waitFor(20000, () -> {
            try { AppStart.serveSystemDownloads(served); return link(reader.getWindow().getDecorView(), "ll_1") != null; }
            catch (Exception e) { throw new RuntimeException(e); }
        });
        // Downloads > Pages: the saved page tapped, its result handed back to the reader.
        Intent downloads = menu(reader, "Downloads");
        Activity_Mixed_ReaderSavedEditionsPro saved = Robolectric.buildActivity(Activity_Mixed_ReaderSavedEditionsPro.class, downloads).setup().get();
        saved.findViewById(com.sollario.mustachetest.R.id.allbookmarks_rb).performClick();
        AppStart.waitFor(10000, () -> AppStart.findText(saved.getWindow().getDecorView(), "Thursday 17 December Page 3") != null);
        menuItem(saved, "Thursday 17 December Page 3").performClick();
        // The reader pool's one worker held busy: the new reader's edition download waits in the queue while the old pages are torn down.
        java.util.concurrent.CountDownLatch started = new java.util.concurrent.CountDownLatch(1), release = new java.util.concurrent.CountDownLatch(1);
        com.sollario.readersdk.components.statics.ReaderThreadPoolManager.getInstance().getExecutor().execute(() -> {
            started.countDown();
            try { release.await(); } catch (InterruptedException e) { }
        });
        try
        {
            AppStart.waitFor(10000, () -> started.getCount() == 0);
            shadowOf(reader).receiveResult(downloads, shadowOf(saved).getResultCode(), shadowOf(saved).getResultIntent());
            AppStart.waitFor(10000, () -> !pages.isAdded());
        }
        finally
        {
            release.countDown();
        }
        // The reader loads again, on page 3.
        AppStart.waitFor(10000, () -> {
            Fragment_Mixed_Reader shown = AppStart.findFragment(reader.getSupportFragmentManager(), Fragment_Mixed_Reader.class);
            return shown != pages && shown.mHorizontalPageNumber == 2;
        });
    }

    @Test
    public void singlePdfReaderOpensTheEditionsPdf() throws Exception
    {
        mSinglePdf = true;
        ActivityController<Activity_Mixed_Reader> reader = openFromHome("Thursday 17 December");
        // The single-PDF reader, which fetches the whole edition's PDF.
        AppStart.waitFor(20000, () -> AppStart.findFragment(reader.get().getSupportFragmentManager(),
                com.sollario.mustachetest.fragment.reader.singlepdf.Fragment_SinglePdfReaderContainer.class) != null
                && mServer.mRequests.contains("GET /editions/aaaaaaaa-0000-0000-0000-000000001217/edition.pdf"));
    }

    @Test
    public void pageBarMovesToTheNextPage() throws Exception
    {
        mPageBar = true;
        ActivityController<Activity_Mixed_Reader>[] holder = new ActivityController[1];
        openAndShow("Thursday 17 December", holder);
        android.view.View root = holder[0].get().getWindow().getDecorView();
        AppStart.waitFor(10000, () -> AppStart.findText(root, "1 / 4") != null);
        AppStart.findText(root, "\u203a", false).performClick();
        // Page 2, fetched.
        AppStart.waitFor(10000, () -> {
            try { AppStart.serveSystemDownloads(served); } catch (Exception e) { throw new RuntimeException(e); }
            return AppStart.findText(root, "2 / 4") != null
                    && mServer.mRequests.contains("GET /reader/pdf/aaaaaaaa-0000-0000-0000-000000001217/2.pdf");
        });
    }

    @Test
    public void withoutAHeaderTheMenuButtonOpensTheDrawerAndTheBarTogglesDoublePagesAndTheToolbar() throws Exception
    {
        mPageBar = true;
        ActivityController<Activity_Mixed_Reader>[] holder = new ActivityController[1];
        openAndShow("Thursday 17 December", holder);
        Activity_Mixed_Reader reader = holder[0].get();
        reader.findViewById(R.id.fakeOverflow).performClick();
        androidx.drawerlayout.widget.DrawerLayout drawer = reader.findViewById(R.id.reader_drawer);
        // The drawer slides in as the screen draws (computeScroll), which the test does for it.
        AppStart.waitFor(5000, () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(android.view.Gravity.RIGHT);
        });
        Intent search = menu(reader, "Search");
        assertEquals(Fragment_Mixed_SearchContainerPro.class.getName(), search.getStringExtra("loadThisFragment"));
        // The bar's double-page toggle.
        com.sollario.readersdk.fragments.Fragment_ReaderContainer container = AppStart.findFragment(reader.getSupportFragmentManager(),
                com.sollario.readersdk.fragments.Fragment_ReaderContainer.class);
        boolean doublePaged = container.isDoublePaged();
        assertTrue(reader.findViewById(R.id.pageNavigation_toggleDps).isShown());
        reader.findViewById(R.id.pageNavigation_toggleDps).performClick();
        assertEquals(!doublePaged, container.isDoublePaged());
        // The toolbar toggle hides the toolbar, and the show-toolbar button brings it back.
        reader.findViewById(R.id.pageNavigation_toggleToolbar).performClick();
        android.view.View toolbar = reader.findViewById(R.id.appBarLayout), show = reader.findViewById(R.id.toolbar_toggleBarButton);
        AppStart.waitFor(5000, () -> toolbar.getVisibility() == android.view.View.GONE && show.getVisibility() == android.view.View.VISIBLE);
        show.performClick();
        AppStart.waitFor(5000, () -> toolbar.getVisibility() == android.view.View.VISIBLE);
    }
}
