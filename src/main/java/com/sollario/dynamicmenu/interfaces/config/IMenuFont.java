package com.sollario.dynamicmenu.interfaces.config;

/**
 * A text style: font name (for IFontHelper), size in sp and colour (0 = default).
 */
public interface IMenuFont {
    String getName();

    int getSize();

    int getColor();
}
