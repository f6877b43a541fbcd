/*
 * Shows a simple menu config as a vertical RecyclerView list. setup gives it a linear layout
 * manager, the config's background colour and an item adapter over the expanded items, which draws
 * and handles rows through the same MetaHelper as the drawer.
 */
package com.sollario.dynamicmenu.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.dynamicmenu.helpers.MenuHelper_Base;
import com.sollario.dynamicmenu.helpers.MetaHelper;
import com.sollario.dynamicmenu.interfaces.config.IMenu_Simple;

/**
 * A plain list of a simple menu's items, drawn and tapped as the drawer's rows are.
 */
public class DynamicMenu extends RecyclerView {

    public DynamicMenu(Context context) {
        super(context);
    }

    public DynamicMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A background colour of 0 keeps the view's own. Any failure, such as a null config, is
     * printed and can leave the list without an adapter.
     */
    public void setup(IMenu_Simple config, MetaHelper metaHelper) {
        try {
            setLayoutManager(new LinearLayoutManager(getContext()));
            if (config.getBackgroundColor() != 0) {
                setBackgroundColor(config.getBackgroundColor());
            }
            setAdapter(new MenuHelper_Base.ItemAdapter(MenuHelper_Base.expandItems(config.getItems(), metaHelper), metaHelper));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
