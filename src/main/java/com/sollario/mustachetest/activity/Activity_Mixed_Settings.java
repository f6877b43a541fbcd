/*
 * Builds and runs a settings screen. loadContent takes the configured settings items, or a default
 * set when none are configured. It adds rows for section reordering, notifications, a push token
 * and the app version, then hands the list to a DynamicMenu. A tap reaches loadSetting, which
 * picks a handler from the item's action string. Most handlers either start a new
 * Activity_Mixed_FragmentHolderPro that carries a fragment class name, when DeviceUtils reports a
 * phone, or swap the fragment into childFragmentContainer, where mFragment tracks the one shown.
 */
package com.sollario.mustachetest.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sollario.dynamicmenu.helpers.MetaHelper;
import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.config.IMenu_Simple;
import com.sollario.dynamicmenu.interfaces.helpers.IActionHelper;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.dynamicmenu.widgets.DynamicMenu;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Consts;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.mustachetest.fragment.Fragment_WebView;
import com.sollario.mustachetest.fragment.setting.Fragment_Setting_ClearCache;
import com.sollario.mustachetest.fragment.setting.Fragment_Setting_ClearContent;
import com.sollario.mustachetest.fragment.setting.Fragment_Setting_ForceDeleteEditions;
import com.sollario.mustachetest.fragment.setting.Fragment_Setting_NightMode;
import com.sollario.mustachetest.fragment.setting.Fragment_Setting_Notifications;
import com.sollario.mustachetest.fragment.setting.Fragment_Setting_SectionsZones;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabItem;
import com.sollario.pushsuite.InfinityPushSDK;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.NetworkUtils;

import java.util.ArrayList;

public class Activity_Mixed_Settings extends Activity_Mixed_FragmentHolderPro implements IActionHelper {
	/**
	 * Intent extra key read in onCreate. Its value must be a Parcelable AppConfig_MenuItem, and
	 * that item is opened right after the menu is built.
	 */
	public static final String ARGS_SELECTED_SETTING = "selectedSetting";

	protected MustacheApplication	mApplication;
	
	/**
	 * Fragment now in childFragmentContainer. loadAsFragment sets it when it swaps fragments, and
	 * loadBlank removes it from the pane.
	 */
	protected Fragment_MustacheBasic	mFragment;
	
	protected AppConfig_MenuItem		mSelectedItem;
	/**
	 * Reads the menu item from the view's R.id.metaItem tag and ignores views tagged with anything
	 * else.
	 */
	protected View.OnClickListener 		mItemClickListener;
	
	/**
	 * Makes trackViewSettings run only on this instance's first onResume, not each time the user
	 * comes back from a child screen.
	 */
	protected boolean					firstTime = true;
	
	private DynamicMenu mDynamicMenu;
	private MetaHelper mMetaHelper;
	
