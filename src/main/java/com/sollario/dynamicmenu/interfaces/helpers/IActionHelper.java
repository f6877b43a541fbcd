package com.sollario.dynamicmenu.interfaces.helpers;

import android.view.View;

import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

/**
 * Carries out what a tapped menu item or tab stands for.
 */
public interface IActionHelper {
    void performMenuItemAction(IMenuItem menuItem, View view);

    void performMenuTabAction(IMenuTab menuTab, View view);
}
