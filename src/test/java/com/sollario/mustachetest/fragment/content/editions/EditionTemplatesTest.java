/*
 * Each test serves edition-only content built for one template name, starts the edition home and
 * checks which home fragment class the app chose for it. The luna and tablet tests also tap into
 * the home. The server is kept in a field so tearDown stops it after every test, failing ones
 * included. The xlarge qualifier on two tests makes Robolectric run them in a tablet-sized
 * configuration.
 */
package com.sollario.mustachetest.fragment.content.editions;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.sollario.mustachetest.AppStart;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.Activity_Mixed_FragmentHolderPro;
import com.sollario.mustachetest.fragment.supplements.vulcan.Fragment_SupplementsContainer_Vulcan_Tablet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The edition home templates: an edition-only app starts on the home its config's template names, which lists
 * the publication's editions from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MustacheApplication.class)
public class EditionTemplatesTest
{
    /**
     * Set by startWith; still null in a test that failed before serving, hence the check in
     * tearDown.
     */
    private ContentServer mServer;

    @After
    public void tearDown()
    {
        if (mServer != null)
            mServer.stop();
    }

    /**
     * Serves the template's edition-only content and returns the fragment that
     * AppStart.startEditionHome starts for it, given the same template and the text passed in.
     */
    private Fragment startWith(String template, String text) throws Exception
    {
        mServer = AppStart.serve(AppStart.editionOnly(template));
        return AppStart.startEditionHome(template, text);
    }

    @Test
    public void luna() throws Exception
    {
        Fragment home = startWith("Luna", "17 December");
        assertEquals(Fragment_MixedEdition_SinglePublication.class, home.getClass());
        // A tap on an edition goes through the app's access check: the sample's reader needs a login.
        home.getView().findViewById(R.id.edition_imageView).performClick();
        Intent next = AppStart.nextStarted();
        // The tap opens the fragment holder activity rather than the edition. getIntExtra falls
        // back to 0, so a missing requestCode extra also fails the next check.
        assertEquals(Activity_Mixed_FragmentHolderPro.class.getName(), next.getComponent().getClassName());
        assertEquals(1008, next.getIntExtra("requestCode", 0));
    }

    @Test
    public void sirius() throws Exception
    {
        assertEquals(Fragment_MixedEdition_SinglePublicationHighlight.class, startWith("Sirius", "17 December").getClass());
    }

    @Test
    public void vulcan() throws Exception
    {
        assertEquals(Fragment_MixedEdition_MultiPublication.class, startWith("Vulcan", "17 December").getClass());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void vulcanTablet() throws Exception
    {
        Fragment home = startWith("Vulcan", "17 December");
        assertEquals(Fragment_MixedEdition_MultiPublicationTablet.class, home.getClass());
        // The supplements row shows, and only its button opens the supplements screen.
        AppStart.waitFor(20000, () -> AppStart.findText(home.getView(), "Weekend 12 December") != null);
        String supplements = Fragment_SupplementsContainer_Vulcan_Tablet.class.getName();
        // Drains every activity started so far and fails if any of them loaded the supplements
        // screen, so the click below is the only thing that opens it.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            assertNotEquals(supplements, i.getStringExtra("loadThisFragment"));
        home.getView().findViewById(R.id.editionContent_supplementArchiveButton).performClick();
        assertEquals(supplements, AppStart.nextStarted().getStringExtra("loadThisFragment"));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void archiveTablet() throws Exception
    {
        assertEquals(Fragment_MixedEdition_ArchiveGrid.class, startWith("Rainbow", "17 December").getClass());
    }

    @Test
    public void archive() throws Exception
    {
        assertEquals(Fragment_MixedEdition_Archive.class, startWith("Archive_A", "17 December").getClass());
    }

    @Test
    public void saturn() throws Exception
    {
        assertEquals(Fragment_MixedEdition_SaturnContainer.class, startWith("Saturn", "17 December").getClass());
    }

    @Test
    public void pluto() throws Exception
    {
        assertEquals(Fragment_MixedEdition_Pluto_Phone.class, startWith("LaLib", "17 December").getClass());
    }
}
