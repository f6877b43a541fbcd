package com.sollario.mustachetest.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.sollario.mustachetest.AppStart;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.fragment.reader.Fragment_Mixed_Reader;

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
 * The e-edition reader, reached from the app's start: an edition tapped on the edition home opens in the reader.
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
        });
        Fragment home = AppStart.startEditionHome("Archive_A", edition);
        AppStart.findEdition(home.getView(), edition).performClick();
        final Intent[] next = new Intent[1];
        AppStart.waitFor(10000, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Activity_Mixed_Reader.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(Activity_Mixed_Reader.class, next[0]).setup();
    }

    @Test
    public void anEditionOfAReaderThatNeedsALoginAsksForTheLogin() throws Exception
    {
        mServer = AppStart.serve(AppStart.editionOnly("Archive_A"));
        Fragment home = AppStart.startEditionHome("Archive_A", "Thursday 17 December");
        AppStart.findEdition(home.getView(), "Thursday 17 December").performClick();
        final Intent[] next = new Intent[1];
        AppStart.waitFor(10000, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Activity_Mixed_FragmentHolderPro.class.getName(), next[0].getComponent().getClassName());
        assertEquals(1008, next[0].getIntExtra("requestCode", 0));
    }

    @Test
    public void openEdition() throws Exception
    {
        ActivityController<Activity_Mixed_Reader> reader = openFromHome("Thursday 17 December");
        Set<Long> served = new HashSet<>();
        final Fragment_Mixed_Reader[] pages = new Fragment_Mixed_Reader[1];
        AppStart.waitFor(20000, () -> {
            try { AppStart.serveSystemDownloads(served); } catch (Exception e) { throw new RuntimeException(e); }
            pages[0] = AppStart.findFragment(reader.get().getSupportFragmentManager(), Fragment_Mixed_Reader.class);
            return pages[0] != null && pages[0].pageAdapter != null && pages[0].pageAdapter.getCount() > 0;
        });
        // Its four pages, the first of them fetched as a PDF.
        assertEquals(4, pages[0].pageAdapter.getCount());
        AppStart.waitFor(10000, () -> mServer.mRequests.contains("GET /reader/pdf/aaaaaaaa-0000-0000-0000-000000001217/1.pdf"));
    }
}
