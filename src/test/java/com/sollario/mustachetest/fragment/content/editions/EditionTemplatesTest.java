package com.sollario.mustachetest.fragment.content.editions;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sollario.mustachetest.AppStart;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.fragment.content.Fragment_MixedContent_Edition;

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

    /** Starts the app with the template; returns the edition home once it shows the newest edition's name. */
    private Fragment startWith(final String template, String text) throws Exception
    {
        mServer = AppStart.serve(json -> {
            json.getJSONObject("Settings").put("isEditionOnlyApp", true);
            json.getJSONObject("Templates").put("phone", template).put("tablet", template);
        });
        final MixedMainActivity main = AppStart.start(MixedMainActivity.class).get();
        final Fragment[] home = new Fragment[1];
        try
        {
            AppStart.waitFor(20000, () -> {
                for (Fragment f : main.getSupportFragmentManager().getFragments())
                    if (f instanceof Fragment_MixedContent_Edition)
                        home[0] = f.getChildFragmentManager().findFragmentById(R.id.editionFragment_content);
                return home[0] != null && home[0].getView() != null && findText(home[0].getView(), text) != null;
            });
        }
        catch (AssertionError e)
        {
            throw new AssertionError(template + ": " + home[0] + " shows no '" + text + "'", e);
        }
        return home[0];
    }

    static TextView findText(View v, String text)
    {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown())
            return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null)
                    return t;
            }
        return null;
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
