package com.sollario.dynamicmenu.interfaces.config;

import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

import java.util.ArrayList;

/**
 * A tab of the drawer: its name, icon and tint, its action and meta (for a tab without items), and
 * the items it lists.
 */
public interface IMenuTab {
    String getAction();

    String getName();

    String getMeta();

    String getIcon();

    int getTintColor();

    ArrayList<? extends IMenuItem> getItems();
}
