package com.sollario.dynamicmenu.helpers;

import com.sollario.dynamicmenu.interfaces.config.IMenu_Complex;

/**
 * The drawer menu of a complex menu config (header, tabs, items).
 */
public class MenuHelper_Drawer extends MenuHelper_Base {

    public MenuHelper_Drawer(IMenu_Complex config, MetaHelper metaHelper) {
        super(config, metaHelper);
    }
}
