package com.sollario.dynamicmenu.interfaces.config;

import java.util.ArrayList;

/**
 * A drawer menu: a header (with its close item), tabs each holding items, the drawer's background
 * colour and width (dp; 0 = default), and the tab bar's colours and font.
 */
public interface IMenu_Complex extends IMenu {
    IMenuHeader getHeader();

    ArrayList<? extends IMenuTab> getTabs();

    int getBackgroundColor();

    int getWidth();

    int getTabsBackgroundColor();

    int getTabsSelectedBackgroundColor();

    IMenuFont getTabsFont();
}
