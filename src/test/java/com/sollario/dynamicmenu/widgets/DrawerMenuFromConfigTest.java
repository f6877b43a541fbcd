package com.sollario.dynamicmenu.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.dynamicmenu.R;
import com.sollario.dynamicmenu.helpers.MenuHelper_Drawer;
import com.sollario.dynamicmenu.helpers.MetaHelper;
import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.helpers.IActionHelper;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.mustachetest.component.download.feed.parser.Parser_Config;
import com.sollario.mustachetest.object.config.AppConfig_Menu;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DrawerMenuFromConfigTest {

	private static final String MENU = "{\"openFrom\":\"%s\",\"width\":300,"
			+ "\"header\":{\"text\":\"Menu\",\"close\":{\"text\":\"Done\",\"position\":\"left\"}},"
			+ "\"tabs\":{\"content\":["
			+ "{\"name\":\"News\",\"items\":[{\"type\":\"normal\",\"text\":\"Home\",\"action\":\"openurl\",\"url\":\"http://127.0.0.1:8765/home\"},"
			+ "{\"type\":\"normal\",\"text\":\"Weather\",\"action\":\"weather\",\"meta1\":\"london\",\"fill\":{\"color\":\"#ff0000\",\"width\":4}}]},"
			+ "{\"name\":\"Paper\",\"items\":[{\"type\":\"normal\",\"text\":\"Today\",\"action\":\"epaper\",\"PublicationGUID\":\"p-1\"}]},"
			+ "{\"name\":\"Settings\",\"action\":\"settings\"}]}}";

	private AppCompatActivity mActivity;
	private final ArrayList<Object> mTaps = new ArrayList<Object>();
	private MetaHelper mMetaHelper;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// The app hands in its navigation helper; this one records what reaches it.
		IActionHelper actions = new IActionHelper() {
			@Override
			public void performMenuItemAction(IMenuItem menuItem, View view) {
				mTaps.add(menuItem);
			}

			@Override
			public void performMenuTabAction(IMenuTab menuTab, View view) {
				mTaps.add(menuTab);
			}
		};
		mMetaHelper = new MetaHelper(null, null, actions, null, null, null, null);
	}

	private MenuHelper_Drawer drawer(String openFrom, DynamicDrawerLayout layout) throws Exception {
		AppConfig_Menu menu = Parser_Config.parseMenu(new JSONObject(String.format(MENU, openFrom)));
		MenuHelper_Drawer helper = new MenuHelper_Drawer(menu, mMetaHelper);
		layout.addView(new View(mActivity));
		mActivity.setContentView(layout);
		layout.setup(helper, new Toolbar(mActivity), 0, true);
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
	public void configMenuFillsTheDrawerAndATapReachesTheActionHelper() throws Exception {
		DynamicDrawerLayout layout = new DynamicDrawerLayout(mActivity);
		MenuHelper_Drawer helper = drawer("Left", layout);

		assertEquals("Menu", ((TextView) helper.leftDrawer.findViewById(R.id.dynamicmenu_header_text)).getText().toString());
		assertEquals("Done", ((TextView) helper.leftDrawer.findViewById(R.id.dynamicmenu_header_close)).getText().toString());
		assertEquals(java.util.Arrays.asList("Home", "Weather"), texts(helper.leftRecycler));
		assertEquals(View.VISIBLE, helper.leftRecycler.getChildAt(1).findViewById(R.id.dynamicmenu_item_fill).getVisibility());

		helper.leftRecycler.getChildAt(0).performClick();
		IMenuItem tapped = (IMenuItem) mTaps.get(0);
		assertEquals("openurl", tapped.getAction());
		assertEquals("http://127.0.0.1:8765/home", tapped.getUrl());
		helper.leftRecycler.getChildAt(1).performClick();
		assertEquals("london", ((IMenuItem) mTaps.get(1)).getMeta()[0]);
		assertSame(mTaps.get(1), helper.leftRecycler.getChildAt(1).getTag(R.id.tag_navigationMenu_tab));
	}
}
