package com.sollario.dynamicmenu.interfaces.helpers;

/**
 * Gives a colour that reads on the given one.
 */
public interface IColorHelper {
    int getInvertedColor(int color);
}
