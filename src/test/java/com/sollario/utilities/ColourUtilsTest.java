/*
 * Checks how ColourUtils turns config colour strings into ARGB ints, how it applies opacity, and
 * the colours it derives from others.
 */
package com.sollario.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColourUtilsTest {

    @Test
    public void parsesTheConfigColourForms() {
        assertEquals(0xFFED1A2F, ColourUtils.convertRgbToColour("#ed1a2f"));
        // In eight-digit hex the first pair is alpha, so #80ed1a2f gives 0x80 over ED1A2F.
        assertEquals(0x80ED1A2F, ColourUtils.convertRgbToColour("#80ed1a2f"));
        // The leading '#' is optional.
        assertEquals(0xFFED1A2F, ColourUtils.convertRgbToColour("ed1a2f"));
        // Three decimal parts are read as red, green and blue: 10, 20, 30 give 0A, 14, 1E, fully
        // opaque.
        assertEquals(0xFF0A141E, ColourUtils.convertRgbToColour("10,20,30"));
        assertEquals(0xFF0A141E, ColourUtils.convertRgbToColour("rgb(10, 20, 30)"));
        // An rgba alpha of 0.5 becomes 0x80, since 0.5 × 255 = 127.5 rounds to 128.
        assertEquals(0x800A141E, ColourUtils.convertRgbToColour("rgba(10, 20, 30, 0.5)"));
    }

    @Test
    public void badColoursGiveZero() {
        // Every unreadable form yields 0 rather than an exception.
        assertEquals(0, ColourUtils.convertRgbToColour(""));
        assertEquals(0, ColourUtils.convertRgbToColour(null));
        assertEquals(0, ColourUtils.convertRgbToColour("section"));
        // A component above 255 makes the whole colour unreadable, as does having only two parts.
        assertEquals(0, ColourUtils.convertRgbToColour("rgb(300, 0, 0)"));
        assertEquals(0, ColourUtils.convertRgbToColour("1,2"));
    }

    @Test
    public void opacityIsAFractionOrAPercentage() {
        assertEquals(0x80FF0000, ColourUtils.convertRgbToColour("#ff0000", "0.5"));
        // An opacity above 1 is read as a percentage, so 50 acts like 0.5 and gives alpha 0x80.
        assertEquals(0x80FF0000, ColourUtils.convertRgbToColour("#ff0000", "50"));
        assertEquals(0xFFFF0000, ColourUtils.convertRgbToColour("#ff0000", "1"));
        // An empty opacity leaves the colour fully opaque.
        assertEquals(0xFFFF0000, ColourUtils.convertRgbToColour("#ff0000", ""));
    }

    @Test
    public void derivedColours() {
        // Each RGB channel becomes 255 minus itself while alpha stays: ED→12, 1A→E5, 2F→D0.
        assertEquals(0xFF12E5D0, ColourUtils.getInvertedColour(0xFFED1A2F));
        assertTrue(ColourUtils.shouldUseWhite(Color.BLACK));
        // A dark red wants white text on it, while white and yellow do not.
        assertTrue(ColourUtils.shouldUseWhite(0xFF8B181D));
        assertFalse(ColourUtils.shouldUseWhite(Color.WHITE));
        assertFalse(ColourUtils.shouldUseWhite(Color.YELLOW));
        // Bleaching by .5 moves each channel halfway to 255: red stays FF and green and blue go
        // from 00 to 7F.
        assertEquals(0xFFFF7F7F, ColourUtils.bleach(Color.RED, .5f));
    }
}
