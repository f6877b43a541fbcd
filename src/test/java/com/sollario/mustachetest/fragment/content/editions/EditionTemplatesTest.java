package com.sollario.mustachetest.fragment.content.editions;


import androidx.fragment.app.Fragment;

import com.sollario.mustachetest.AppStart;
import com.sollario.mustachetest.MustacheApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ContentServer;

import static org.junit.Assert.assertEquals;

/**
 * The edition home templates: an edition-only app starts on the home its config's template names, which lists
 * the publication's editions from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MustacheApplication.class)
public class EditionTemplatesTest
{
    private ContentServer mServer;

    @After
    public void tearDown()
    {
        if (mServer != null)
            mServer.stop();
    }

    private Fragment startWith(String template, String text) throws Exception
    {
        mServer = AppStart.serve(AppStart.editionOnly(template));
        return AppStart.startEditionHome(template, text);
    }

    @Test
    public void luna() throws Exception
    {
        assertEquals(Fragment_MixedEdition_SinglePublication.class, startWith("Luna", "17 December").getClass());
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
        assertEquals(Fragment_MixedEdition_MultiPublicationTablet.class, startWith("Vulcan", "17 December").getClass());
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
