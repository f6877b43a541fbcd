package com.sollario.infinitypro.object;

import android.view.MenuItem;

import com.sollario.readersdk.components.objects.FauxMenuItem;

/**
 * A reader menu entry: either a real menu item of the reader menus, or an item of the config's
 * reader menu (action, text, url, type and two meta values).
 */
public class ES_FauxMenuItem extends FauxMenuItem {
    public String action;
    public String text;
    public String url;
    public String type;
    public String meta1;
    public String meta2;

    public ES_FauxMenuItem(MenuItem menuItem) {
        super(menuItem);
    }

    public ES_FauxMenuItem(String action) {
        super();
        this.action = action;
    }
}
