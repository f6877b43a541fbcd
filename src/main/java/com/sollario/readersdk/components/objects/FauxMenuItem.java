package com.sollario.readersdk.components.objects;

import android.view.MenuItem;

import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

/**
 * An options-menu item handed on as a drawer menu item.
 */
public class FauxMenuItem implements IMenuItem {
	protected MenuItem mItem;

	public FauxMenuItem(MenuItem item) {
		mItem = item;
	}

	@Override
	public int getItemId() {
		return mItem.getItemId();
	}
}
