package com.sollario.mustachetest.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.sollario.mustachetest.AppStart;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderSavedEditionsPro;
import com.sollario.mustachetest.fragment.reader.Fragment_Mixed_Reader;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_Mixed_EditionArchivePro;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_Mixed_SearchContainerPro;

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
import static org.robolectric.Shadows.shadowOf;

/**
 * The e-edition reader, reached from the app's start: an edition tapped on the edition home opens in the reader
 * (after its access check), and the reader's menu opens the archive, search, share and saved editions.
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

    /** Taps the edition on the Archive_A home of an app whose reader is free (no subscriptions). */
    private ActivityController<Activity_Mixed_Reader> openFromHome(String edition) throws Exception
    {
        mServer = AppStart.serve(json -> {
            AppStart.editionOnly("Archive_A").edit(json);
            json.remove("Subscriptions");
            // A reader header, which brings the reader's drawer menu.
            json.getJSONArray("Headers").put(new org.json.JSONObject("{\"type\":\"reader\",\"backgroundColor\":\"#B71C1C\",\"height\":56,"
                    + "\"left\":{\"items\":[{\"type\":\"normal\",\"action\":\"close\",\"image\":\"drawable://ic_arrow_back\"}]},"
                    + "\"right\":{\"items\":[{\"type\":\"normal\",\"action\":\"openmenu\",\"image\":\"drawable://ic_menu\"}]}}"));
        });
        Fragment home = AppStart.startEditionHome("Archive_A", edition);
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

    /** Taps the reader menu item with this text; returns the screen it starts. */
    private Intent menu(Activity_Mixed_Reader reader, String text) throws Exception
    {
        android.view.View item = AppStart.findText(reader.getWindow().getDecorView(), text, false);
        assertNotNull(text, item);
        while (!item.hasOnClickListeners())
            item = (android.view.View) item.getParent();
        item.performClick();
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
}