	public Activity_Mixed_Settings(){
		// The application singleton is fetched in the constructor, so it is ready before onCreate.
		// Every other method reads config, flags and helpers through it.
		mApplication = MustacheApplication.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each setup step shares this catch, so a failure only prints a stack trace. The activity
		// stays open with whatever was set up before the failure.
		try{
			//Set clickHandler
			mItemClickListener = new View.OnClickListener() {
				public void onClick(View v) {
					try{
						Object tag = v.getTag(R.id.metaItem);
						if(tag instanceof AppConfig_MenuItem){
							final AppConfig_MenuItem item = (AppConfig_MenuItem)tag;
							// Rows with action "donothing", such as the injected app-version row,
							// or "none" are display-only, and tapping them opens nothing here.
							if(!item.action.equalsIgnoreCase("donothing") && !item.action.equalsIgnoreCase("none")){
								loadSetting(item);
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			};
			
			//Load Bundle args if one is provided
			Bundle args = getIntent().getExtras();
			if(args != null){
				if(args.containsKey(ARGS_SELECTED_SETTING)){
					mSelectedItem = (AppConfig_MenuItem)args.getParcelable(ARGS_SELECTED_SETTING);
				}
			}
			
			//Setup
			mMetaHelper = createMetaHelper();
			loadContent();
			trackPage();
			
			// A preselected setting is opened only after the menu exists. On phones this screen
			// then finishes, so going back from the opened setting skips this list.
			if(mSelectedItem != null){
				loadSetting(mSelectedItem);
				if(mApplication.isPhone){
					finish();
				}
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		
	}
	
	protected void loadSetting(IMenuItem item){
		try{
			Log.w("Dana", "MenuItem: [" + item.getAction() + "] " + item.getType() + ", " + item.getText());
			// Actions are compared ignoring case. Any action not matched below, "donothing"
			// included, falls to loadBlank and clears the side pane.
			if(item.getAction().equalsIgnoreCase("daynightmode")){
				loadDayNightMode();
			}else if(item.getAction().equalsIgnoreCase("openurl")){
				// Only "privacy" URLs open in the app, and only with a network connection;
				// otherwise a translated toast is shown. Other URLs go to the application's
				// openUrl.
				if("privacy".equalsIgnoreCase(item.getType())){
					if(NetworkUtils.isConnected(this)){
						loadAsWebView(item);
					}else{
						Toast.makeText(this, mApplication.getTranslatedString(getString(R.string.No_Internet_Connection)), Toast.LENGTH_SHORT).show();
					}
				}else{
					MustacheApplication.getInstance().openUrl(this, item.getUrl());
				}
			}else if(item.getAction().equalsIgnoreCase("feedback")){
				mApplication.sendFeedback(this, item.getUrl(), mApplication.getTranslatedString(R.string.feedback_title_reader), "");
			}else if(item.getAction().equalsIgnoreCase("notifications")){
				loadNotifications();
			}else if(item.getAction().equalsIgnoreCase("clearcache")){
				// This application flag picks the clearing screen: ClearContent when clearing the
				// cache should also clear editions, else ClearCache. Both use the same title
				// string.
				if(mApplication.mSettingsClearCacheIncludesClearEditions){
					loadClearContent();
				}else{
					loadClearCache();
				}
			}else if(item.getAction().equalsIgnoreCase("forceClear")){
				loadForceClear();
			}else if(item.getAction().equalsIgnoreCase("reorder") || item.getAction().equalsIgnoreCase("sections")){
				loadReorder();
			}else if(item.getAction().equalsIgnoreCase("copyMeta")){
				copyMeta(item);
			}else{
				loadBlank();
			}
			
			// Runs after every dispatch, the loadBlank fallback included. The tab item only
			// carries the translated text, and the event is tagged "Settings".
			if(mApplication.mTrackingHelper != null){
				AppConfig_MenuTabItem tabItem = new AppConfig_MenuTabItem();
				tabItem.mText = mApplication.getTranslatedString(item.getText());
				mApplication.mTrackingHelper.trackMenuItemClicked(mApplication.mContext, tabItem, "Settings");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the currently displayed fragment, if any.
	 */
	protected void loadBlank(){
		try{	
			if(mFragment != null){
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft2 = fm.beginTransaction();
				ft2.remove(mFragment);
				ft2.commit();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same phone split as the other loaders: phones get a holder activity with a translated title,
	 * other devices get the fragment in the side pane.
	 */
	protected void loadForceClear(){
		try{
			if(DeviceUtils.isPhone(this)){
				String fragName = Fragment_Setting_ForceDeleteEditions.class.getName();
				loadAsActivity(fragName, mApplication.getTranslatedString(R.string.settings_forceClear_title));
			}else{
				Fragment_Setting_ForceDeleteEditions fragment_ForceDeleteEditions = new Fragment_Setting_ForceDeleteEditions();
				loadAsFragment(fragment_ForceDeleteEditions);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The bundle holds url and disableRedirectPrompt=true. On phones it is merged into the intent
	 * extras; otherwise it becomes the fragment's arguments. The title comes from the item's
	 * translated text.
	 */
	protected void loadAsWebView(IMenuItem item){
		try{
			Bundle b = new Bundle();
			b.putString("url", item.getUrl());
			b.putBoolean("disableRedirectPrompt", true);
			if(DeviceUtils.isPhone(this)){
				String fragName = Fragment_WebView.class.getName();
				loadAsActivity(fragName, mApplication.getTranslatedString(item.getText()), b);
			}else{
				Fragment_WebView fragment_WebView = new Fragment_WebView();
				fragment_WebView.setArguments(b);
				loadAsFragment(fragment_WebView);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the night-mode screen, with the same phone split as the loaders around it.
	 */
	protected void loadDayNightMode(){
		try{
			if(DeviceUtils.isPhone(this)){
				String fragName = Fragment_Setting_NightMode.class.getName();
				loadAsActivity(fragName, mApplication.getTranslatedString(R.string.settings_nightMode_title));
			}else{
				Fragment_Setting_NightMode fragment_NightMode = new Fragment_Setting_NightMode();
				loadAsFragment(fragment_NightMode);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the cache-clearing screen when clearing the cache does not include editions.
	 */
	protected void loadClearCache(){
		try{
			if(DeviceUtils.isPhone(this)){
				String fragName = Fragment_Setting_ClearCache.class.getName();
				loadAsActivity(fragName, mApplication.getTranslatedString(R.string.settings_clearCache_title));
			}else{
				Fragment_Setting_ClearCache fragment_ClearCache = new Fragment_Setting_ClearCache();
				loadAsFragment(fragment_ClearCache);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the screen that also clears editions. Its title string is the same as the clear-cache
	 * one.
	 */
	protected void loadClearContent(){
		try{
			if(DeviceUtils.isPhone(this)){
				String fragName = Fragment_Setting_ClearContent.class.getName();
				loadAsActivity(fragName, mApplication.getTranslatedString(R.string.settings_clearCache_title));
			}else{
				Fragment_Setting_ClearContent fragment_ClearContent = new Fragment_Setting_ClearContent();
				loadAsFragment(fragment_ClearContent);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void loadNotifications(){
		try{
			if(DeviceUtils.isPhone(this)){
				String fragName = Fragment_Setting_Notifications.class.getName();
				loadAsActivity(fragName, mApplication.getTranslatedString(R.string.settings_notifications_title));
			}else{
				Fragment_Setting_Notifications fragment_Notifications = new Fragment_Setting_Notifications();	
				// mIsLoadedAsFragment is set only in pane mode; the phone path starts an activity
				// and never sets it.
				fragment_Notifications.mIsLoadedAsFragment = true;
				loadAsFragment(fragment_Notifications);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void loadReorder(){
		try{
			if(DeviceUtils.isPhone(this)){
				String fragName = Fragment_Setting_SectionsZones.class.getName();
				loadAsActivity(fragName, mApplication.getTranslatedString(R.string.settings_sectionszones_title));
			}else{
				// As with notifications, the pane flag is set only when the fragment goes into the
				// side pane.
				Fragment_Setting_SectionsZones fragment_Reorder = new Fragment_Setting_SectionsZones();	
				fragment_Reorder.mIsLoadedAsFragment = true;
				loadAsFragment(fragment_Reorder);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Overload with no extras, used by the settings that need no arguments.
	 */
	protected void loadAsActivity(String fragName, String fragmentTitle){
		try{
			loadAsActivity(fragName, fragmentTitle, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the base holder class, with the fully qualified fragment class name under
	 * "loadThisFragment" and the title under "fragmentTitle". Extras are merged after those two,
	 * so a bundle key with either name would replace them.
	 */
	protected void loadAsActivity(String fragName, String fragmentTitle, Bundle extras){
		try{
			Intent intent = new Intent(this, Activity_Mixed_FragmentHolderPro.class);
			intent.putExtra("loadThisFragment", fragName);
			intent.putExtra("fragmentTitle", fragmentTitle);
			if(extras != null){
				intent.putExtras(extras);
			}
			startActivity(intent);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The old fragment is removed and the new one added in one transaction, so the pane never
	 * holds both. mFragment changes only after commit returns, and it keeps the old fragment if
	 * anything before that throws.
	 */
	protected void loadAsFragment(final Fragment_MustacheBasic fragment){
		try{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft2 = fm.beginTransaction();
			if(mFragment != null){
				ft2.remove(mFragment);
			}
			ft2.add(R.id.childFragmentContainer, fragment);
			ft2.commit();
			mFragment = fragment;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private MetaHelper createMetaHelper(){
		// Passes this activity together with the application's fonts, image, sections, style and
		// translation helpers.
		return new MetaHelper(mApplication.mFontsHelper, MustacheApplication.mImageHandler, this, mApplication.mSectionsHandler, mApplication.getMixedStyleHandler(), mApplication, mApplication.mTranslationsHelper);
	}
	
	protected void loadContent(){
		try{
			// With no config root, nothing is built and the DynamicMenu is never set up.
			if(mApplication.mAppConfigRoot != null){
				TempConfig config = new TempConfig();
				config.items = new ArrayList<AppConfig_MenuItem>();	
				// Configured items replace the defaults entirely. Defaults are used only when that
				// list is null or empty.
				if(mApplication.mAppConfigRoot.mSettings.mMenuItems != null && mApplication.mAppConfigRoot.mSettings.mMenuItems.size() > 0){
					//Load Settings
					config.items.addAll(mApplication.mAppConfigRoot.mSettings.mMenuItems);
				}else{
					//Load Defaults
					
					//Clear Cache
					AppConfig_MenuItem item = new AppConfig_MenuItem();
					item.text = getString(R.string.settings_clearCache_title);
					item.action = "clearcache";
					mApplication.mConfigHelper.setDefaultMenuFont(item, mApplication.mAppConfigRoot.mFonts);
					config.items.add(item);
					
					if(this.getResources().getBoolean(R.bool.buildFlag_settings_showDefaultPrivacyPolicy)){
						AppConfig_MenuItem item2 = new AppConfig_MenuItem();
						item2.text = getString(R.string.str_privacy_policy);
						item2.action = "openurl";
						item2.type = "privacy";
						// A privacy URL from the config wins over the string-resource fallback.
						if(mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mSettings != null && !TextUtils.isEmpty(mApplication.mAppConfigRoot.mSettings.mPrivacyUrl)){
							item2.url = mApplication.mAppConfigRoot.mSettings.mPrivacyUrl;
						}else{
							item2.url = getString(R.string.urls_privacy_policy);
						}
						mApplication.mConfigHelper.setDefaultMenuFont(item2, mApplication.mAppConfigRoot.mFonts);
						config.items.add(item2);
					}
					
					if(this.getResources().getBoolean(R.bool.buildFlag_settings_showDefaultSendFeedback)){
						//Send feedback
						AppConfig_MenuItem item2 = new AppConfig_MenuItem();
						item2.text = getString(R.string.settings_sendFeedbackTitle);
						item2.action = "feedback";
						mApplication.mConfigHelper.setDefaultMenuFont(item2, mApplication.mAppConfigRoot.mFonts);
						config.items.add(item2);
					}
					
					//Clear permanent edition data
					if(mApplication.mSettingsIncludeClearEditionsDefault){
						AppConfig_MenuItem item2 = new AppConfig_MenuItem();
						item2.text = mApplication.getTranslatedString(R.string.settings_forceClear_title);
						item2.action = "forceClear";
						mApplication.mConfigHelper.setDefaultMenuFont(item2, mApplication.mAppConfigRoot.mFonts);
						config.items.add(item2);
					}
				}
				
				AppConfig_MenuItem mDevVersion = null;
				AppConfig_MenuItem mAppVersion = null;
				boolean hasNotifications = false;
				boolean hasAppVersion = false;
				
				//Check for existing handled buttons or defaults.
				for(AppConfig_MenuItem module : config.items){
					if(module.action.equalsIgnoreCase("notifications")){
						hasNotifications = true;
					}else if(module.type != null && module.type.equalsIgnoreCase("dev-version")){
						mDevVersion = module;
					}else if(module.type != null && module.type.equalsIgnoreCase("app-version")){
						hasAppVersion = true;
						mAppVersion = module;
					}
				}
				
				//REORDER
				if(!mApplication.mIsContentEdition && mApplication.mAppConfigRoot.mSectionZones != null && mApplication.mSectionsAllowReordering && config.items != null){
					boolean hasReorder = false;
					for(IMenuItem item : config.items){
						if(item.getAction().equalsIgnoreCase("reorder") || item.getAction().equalsIgnoreCase("sections")){
							hasReorder = true;
							break;
						}
					}
					
					if(!hasReorder){
						AppConfig_MenuItem item = new AppConfig_MenuItem();
						item.text = mApplication.getTranslatedString(R.string.settings_sectionszones_title);
						item.action = "reorder";
						mApplication.mConfigHelper.setDefaultMenuFont(item, mApplication.mAppConfigRoot.mFonts);
						injectSettingButton(config, item);
					}
				}
				
				// Notification and push-token rows appear only when the config has a push section.
				if(mApplication.mAppConfigRoot.mPush != null){
					//Notifications
					if(!hasNotifications){
						AppConfig_MenuItem item = new AppConfig_MenuItem();
						item.text = mApplication.getTranslatedString(R.string.settings_notifications_title);
						item.action = "notifications";
						mApplication.mConfigHelper.setDefaultMenuFont(item, mApplication.mAppConfigRoot.mFonts);
						injectSettingButton(config, item);
					}
					
					//Push Token
					if(mApplication.mAppConfigRoot.mSettings != null && mApplication.mAppConfigRoot.mSettings.mShowPushToken){
						// The token comes from the push SDK's shared preferences. The row appears
						// only when registration has finished and the token is not empty.
						SharedPreferences prefs = InfinityPushSDK.getGCMPreferences(this);
						final String token = prefs.getString("registration_id", null);
						boolean hasFinishedRegistration = prefs.getBoolean("has_registered", false);
						
						if(hasFinishedRegistration && !TextUtils.isEmpty(token)){
							String pushText = mApplication.getTranslatedString(R.string.settings_notifications_push_token_title);
							AppConfig_MenuItem item = new AppConfig_MenuItem();
							item.text = pushText;
							item.meta = pushText + ": " + token;
							item.type = "push-token";
							item.action = "copyMeta";
							item.textcolor = Consts.VERSION_COLOR;
							mApplication.mConfigHelper.setDefaultMenuFont(item, mApplication.mAppConfigRoot.mFonts);
							// The push-token row is appended at the end, not placed by
							// injectSettingButton. Tapping it calls copyMeta.
							config.items.add(item);
						}
					}
				}
				
				//APP VERSION
				if(config.items != null){
					// If reading the package info fails, the version steps are skipped but the
					// menu is still set up below.
					try{
						String versionName = getPackageManager()
								.getPackageInfo(getPackageName(), 0).versionName;
						// Without a configured app-version row, a "donothing" row with the
						// versionName as meta is appended. Otherwise the configured row gets the
						// versionName, and its color defaults to VERSION_COLOR when it is 0.
						if(!hasAppVersion){
							AppConfig_MenuItem item = new AppConfig_MenuItem();
							item.text = mApplication.getTranslatedString(R.string.settings_appversion_title) + ": ";
							item.meta = versionName;
							item.type = "app-version";
							item.action = "donothing";
							item.textcolor = Consts.VERSION_COLOR;
							mApplication.mConfigHelper.setDefaultMenuFont(item, mApplication.mAppConfigRoot.mFonts);
							config.items.add(item);
						}else{
							if(mAppVersion != null){
								mAppVersion.meta = versionName;
								
								if(mAppVersion.textcolor == 0){
									mAppVersion.textcolor = Consts.VERSION_COLOR;
								}
							}
						}
						
						//Remove DEV-VERSION
						if(mDevVersion != null){
							config.items.remove(mDevVersion);
						}
				
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				// The menu is set up last, after every row has been added, changed or removed.
				mDynamicMenu = (DynamicMenu) findViewById(R.id.dynamic_menu);
				mDynamicMenu.setup(config, mMetaHelper);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Puts the item just before the last row whose action is exactly "clearcache", a
	 * case-sensitive match unlike loadSetting, or at index 0 if there is none. For example, with
	 * [clearcache, privacy], reorder goes to index 0. Notifications then finds clearcache at index
	 * 1, giving [reorder, notifications, clearcache, privacy].
	 */
	protected void injectSettingButton(TempConfig config, AppConfig_MenuItem item){
		try{
			int clearCacheIndex = 0;
			for(int i = 0, s = config.items.size(); i < s; i++){
				AppConfig_MenuItem existingItems = config.items.get(i);
				if(!TextUtils.isEmpty(existingItems.action) && existingItems.action.equals("clearcache")){
					clearCacheIndex = i;
				}
			}
			config.items.add(clearCacheIndex, item);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	protected void copyMeta(IMenuItem item){
		if(item != null){
			try{
				// Uses the first meta entry and shares it through an ACTION_SEND chooser titled
				// with the push-token string. It does nothing when that entry is empty.
				String token = item.getMeta()[0];
				if(!TextUtils.isEmpty(token)){
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, token);
					sendIntent.setType("text/plain");
					
					String title = getResources().getString(R.string.settings_notifications_push_token_title);
					startActivity(Intent.createChooser(sendIntent, title));
					
					Log.d(title, title + ": " + token);
				}
			}catch(Resources.NotFoundException e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try{
			// Tracking needs a tracking handler, and it is recorded at most once per activity
			// instance.
			if(mApplication.mTrackingHandler != null && firstTime){
				mApplication.mTrackingHandler.trackViewSettings(this);
				firstTime = false;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_mixed_settings;
	}

	@Override
	public void performMenuItemAction(IMenuItem item, View v) {
		loadSetting(item);
	}

	@Override
	public void performMenuTabAction(IMenuTab tab, View view) {
		// not used here
	}

	
	/**
	 * Minimal IMenu_Simple that holds the assembled list. Background color, opens-from and width
	 * all report 0.
	 */
	private class TempConfig implements IMenu_Simple{
		public ArrayList<AppConfig_MenuItem> items;
		
		@Override
		public ArrayList<? extends IMenuItem> getItems() {
			return items;
		}
		@Override
		public int getBackgroundColor() {
			return 0;
		}

		@Override
		public int getOpensFrom() {
			return 0;
		}

		@Override
		public int getWidth() {
			return 0;
		}
	}
}
