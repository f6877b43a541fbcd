/*
 * Robolectric test that drives the drawer menu from JSON parsed by Parser_Config.parseMenu. It
 * does not build config objects by hand. The parsed menu and a MetaHelper wrapping the app's
 * MixedNavigationHelper go into a MenuHelper_Drawer. DynamicDrawerLayout.setup then builds the
 * drawer views. A forced measure and layout makes the RecyclerView create its rows. The test
 * checks the header, the rows of the first tab, a row's fill, the tag that links a row to its
 * config item, and where a tap on an openurl item leads.
 */
package com.sollario.dynamicmenu.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.dynamicmenu.R;
import com.sollario.dynamicmenu.helpers.MenuHelper_Drawer;
import com.sollario.dynamicmenu.helpers.MetaHelper;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.download.feed.parser.Parser_Config;
import com.sollario.mustachetest.component.helper.MixedNavigationHelper;
import com.sollario.mustachetest.object.config.AppConfig_Menu;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DrawerMenuFromConfigTest {

	/**
	 * The menu opens from the left, so only the left drawer is expected. It has two tabs: News
	 * holds Home (openurl) and Weather (weather, with a fill). Paper holds one epaper item.
	 */
	private static final String MENU = "{\"openFrom\":\"Left\",\"width\":300,"
			+ "\"header\":{\"text\":\"Menu\",\"close\":{\"text\":\"Done\",\"position\":\"left\"}},"
			+ "\"tabs\":{\"content\":["
			+ "{\"name\":\"News\",\"items\":[{\"type\":\"normal\",\"text\":\"Home\",\"action\":\"openurl\",\"url\":\"http://127.0.0.1:8765/home\"},"
			+ "{\"type\":\"normal\",\"text\":\"Weather\",\"action\":\"weather\",\"meta1\":\"london\",\"fill\":{\"color\":\"#ff0000\",\"width\":4}}]},"
			+ "{\"name\":\"Paper\",\"items\":[{\"type\":\"normal\",\"text\":\"Today\",\"action\":\"epaper\",\"PublicationGUID\":\"p-1\"}]}]}}";

	/**
	 * Reads only rows the RecyclerView has laid out, so it returns an empty list unless measure
	 * and layout have run.
	 */
	private static ArrayList<String> texts(RecyclerView list) {
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(R.id.dynamicmenu_item_text)).getText().toString());
		}
		return texts;
	}

	@Test
	public void configMenuFillsTheDrawerAndATapGoesToTheAppsNavigation() throws Exception {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		MustacheApplication application = MustacheApplication.getInstance();
		MixedNavigationHelper navigation = new MixedNavigationHelper(application);
		// The helper starts its intents from this activity, which is where the Robolectric shadow
		// records them.
		navigation.mActivity = activity;
		AppConfig_Menu menu = Parser_Config.parseMenu(new JSONObject(MENU));
		MenuHelper_Drawer helper = new MenuHelper_Drawer(menu, new MetaHelper(null, null, navigation, application.mSectionsHandler, null, application, null));

		DynamicDrawerLayout layout = new DynamicDrawerLayout(activity);
		layout.addView(new View(activity));
		activity.setContentView(layout);
		layout.setup(helper, new Toolbar(activity), 0, true);
		// An EXACTLY 1000-pixel spec in both directions plus a layout pass make the RecyclerView
		// bind and attach its rows. Without them getChildAt(0) would be null.
		int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
		layout.measure(exactly, exactly);
		layout.layout(0, 0, 1000, 1000);

		assertEquals("Menu", ((TextView) helper.leftDrawer.findViewById(R.id.dynamicmenu_header_text)).getText().toString());
		assertEquals("Done", ((TextView) helper.leftDrawer.findViewById(R.id.dynamicmenu_header_close)).getText().toString());
		assertEquals(Arrays.asList("Home", "Weather"), texts(helper.leftRecycler));
		// Only Weather has a fill in the JSON, and its fill view is shown.
		assertEquals(View.VISIBLE, helper.leftRecycler.getChildAt(1).findViewById(R.id.dynamicmenu_item_fill).getVisibility());
		// assertSame: the row's tag is the parsed config item object itself, the second item of
		// the first tab.
		assertSame(menu.mTabs.mTabs.get(0).mItems.get(1), helper.leftRecycler.getChildAt(1).getTag(R.id.tag_navigationMenu_tab));

		// "openurl" opens the item's URL through the app's navigation helper.
		helper.leftRecycler.getChildAt(0).performClick();
		// An openurl tap starts an ACTION_CHOOSER intent. The intent it wraps in EXTRA_INTENT
		// carries the item's URL as its data.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, started.getAction());
		assertEquals("http://127.0.0.1:8765/home", ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
	}
}
