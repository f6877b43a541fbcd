/*
 * Robolectric tests for DynamicDrawerLayout with menu config objects built in code. The menu's
 * openFrom gravity decides which drawers the MenuHelper_Drawer gets. LEFT and RIGHT give one side,
 * and FILL gives both with the tab bar hidden. The second test taps the tab bar. A tab with items
 * swaps the list and the selection. A tab without items is handed to the app's navigation helper,
 * which opens the settings screen. Each drawer is set up on a new layout that becomes the
 * activity's content view, then measured and laid out.
 */
package com.sollario.dynamicmenu.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.dynamicmenu.R;
import com.sollario.dynamicmenu.helpers.MenuHelper_Drawer;
import com.sollario.dynamicmenu.helpers.MetaHelper;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.activity.Activity_Mixed_Settings;
import com.sollario.mustachetest.component.helper.MixedNavigationHelper;
import com.sollario.mustachetest.object.config.AppConfig_Menu;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuHeader;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabContent;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabItem;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DynamicDrawerLayoutTest {

	/**
	 * Created fresh for each test in setUp, so started intents and content views do not carry over
	 * between tests.
	 */
	private AppCompatActivity mActivity;
	private MetaHelper mMetaHelper;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// Taps go to the app's own navigation helper, as in the main screen.
		MixedNavigationHelper navigation = new MixedNavigationHelper(MustacheApplication.getInstance());
		navigation.mActivity = mActivity;
		// The navigation helper is the only non-null argument, and it is what both taps and
		// item-less tab actions reach in these tests.
		mMetaHelper = new MetaHelper(null, null, navigation, null, null, null, null);
	}

	private static AppConfig_MenuTabItem item(String text, String action) {
		AppConfig_MenuTabItem item = new AppConfig_MenuTabItem();
		item.mType = "normal";
		item.mText = text;
		item.mAction = action;
		return item;
	}

	private static AppConfig_MenuTabContent tab(String name, AppConfig_MenuTabItem... items) {
		AppConfig_MenuTabContent tab = new AppConfig_MenuTabContent();
		tab.mName = name;
		// The tab's action is its name in lower case, e.g. "Settings" gives "settings", which the
		// navigation helper turns into the settings screen.
		tab.mAction = name.toLowerCase();
		// A tab with no items gets null rather than an empty list, so the Settings tab has mItems
		// == null.
		tab.mItems = items.length > 0 ? new ArrayList<AppConfig_MenuTabItem>(Arrays.asList(items)) : null;
		return tab;
	}

	/** The app's menu config: tabs News (Home, Weather), Paper (Today) and Settings (no items). */
	private static AppConfig_Menu menu(int openFrom) {
		AppConfig_Menu menu = new AppConfig_Menu();
		// openFrom takes a Gravity constant: LEFT, RIGHT, or FILL for drawers on both sides.
		menu.mOpenFrom = openFrom;
		menu.mTabs = new AppConfig_MenuTabs();
		menu.mTabs.mTabs = new ArrayList<AppConfig_MenuTabContent>(Arrays.asList(
				tab("News", item("Home", "openurl"), item("Weather", "weather")), tab("Paper", item("Today", "epaper")), tab("Settings")));
		menu.mHeader = new AppConfig_MenuHeader();
		menu.mHeader.mText = "Menu";
		return menu;
	}

	/**
	 * Each call needs a new DynamicDrawerLayout. The content child is added to the layout given,
	 * and setContentView then replaces whatever the activity showed before.
	 */
	private MenuHelper_Drawer drawer(int openFrom, DynamicDrawerLayout layout) throws Exception {
		AppConfig_Menu menu = menu(openFrom);
		MenuHelper_Drawer helper = new MenuHelper_Drawer(menu, mMetaHelper);
		layout.addView(new View(mActivity));
		mActivity.setContentView(layout);
		layout.setup(helper, new Toolbar(mActivity), 0, true);
		// Measuring and laying out at 1000 by 1000 makes the drawer RecyclerViews attach their
		// rows so texts() can read them.
		int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
		layout.measure(exactly, exactly);
		layout.layout(0, 0, 1000, 1000);
		return helper;
	}

	private static ArrayList<String> texts(RecyclerView list) {
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(R.id.dynamicmenu_item_text)).getText().toString());
		}
		return texts;
	}

	@Test
	public void theConfigsSideGivesTheDrawers() throws Exception {
		MenuHelper_Drawer left = drawer(Gravity.LEFT, new DynamicDrawerLayout(mActivity));
		assertNotNull(left.leftDrawer);
		assertNull(left.rightDrawer);
		// The left drawer is placed by DrawerLayout.LayoutParams with gravity LEFT.
		assertEquals(Gravity.LEFT, ((androidx.drawerlayout.widget.DrawerLayout.LayoutParams) left.leftDrawer.getLayoutParams()).gravity);

		MenuHelper_Drawer right = drawer(Gravity.RIGHT, new DynamicDrawerLayout(mActivity));
		assertNull(right.leftDrawer);
		// With RIGHT, the right list shows the first tab, News.
		assertEquals(Arrays.asList("Home", "Weather"), texts(right.rightRecycler));

		// Both sides: the left list shows the first tab, the right one the second, and no tab bar.
		MenuHelper_Drawer both = drawer(Gravity.FILL, new DynamicDrawerLayout(mActivity));
		assertEquals(Arrays.asList("Home", "Weather"), texts(both.leftRecycler));
		// With FILL, the right list shows the second tab, Paper, whose only item is Today.
		assertEquals(1, both.rightRecycler.getAdapter().getItemCount());
		assertEquals(View.GONE, both.leftDrawer.findViewById(R.id.dynamicmenu_tabs).getVisibility());
	}

	@Test
	public void aTabWithItemsShowsThemAndOneWithoutGoesToTheActionHelper() throws Exception {
		DynamicDrawerLayout layout = new DynamicDrawerLayout(mActivity);
		MenuHelper_Drawer helper = drawer(Gravity.LEFT, layout);
		LinearLayout tabs = helper.leftDrawer.findViewById(R.id.dynamicmenu_tabs);
		// One tab view per config tab (News, Paper, Settings), with the first selected at start.
		assertEquals(3, tabs.getChildCount());
		assertTrue(tabs.getChildAt(0).isSelected());

		// Tapping Paper, which has items, shows its single item and moves the selection. It starts
		// no activity.
		tabs.getChildAt(1).performClick();
		assertEquals(1, helper.leftRecycler.getAdapter().getItemCount());
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());
		assertNull(shadowOf(mActivity).getNextStartedActivity());

		// The Settings tab has no items: its action opens the settings screen.
		tabs.getChildAt(2).performClick();
		// Settings has no items, so its tap goes to the action helper and opens
		// Activity_Mixed_Settings. The list keeps Paper's one item.
		assertEquals(Activity_Mixed_Settings.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, helper.leftRecycler.getAdapter().getItemCount());
	}
}
