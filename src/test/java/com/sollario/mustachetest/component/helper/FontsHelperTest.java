/*
 * Builds FontsHelper on the real application and checks that the bundled regular font is known by
 * the PostScript name found in its file. Its name maps to the asset path, and asking for that name
 * gives a Typeface other than the system default.
 */
package com.sollario.mustachetest.component.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Typeface;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The bundled fonts are known by their PostScript names (read from the font files).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MustacheApplication.class)
public class FontsHelperTest {

    @Test
    public void bundledFontsAreFoundByTheirPostScriptName() {
        MustacheApplication app = (MustacheApplication) RuntimeEnvironment.getApplication();
        FontsHelper fonts = new FontsHelper(app);

        String name = app.getString(R.string.customFonts_regular);
        // The key is the name stored in the customFonts_regular string resource, and the value is
        // the asset path inside the app.
        assertEquals("fonts/DejaVuSans.ttf", fonts.mFontsMap.get(name));
        assertNotSame(Typeface.DEFAULT, fonts.getTypeFace(name));
    }
}
