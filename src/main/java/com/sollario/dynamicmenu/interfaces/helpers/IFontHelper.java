package com.sollario.dynamicmenu.interfaces.helpers;

import android.graphics.Typeface;

/**
 * Gives the typeface of a font name.
 */
public interface IFontHelper {
    Typeface getTypeFace(String fontName);
}
