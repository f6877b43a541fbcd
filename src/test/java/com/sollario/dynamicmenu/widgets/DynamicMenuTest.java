/*
 * Robolectric test for DynamicMenu used as a flat list built from the settings config. The menu
 * gets two config items and a MetaHelper whose action helper records every item tap. After a
 * forced measure and layout there is one child view per item, in list order. Tapping the second
 * child must hand that same config item to performMenuItemAction.
 */
package com.sollario.dynamicmenu.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sollario.dynamicmenu.R;
import com.sollario.dynamicmenu.helpers.MetaHelper;
import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.helpers.IActionHelper;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;
import com.sollario.mustachetest.object.config.AppConfig_Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DynamicMenuTest {

	/**
	 * Fills only text and action, which is all the menu row and the tap handler use in this test.
	 */
	private static AppConfig_MenuItem setting(String text, String action) {
		AppConfig_MenuItem item = new AppConfig_MenuItem();
		item.text = text;
		item.action = action;
		return item;
	}

	@Test
	public void settingsMenuListsItsItemsAndATapReachesTheActionHelper() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// final, so the anonymous IActionHelper below can add to it.
		final ArrayList<IMenuItem> taps = new ArrayList<IMenuItem>();
		// The settings screen hands in itself as the action helper; this one records what reaches it.
		IActionHelper actions = new IActionHelper() {
			@Override
			public void performMenuItemAction(IMenuItem menuItem, View view) {
				taps.add(menuItem);
			}

			// Left empty; only item taps are exercised here.
			@Override
			public void performMenuTabAction(IMenuTab menuTab, View view) {
			}
		};
		AppConfig_Settings settings = new AppConfig_Settings();
		settings.mMenuItems = new ArrayList<AppConfig_MenuItem>();
		settings.mMenuItems.add(setting("Night mode", "daynightmode"));
		settings.mMenuItems.add(setting("Clear cache", "clearcache"));

		DynamicMenu menu = new DynamicMenu(activity);
		activity.setContentView(menu);
		// The recording helper goes in the same MetaHelper slot that the drawer tests fill with
		// the navigation helper.
		menu.setup(settings, new MetaHelper(null, null, actions, null, null, null, null));
		int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
		menu.measure(exactly, exactly);
		menu.layout(0, 0, 1000, 1000);

		// Two config items give two child rows, in list order, so child 1 is "Clear cache".
		assertEquals(2, menu.getChildCount());
		assertEquals("Clear cache", ((TextView) menu.getChildAt(1).findViewById(R.id.dynamicmenu_item_text)).getText().toString());
		menu.getChildAt(1).performClick();
		// assertSame: the tap passes the config item object itself, not a copy.
		assertSame(settings.mMenuItems.get(1), taps.get(0));
	}
}
