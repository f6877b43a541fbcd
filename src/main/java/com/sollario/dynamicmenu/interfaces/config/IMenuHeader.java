package com.sollario.dynamicmenu.interfaces.config;

/**
 * The drawer's header: text or image, colours, height (dp; 0 = default), the RelativeLayout rule
 * that places its text (e.g. RelativeLayout.CENTER_IN_PARENT), and its close item.
 */
public interface IMenuHeader {
    IMenuClose getClose();

    String getText();

    String getImage();

    int getBackgroundColor();

    int getHeight();

    int getPosition();

    int getTint();

    IMenuFont getFont();
}
