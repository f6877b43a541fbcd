package com.sollario.dynamicmenu.interfaces.config;

/**
 * The header's close item: text or image, the RelativeLayout rule that places it (0 = right), its
 * tint and font.
 */
public interface IMenuClose {
    String getText();

    String getImage();

    int getPosition();

    int getTint();

    IMenuFont getFont();
}
