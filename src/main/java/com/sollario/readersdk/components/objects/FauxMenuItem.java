package com.sollario.readersdk.components.objects;

import android.view.MenuItem;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuSetting;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

/**
 * An options-menu item handed on as a drawer menu item: its id and title; it has no drawer
 * styling, action or URL of its own. Made without a menu item (a subclass's config entry), it has
 * id 0 and no title.
 */
public class FauxMenuItem implements IMenuItem {
	protected MenuItem mItem;

	public FauxMenuItem() {
	}

	public FauxMenuItem(MenuItem item) {
		mItem = item;
	}

	@Override
	public int getItemId() {
		return mItem == null ? 0 : mItem.getItemId();
	}

	@Override
	public String getText() {
		return mItem == null || mItem.getTitle() == null ? null : mItem.getTitle().toString();
	}

	@Override
	public String getType() {
		return null;
	}

	@Override
	public String getAction() {
		return null;
	}

	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public String[] getMeta() {
		return null;
	}

	@Override
	public String getPresentationStyle() {
		return null;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public int getBackgroundColor() {
		return 0;
	}

	@Override
	public int getAltBackgroundColor() {
		return 0;
	}

	@Override
	public int[] getExtraColors() {
		return null;
	}

	@Override
	public IMenuFont getFont() {
		return null;
	}

	@Override
	public IMenuFill getFill() {
		return null;
	}

	@Override
	public IMenuSetting getSetting() {
		return null;
	}
}
