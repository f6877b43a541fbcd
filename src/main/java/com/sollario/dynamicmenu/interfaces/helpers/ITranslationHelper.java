package com.sollario.dynamicmenu.interfaces.helpers;

/**
 * Gives the app's translation of a text.
 */
public interface ITranslationHelper {
    String getTranslatedString(String stringToTranslate);
}
