package com.sollario.dynamicmenu.interfaces.objects;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuSetting;

/**
 * One menu row. An item of type "sections" stands for the sections of the app's sections handler.
 * Height is in dp (0 = default); a background colour of 0 leaves the menu's own.
 */
public interface IMenuItem {
    String getType();

    String getText();

    String getAction();

    String getUrl();

    String[] getMeta();

    String getPresentationStyle();

    int getItemId();

    int getHeight();

    int getBackgroundColor();

    int getAltBackgroundColor();

    int[] getExtraColors();

    IMenuFont getFont();

    IMenuFill getFill();

    IMenuSetting getSetting();
}
