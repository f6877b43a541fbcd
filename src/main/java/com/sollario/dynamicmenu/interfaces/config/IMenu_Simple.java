package com.sollario.dynamicmenu.interfaces.config;

import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

import java.util.ArrayList;

/**
 * A plain list menu: its items, background colour and width (dp; 0 = default).
 */
public interface IMenu_Simple extends IMenu {
    ArrayList<? extends IMenuItem> getItems();

    int getBackgroundColor();

    int getWidth();
}
