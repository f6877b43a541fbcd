/*
 * Turns the app's JSON configuration text into an AppConfig_Root object tree. parseAppConfig reads
 * each optional top-level block and hands it to a dedicated static parse method. Those methods
 * call shared helpers such as parseFont, parseFill, parseItems and convertColour for repeated
 * shapes. The static fields are shared state that callers must set before parsing: mContext for
 * string resources, the bundled asset and saved zone files; mWeatherText and mDefaultKeyLineColour
 * for menu and header text; isPhone and isXLargeTablet to pick device-specific placeholder and
 * advert blocks. Most methods catch their own exceptions, print the stack trace and return null,
 * so a bad block usually leaves only its own part of the tree unset.
 */
package com.sollario.mustachetest.component.download.feed.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sollario.infinitypro.object.AdvertSizes;
import com.sollario.infinitypro.object.ES_FauxMenuItem;
import com.sollario.infinitypro.object.PushSuiteConfig;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.io.SavedObjectsIO;
import com.sollario.mustachetest.object.AppConfig_Root;
import com.sollario.mustachetest.object.config.AppConfig_Border;
import com.sollario.mustachetest.object.config.AppConfig_ColourScheme;
import com.sollario.mustachetest.object.config.AppConfig_CustomLaunchButton;
import com.sollario.mustachetest.object.config.AppConfig_CustomLaunchScreen;
import com.sollario.mustachetest.object.config.AppConfig_DataCaptureForm;
import com.sollario.mustachetest.object.config.AppConfig_Fill;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_Font;
import com.sollario.mustachetest.object.config.AppConfig_FontSetting;
import com.sollario.mustachetest.object.config.AppConfig_FontSettingNative;
import com.sollario.mustachetest.object.config.AppConfig_Fonts;
import com.sollario.mustachetest.object.config.AppConfig_Header;
import com.sollario.mustachetest.object.config.AppConfig_HeaderItem;
import com.sollario.mustachetest.object.config.AppConfig_Menu;
import com.sollario.mustachetest.object.config.AppConfig_Mixed_Reader;
import com.sollario.mustachetest.object.config.AppConfig_Placeholder;
import com.sollario.mustachetest.object.config.AppConfig_Placeholders;
import com.sollario.mustachetest.object.config.AppConfig_Scroller;
import com.sollario.mustachetest.object.config.AppConfig_SectionConfig;
import com.sollario.mustachetest.object.config.AppConfig_SectionZone;
import com.sollario.mustachetest.object.config.AppConfig_Settings;
import com.sollario.mustachetest.object.config.AppConfig_Templates;
import com.sollario.mustachetest.object.config.AppConfig_Weather;
import com.sollario.mustachetest.object.config.AppConfig_Zone;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_Button;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_DropList;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_DropListOption;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_KeyLine;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_Text;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuHeader;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuHeader_Close;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuItemSetting;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuItemSetting_Border;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuItemSetting_SectionHeader;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabContent;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabItem;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabs;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_InAppPurchase;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions;
import com.sollario.utilities.ColourUtils;
import com.sollario.utilities.FileManipUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members, so the parse methods share the fields below rather than instance
 * state, and those fields must be set before parseAppConfig runs.
 */
public class Parser_Config {
    /**
     * Replacement text for the {{weather}} token in menu item text. Nothing in this class assigns
     * it, so it has to be set before menus are parsed; a null value makes String.replace throw,
     * and the catch in parseTabContent then returns null for the whole item list.
     */
    public static String mWeatherText;
    /**
     * Key line tint given to any header whose keyLineTint is missing or empty.
     */
    public static String mDefaultKeyLineColour;
    /**
     * Context used for string resource fallbacks, for loading the dataCapturePlus.json asset and
     * for reading saved section zone files; it must be set before parseAppConfig.
     */
    public static Context mContext;
    /**
     * Selects the Phone block over the Tablet block when parsing Placeholders.
     */
    public static boolean isPhone = false;
    /**
     * Selects the Tablet block over the Phone block when parsing Advertising; it is read
     * separately from isPhone, so placeholders and adverts can end up using different device
     * blocks.
     */
    public static boolean isXLargeTablet = false;

    /**
     * Parse App Config Data
     *
     * @param data String
     * @return AppConfig_Root
     */
    public static AppConfig_Root parseAppConfig(String data) {
        // An exception that escapes a block parser, such as one from the root JSON text or from
        // the bundled asset, lands in the catch at the bottom and the whole result becomes null.
        // The block parsers mostly catch their own failures, so they usually leave just one root
        // field unset.
        try {
            // Malformed text throws JSONException here, which the outer catch turns into a null
            // return.
            JSONObject baseObj = new JSONObject(data);
            AppConfig_Root appConfig_root = new AppConfig_Root();

            // Each block below follows the same pattern: optJSONObject returns null when the key
            // is missing or is not an object, and a null parse result leaves the root field at its
            // default.
            JSONObject flatplanObj = baseObj.optJSONObject("Flatplan");
            if (flatplanObj != null) {
                // The result is keyed by section name, then by filter type, each type holding its
                // list of flat plans.
                HashMap<String, HashMap<String, ArrayList<AppConfig_FlatPlan>>> appConfig_flatplans = parseFlatplan(flatplanObj);

                if (appConfig_flatplans != null) {
                    appConfig_root.mFlatplans = appConfig_flatplans;
                }
            }

            JSONObject menuObj = baseObj.optJSONObject("Menu");
            if (menuObj != null) {
                AppConfig_Menu appConfig_menu = parseMenu(menuObj);
                if (appConfig_menu != null) {
                    appConfig_root.mMenu = appConfig_menu;
                }
            }

            JSONObject settingsObj = baseObj.optJSONObject("Settings");
            if (settingsObj != null) {
                AppConfig_Settings appConfig_settings = parseAppSettings(settingsObj);
                if (appConfig_settings != null) {
                    appConfig_root.mSettings = appConfig_settings;
                }

                // Push credentials live inside the Settings object, so parseAppPush reads the same
                // JSON object that parseAppSettings just read.
                PushSuiteConfig appconfig_push = parseAppPush(settingsObj);
                if (appconfig_push != null) {
                    appConfig_root.mPush = appconfig_push;
                }
            }

            //Handle when Weather is null
            JSONObject weatherObj = baseObj.optJSONObject("Weather");
            if (weatherObj != null) {
                // The Weather block is stored on the root only; it does not feed mWeatherText,
                // which menu parsing above has already used.
                AppConfig_Weather appConfig_menuTabContent_weather = parseWeather(weatherObj);
                if (appConfig_menuTabContent_weather != null) {
                    appConfig_root.mWeather = appConfig_menuTabContent_weather;
                }
            }

            JSONObject fontObj = baseObj.optJSONObject("Fonts");
            if (fontObj != null) {
                // Parsing fonts also reads, and can write, the userPreferences shared preferences
                // for article text size.
                AppConfig_Fonts appConfig_fonts = parseFonts(fontObj);
                if (appConfig_fonts != null) {
                    appConfig_root.mFonts = appConfig_fonts;
                }
            }

            JSONObject subObj = baseObj.optJSONObject("Subscriptions");
            if (subObj != null) {
                // parseSubscriptions needs mContext for its policy text fallback.
                AppConfig_Subscriptions appConfig_subscriptions = parseSubscriptions(subObj);
                if (appConfig_subscriptions != null) {
                    appConfig_root.mSubscriptions = appConfig_subscriptions;
                }
            }

            JSONObject analyticsObj = baseObj.optJSONObject("Analytics");
            if (analyticsObj != null) {
                HashMap<String, String> appConfig_analytics = parseAnalytics(analyticsObj);
                // parseAnalytics already returns null when no type and url pair survives, and the
                // size check repeats that guard.
                if (appConfig_analytics != null && appConfig_analytics.size() > 0) {
                    appConfig_root.mAnalytics = appConfig_analytics;
                }
            }

            JSONObject readerObj = baseObj.optJSONObject("Reader");
            if (readerObj != null) {
                AppConfig_Mixed_Reader appConfig_mixed_reader = parseReader(readerObj);
                if (appConfig_mixed_reader != null) {
                    appConfig_root.mReader = appConfig_mixed_reader;
                }
            }

            JSONObject templateObj = baseObj.optJSONObject("Templates");
            if (templateObj != null) {
                AppConfig_Templates appConfig_templates = parseTemplates(templateObj);
                if (appConfig_templates != null) {
                    appConfig_root.mTemplates = appConfig_templates;
                }
            }

            JSONObject colourObj = baseObj.optJSONObject("Colors");
            if (colourObj != null) {
                // The JSON key is spelled Colors; the map is kept only when at least one scheme
                // parsed.
                HashMap<String, AppConfig_ColourScheme> theReturn = parseColourScheme(colourObj);
                if (theReturn != null && theReturn.size() > 0) {
                    appConfig_root.mColourScheme = theReturn;
                }
            }

            JSONObject imageObj = baseObj.optJSONObject("Placeholders");
            if (imageObj != null) {
                // Placeholder images depend on isPhone, which must be set first.
                AppConfig_Placeholders appConfig_placeholders = parsePlaceholders(imageObj);
                if (appConfig_placeholders != null) {
                    appConfig_root.mPlaceholders = appConfig_placeholders;
                }
            }

            JSONObject scrollerObj = baseObj.optJSONObject("Scroller");
            if (scrollerObj != null) {
                AppConfig_Scroller appConfig_scroller = parseScroller(scrollerObj);
                if (appConfig_scroller != null) {
                    appConfig_root.mScroller = appConfig_scroller;
                }
            }

            JSONObject launchObj = baseObj.optJSONObject("CustomLaunchScreen");
            if (launchObj != null) {
                AppConfig_CustomLaunchScreen appConfig_customLaunchScreen = parseLaunchScreen(launchObj);
                if (appConfig_customLaunchScreen != null) {
                    appConfig_root.mCustomLaunchScreen = appConfig_customLaunchScreen;
                }
            }

            JSONObject dataObj = baseObj.optJSONObject("DataCaptureForm");
            if (dataObj != null) {
                AppConfig_DataCaptureForm appConfig_dataCaptureForm = parseDataCaptureForm(dataObj);
                if (appConfig_dataCaptureForm != null) {
                    appConfig_root.mDataCaptureForm = appConfig_dataCaptureForm;
                }
            }

            JSONObject advertObj = baseObj.optJSONObject("Advertising");
            if (advertObj != null) {
                // Advert configs depend on isXLargeTablet, which must be set first.
                HashMap<String, HashMap<String, AppConfig_Advert>> appConfig_advert = parseAdvertising(advertObj);
                if (appConfig_advert != null) {
                    appConfig_root.mAdvertising = appConfig_advert;
                }
            }

            // Headers and SectionsZones are arrays, unlike the other blocks, so they are read with
            // optJSONArray.
            JSONArray headersObj = baseObj.optJSONArray("Headers");
            if (headersObj != null) {
                HashMap<String, AppConfig_Header> headers = parseHeaders(headersObj);

                if (headers != null) {
                    appConfig_root.mHeaders = headers;
                }
            }

            JSONArray secZonesObj = baseObj.optJSONArray("SectionsZones");
            if (secZonesObj != null) {
                // Parsing section zones also merges each zone with its saved copy, which needs
                // mContext.
                ArrayList<AppConfig_SectionZone> zones = parseSectionsZones(secZonesObj);
                if (zones != null) {
                    appConfig_root.mSectionZones = zones;
                }
            } else {
                // Without a SectionsZones array, and only when the application allows section
                // reordering, a single zone named Sections with no section lists is created.
                if (MustacheApplication.getInstance().mSectionsAllowReordering == true) {
                    ArrayList<AppConfig_SectionZone> zones = new ArrayList<>();
                    AppConfig_SectionZone newSectionZone = new AppConfig_SectionZone();
                    // The locale tag is the default locale lower-cased with hyphens, for example
                    // en_GB becomes en-gb.
                    newSectionZone.mLocale = Locale.getDefault().toString().toLowerCase().replace("_", "-");
                    newSectionZone.mName = "Sections";
                    zones.add(newSectionZone);
                    zones.trimToSize();
                    appConfig_root.mSectionZones = zones;
                }
            }

            // The dataCapturePlus.json asset is read on every parse, whatever the JSON text holds.
            // An empty result skips it, but asset text that is not valid JSON throws out to the
            // outer catch and makes the whole method return null.
            String data2 = FileManipUtils.loadAssetTextAsString(mContext, "dataCapturePlus.json");
            if (!TextUtils.isEmpty(data2)) {
                //parse that JSON into an AppConfig_DataCaptureForm
                AppConfig_DataCaptureForm cfg = parseDataCaptureForm(new JSONObject(data2));
                if (cfg != null) {
                    appConfig_root.mDataCapturePlus = cfg;
                }
            }

            return appConfig_root;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Each top-level key is a section whose value is either one plan object with DesignID, stored
     * under the type Default, or an object whose keys are types mapping to arrays of plan objects.
     * For example {"News":{"DesignID":"d1"}} yields News to Default to [d1], while
     * {"News":{"Lead":[{"DesignID":"d2"},{}]}} yields News to Lead to [d2]. Plans with an empty
     * DesignID, empty types and empty sections are dropped, and null is returned when nothing
     * survives.
     */
    protected static HashMap<String, HashMap<String, ArrayList<AppConfig_FlatPlan>>> parseFlatplan(JSONObject obj) {
        try {
            HashMap<String, HashMap<String, ArrayList<AppConfig_FlatPlan>>> flatplan = new HashMap<>();

            Iterator<String> sectionIt = obj.keys();
            while (sectionIt.hasNext()) {

                String key = sectionIt.next();

                JSONObject sectionsObj = obj.optJSONObject(key);
                if (sectionsObj != null) {
                    HashMap<String, ArrayList<AppConfig_FlatPlan>> flatplanSection = new HashMap<>();

                    //Its a config with only one entry no need for sub types
                    if (sectionsObj.has("DesignID")) {

                        AppConfig_FlatPlan appConfig_flatPlan = new AppConfig_FlatPlan();
                        appConfig_flatPlan.mDesignId = sectionsObj.optString("DesignID");

                        // Frequency is assigned only when the key exists, so a missing key leaves
                        // the field at its default instead of an empty string.
                        if (sectionsObj.has("Frequency")) {
                            appConfig_flatPlan.mFrequency = sectionsObj.optString("Frequency");
                        }

                        // A single-plan section with an empty DesignID leaves flatplanSection
                        // empty, and the section is then skipped below.
                        if (!TextUtils.isEmpty(appConfig_flatPlan.mDesignId)) {
                            ArrayList<AppConfig_FlatPlan> configs = new ArrayList<>();
                            configs.add(appConfig_flatPlan);
                            configs.trimToSize();

                            flatplanSection.put("Default",configs);
                        }
                    } else {
                        Iterator<String> filterIt = sectionsObj.keys();
                        while (filterIt.hasNext()) {
                            // A type whose value is not an array is ignored.
                            String type = filterIt.next();

                            //Get array by type from Section
                            JSONArray sectionsArray = sectionsObj.optJSONArray(type);
                            if (sectionsArray != null) {

                                int count = sectionsArray.length();
                                if (count > 0) {
                                    ArrayList<AppConfig_FlatPlan> flatPlans = new ArrayList<>();

                                    for (int i = 0; i < count; i++) {
                                        JSONObject flatplanItemObj = sectionsArray.optJSONObject(i);

                                        if (flatplanItemObj != null) {
                                            AppConfig_FlatPlan appConfig_flatPlan = new AppConfig_FlatPlan();

                                            appConfig_flatPlan.mDesignId = flatplanItemObj.optString("DesignID");

                                            if (flatplanItemObj.has("Frequency")) {
                                                appConfig_flatPlan.mFrequency = flatplanItemObj.optString("Frequency");
                                            }

                                            // Plans without a DesignID are skipped, so a type can
                                            // end up with no plans and is then not stored.
                                            if (!TextUtils.isEmpty(appConfig_flatPlan.mDesignId)) flatPlans.add(appConfig_flatPlan);

                                        }
                                    }

                                    flatPlans.trimToSize();

                                    if (flatPlans.size() > 0) {
                                        flatplanSection.put(type, flatPlans);
                                    }

                                }
                            }
                        }
                    }

                    // Sections with no plans are not stored, so a caller sees either a non-empty
                    // section map or no key at all.
                    if (flatplanSection.size() > 0) {
                        flatplan.put(key, flatplanSection);
                    }
                }
            }

            // A Flatplan object with no usable sections returns null rather than an empty map.
            if (flatplan.size() > 0) {
                return flatplan;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Builds the side menu: width, background, tabs, header, type, style and an open-from value
     * that also encodes the panel layout. The open-from value reuses Gravity constants: RIGHT and
     * LEFT for a drawer side, FILL for DoublePanel and CENTER for TriplePanel.
     */
    public static AppConfig_Menu parseMenu(JSONObject menuObj) {
        try {
            AppConfig_Menu appConfig_menu = new AppConfig_Menu();
            // optInt returns 0 when width is missing or not numeric.
            appConfig_menu.mWidth = menuObj.optInt("width");
            appConfig_menu.mBackgroundColour = convertColour(menuObj.optString("backgroundColor"));

            JSONObject tabObj = menuObj.optJSONObject("tabs");
            if (tabObj != null) {
                appConfig_menu.mTabs = parseTabs(tabObj);
            }

            JSONObject headerObj = menuObj.optJSONObject("header");
            if (headerObj != null) {
                appConfig_menu.mHeader = parseMenuHeader(headerObj);
            }

            // The type is kept as read, including an empty string, and also drives the open-from
            // choice below.
            appConfig_menu.mType = menuObj.optString("type");

            //Set Open From
            if (TextUtils.isEmpty(appConfig_menu.mType) || appConfig_menu.mType.equalsIgnoreCase("Tab")) {
                String openFrom = menuObj.optString("openFrom");

                if (!TextUtils.isEmpty(openFrom)) {

                    if (openFrom.equalsIgnoreCase("Right")) {
                        appConfig_menu.mOpenFrom = Gravity.RIGHT;
                    } else if (openFrom.equalsIgnoreCase("Left")) {
                        appConfig_menu.mOpenFrom = Gravity.LEFT;
                    } else if (openFrom.equalsIgnoreCase("DoublePanel")) {
                        appConfig_menu.mOpenFrom = Gravity.FILL;
                    }else if (openFrom.equalsIgnoreCase("TriplePanel")) {
                        appConfig_menu.mOpenFrom = Gravity.CENTER;
                    }

                } else {
                    appConfig_menu.mOpenFrom = Gravity.LEFT;
                }

            } else if (appConfig_menu.mType.equalsIgnoreCase("DoublePanel")) {
                appConfig_menu.mOpenFrom = Gravity.FILL;
            } else if (appConfig_menu.mType.equalsIgnoreCase("TriplePanel")) {
                appConfig_menu.mOpenFrom = Gravity.CENTER;
            }

            appConfig_menu.mStyleMenu = menuObj.optString("styleMenu");

            return appConfig_menu;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Positions use RelativeLayout rule constants. The header title falls back to CENTER_IN_PARENT
     * for anything other than left or right, but the close button has no fallback and keeps its
     * field default.
     */
    protected static AppConfig_MenuHeader parseMenuHeader(JSONObject menuHeaderObj) {
        try {
            AppConfig_MenuHeader appConfig_menuHeader = new AppConfig_MenuHeader();

            appConfig_menuHeader.mBackgroundColour = convertColour(menuHeaderObj.optString("backgroundColor"));
            appConfig_menuHeader.mText = menuHeaderObj.optString("text");

            JSONObject fontObj = menuHeaderObj.optJSONObject("font");
            if (fontObj != null) {
                appConfig_menuHeader.mFont = parseFont(fontObj);
            }

            // A missing height gives 0.
            appConfig_menuHeader.mHeight = menuHeaderObj.optInt("height");

            // optString returns an empty string for a missing key, so these comparisons need no
            // null check.
            String position = menuHeaderObj.optString("position");
            if (position.equalsIgnoreCase("left")) {
                appConfig_menuHeader.mPosition = RelativeLayout.ALIGN_PARENT_LEFT;
            } else if (position.equalsIgnoreCase("right")) {
                appConfig_menuHeader.mPosition = RelativeLayout.ALIGN_PARENT_RIGHT;
            } else {
                appConfig_menuHeader.mPosition = RelativeLayout.CENTER_IN_PARENT;
            }

            JSONObject closeObj = menuHeaderObj.optJSONObject("close");
            if (closeObj != null) {
                AppConfig_MenuHeader_Close appConfig_menuHeader_close = new AppConfig_MenuHeader_Close();
                appConfig_menuHeader_close.mText = closeObj.optString("text");

                // The position variable is reused for the close button and compared
                // case-insensitively as before.
                position = closeObj.optString("position");
                if (position.equalsIgnoreCase("left")) {
                    appConfig_menuHeader_close.mPosition = RelativeLayout.ALIGN_PARENT_LEFT;
                } else if (position.equalsIgnoreCase("right")) {
                    appConfig_menuHeader_close.mPosition = RelativeLayout.ALIGN_PARENT_RIGHT;
                }

                fontObj = closeObj.optJSONObject("font");
                if (fontObj != null) {
                    appConfig_menuHeader_close.mFont = parseFont(fontObj);
                }

                // The close button is attached only when a close object exists; otherwise mClose
                // keeps its default.
                appConfig_menuHeader.mClose = appConfig_menuHeader_close;
            }

            return appConfig_menuHeader;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads tab colours, a shared tab font and the tab content list. An empty or unparsable
     * content array leaves mTabs unset rather than empty.
     */
    protected static AppConfig_MenuTabs parseTabs(JSONObject tabObj) {
        try {
            AppConfig_MenuTabs appConfig_menuTabs = new AppConfig_MenuTabs();

            appConfig_menuTabs.mBackgroundColour = convertColour(tabObj.optString("backgroundColor"));
            appConfig_menuTabs.mSelectedBackgroundColour = convertColour(tabObj.optString("selectedBackgroundColor"));
            JSONArray tabsObj = tabObj.optJSONArray("content");
            if (tabsObj != null) {
                ArrayList<AppConfig_MenuTabContent> content = parseTabsContent(tabsObj);
                if (content != null && content.size() > 0) {
                    appConfig_menuTabs.mTabs = content;
                }
            }

            JSONObject fontObj = tabObj.optJSONObject("font");
            if (fontObj != null) {
                appConfig_menuTabs.mFont = parseFont(fontObj);
            }

            return appConfig_menuTabs;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Each tab content becomes an entry with its own item list. The action falls back to the tab
     * name, so a tab that gives only a name still has an action. Returns null for an empty array,
     * when no element is an object, or on an exception.
     */
    protected static ArrayList<AppConfig_MenuTabContent> parseTabsContent(JSONArray tabContentArray) {
        try {
            int count = tabContentArray.length();
            if (count > 0) {
                ArrayList<AppConfig_MenuTabContent> theReturn = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    JSONObject tabContentObj = tabContentArray.optJSONObject(i);

                    if (tabContentObj != null) {
                        AppConfig_MenuTabContent appConfig_menuTabContent = new AppConfig_MenuTabContent();

                        // A JSON null arrives from optString as the text null, which the check
                        // below clears.
                        appConfig_menuTabContent.mIcon = tabContentObj.optString("icon");

                        //Treat the literal "null" as no value
                        if ("null".equalsIgnoreCase(appConfig_menuTabContent.mIcon)) {
                            appConfig_menuTabContent.mIcon = null;
                        }

                        appConfig_menuTabContent.mName = tabContentObj.optString("name");

                        appConfig_menuTabContent.mAction = tabContentObj.optString("action");
                        if (TextUtils.isEmpty(appConfig_menuTabContent.mAction)) {
                            appConfig_menuTabContent.mAction = appConfig_menuTabContent.mName;
                        }
                        appConfig_menuTabContent.mType = tabContentObj.optString("type");
                        appConfig_menuTabContent.mMeta = tabContentObj.optString("meta");
                        // An empty tint goes through convertColour and becomes 0.
                        appConfig_menuTabContent.mTintColour = convertColour(tabContentObj.optString("tint"));

                        JSONArray tabContentItemsArray = tabContentObj.optJSONArray("items");
                        if (tabContentItemsArray != null) {
                            // Item arrays are handed to parseTabContent, which may return null for
                            // an empty array.
                            appConfig_menuTabContent.mItems = parseTabContent(tabContentItemsArray);
                        }
                        theReturn.add(appConfig_menuTabContent);

                    }
                }

                theReturn.trimToSize();
                if (theReturn.size() > 0) {
                    return theReturn;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Converts a menu item array into AppConfig_MenuTabItem objects in order, remembering the
     * previous item so an epaper item can compare itself with its neighbour. Which extra keys are
     * read depends on the action. Returns null for an empty array or on any exception, including
     * one caused by a null mWeatherText.
     */
    protected static ArrayList<AppConfig_MenuTabItem> parseTabContent(JSONArray tabContentItemsArray) {
        try {
            int count = tabContentItemsArray.length();

            if (count > 0) {

                ArrayList<AppConfig_MenuTabItem> theReturn = new ArrayList<>();
                AppConfig_MenuTabItem appConfig_menuTabItem_previous = null;

                for (int i = 0; i < count; i++) {
                    AppConfig_MenuTabItem appConfig_menuTabItem_current;
                    JSONObject tabItemObj = tabContentItemsArray.optJSONObject(i);
                    if (tabItemObj != null) {
                        appConfig_menuTabItem_current = new AppConfig_MenuTabItem();

                        appConfig_menuTabItem_current.mType = tabItemObj.optString("type");
                        // A missing or non-numeric height defaults to 40.
                        appConfig_menuTabItem_current.mHeight = tabItemObj.optInt("height", 40);
                        appConfig_menuTabItem_current.mBackgroundColour = convertColour(tabItemObj.optString("backgroundColor"));
                        appConfig_menuTabItem_current.mKeylineColour = convertColour(tabItemObj.optString("keyLineColor"));
                        appConfig_menuTabItem_current.mText = tabItemObj.optString("text");
                        //{{weather}} Parsing
                        if (!TextUtils.isEmpty(appConfig_menuTabItem_current.mText) && appConfig_menuTabItem_current.mText.contains("{{weather}}")) {
                            // Every occurrence is replaced: with text Today {{weather}} and
                            // mWeatherText Sunny, the text becomes Today Sunny.
                            appConfig_menuTabItem_current.mText = appConfig_menuTabItem_current.mText.replace("{{weather}}", mWeatherText);
                        }

                        appConfig_menuTabItem_current.mAction = tabItemObj.optString("action");
                        if (!TextUtils.isEmpty(appConfig_menuTabItem_current.mAction)) {

                            // Actions are matched case-insensitively. openurl and rssfeed read
                            // only url; feedback and contactUs also read meta2 and meta3; epaper
                            // takes its meta from PublicationGUID; openapp reads only meta3; every
                            // other action reads meta1 into mMeta.
                            if (appConfig_menuTabItem_current.mAction.equalsIgnoreCase("openurl") || appConfig_menuTabItem_current.mAction.equalsIgnoreCase("rssfeed")) {
                                appConfig_menuTabItem_current.mUrl = tabItemObj.optString("url");
                            } else if (appConfig_menuTabItem_current.mAction.equalsIgnoreCase("feedback") || appConfig_menuTabItem_current.mAction.equalsIgnoreCase("contactUs")) {

                                appConfig_menuTabItem_current.mUrl = tabItemObj.optString("url");
                                appConfig_menuTabItem_current.mMeta2 = tabItemObj.optString("meta2");
                                appConfig_menuTabItem_current.mMeta3 = tabItemObj.optString("meta3");
                            } else if (appConfig_menuTabItem_current.mAction.equalsIgnoreCase("epaper")) {
                                // For an image item followed by a normal item, both with
                                // PublicationGUID P, the normal item gets mMeta3 set to center.
                                // mType comes from optString, so it is never null in the
                                // comparison.
                                appConfig_menuTabItem_current.mMeta = tabItemObj.optString("PublicationGUID");

                                //A normal item following an image item for the same publication gets meta3 set to "center"
                                if (appConfig_menuTabItem_previous != null && appConfig_menuTabItem_current.mType.equalsIgnoreCase("normal")
                                        && appConfig_menuTabItem_previous.mType.equalsIgnoreCase("image")
                                        && appConfig_menuTabItem_current.mMeta.equalsIgnoreCase(appConfig_menuTabItem_previous.mMeta)) {
                                    appConfig_menuTabItem_current.mMeta3 = "center";
                                }

                            } else if (appConfig_menuTabItem_current.mAction.equalsIgnoreCase("openapp")) {
                                appConfig_menuTabItem_current.mMeta3 = tabItemObj.optString("meta3");
                            } else {
                                appConfig_menuTabItem_current.mMeta = tabItemObj.optString("meta1");
                            }
                        } else {
                            //No action given, fall back to the type
                            appConfig_menuTabItem_current.mAction = appConfig_menuTabItem_current.mType;
                        }

                        // getItemId runs on the final action, so an item with no action is looked
                        // up by its type; unmapped names give 0.
                        appConfig_menuTabItem_current.mItemId = getItemId(appConfig_menuTabItem_current.mAction);

                        // Fill, settings and font objects are each optional and leave their fields
                        // unset when absent.
                        JSONObject fillObj = tabItemObj.optJSONObject("fill");
                        if (fillObj != null) {
                            appConfig_menuTabItem_current.mFill = parseFill(fillObj);
                        }

                        JSONObject settingsObj = tabItemObj.optJSONObject("settings");
                        if (settingsObj != null) {
                            appConfig_menuTabItem_current.mSetting = parseSettings(settingsObj);
                        }

                        JSONObject fontObj = tabItemObj.optJSONObject("font");
                        if (fontObj != null) {
                            appConfig_menuTabItem_current.mFont = parseFont(fontObj);
                        }

                        // presentationStyle is kept as raw text, empty when missing.
                        appConfig_menuTabItem_current.mPresentationStyle = tabItemObj.optString("presentationStyle");

                        theReturn.add(appConfig_menuTabItem_current);
                        // Only parsed items become the previous item, so a non-object element
                        // between an image and a normal item does not break their pairing.
                        appConfig_menuTabItem_previous = appConfig_menuTabItem_current;
                    }
                }

                // An array whose elements are all non-objects returns an empty list here, not
                // null.
                return theReturn;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Maps a case-insensitive action name to a menu resource id, so Print and PRINT both give
     * R.id.action_print, and supplements and supplementview share one id. Empty, null or unknown
     * actions return 0.
     */
    protected static int getItemId(String action) {
        try {
            if (!TextUtils.isEmpty(action)) {
                switch (action.toLowerCase()) {
                    case "print":
                        return R.id.action_print;
                    case "bookmarkpage":
                        return R.id.action_bookmark;
                    case "bookmarks":
                        return R.id.action_viewBookmarks;
                    case "help":
                        return R.id.action_showHelp;
                    case "opensupp":
                        return R.id.action_openSupplements;
                    case "openapp":
                        return R.id.action_openApp;
                    case "supplements":
                    case "supplementview":
                        return R.id.action_openSupplementsView;
                    case "shareedition":
                        return R.id.action_shareEdition;
                    case "sharepage":
                        return R.id.action_sharePage;
                    case "contactus":
                        return R.id.action_contactUs;
                    case "readersections":
                        return R.id.action_readersections;
                    case "archive":
                        return R.id.action_readerarchive;
                    case "downloads":
                        return R.id.action_mySavedEditions;
                    case "downloadedition":
                        return R.id.action_dledition;
                    case "downloadpage":
                        return R.id.action_dlpage;
                    case "pagebrowser":
                        return R.id.action_pages;
                    case "search":
                        return R.id.action_search;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    /**
     * Reads a fill colour, width, side and two paddings. Only left and right set a position, as
     * Gravity.START and END; anything else leaves mPosition at its field default. Width and
     * paddings are 0 when missing.
     */
    protected static AppConfig_Fill parseFill(JSONObject fillObj) {
        try {
            AppConfig_Fill appConfig_menuTabItem_fill = new AppConfig_Fill();
            appConfig_menuTabItem_fill.mColour = convertColour(fillObj.optString("color"));
            appConfig_menuTabItem_fill.mWidth = fillObj.optInt("width");

            String position = fillObj.optString("position");
            if (position.equalsIgnoreCase("left")) {
                appConfig_menuTabItem_fill.mPosition = Gravity.START;
            } else if (position.equalsIgnoreCase("right")) {
                appConfig_menuTabItem_fill.mPosition = Gravity.END;
            }

            appConfig_menuTabItem_fill.mSectionStripPaddingLeft =  fillObj.optInt("sectionStripPaddingLeft");
            appConfig_menuTabItem_fill.mMenuTextPaddingLeft =  fillObj.optInt("menuTextPaddingLeft");

            return appConfig_menuTabItem_fill;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Reads per-item display settings: icon, placeholder, icon size and side, an optional section
     * header and an optional border. Icon position uses Gravity.START and END, and other values
     * leave it at its field default.
     */
    protected static AppConfig_MenuItemSetting parseSettings(JSONObject settingsObj) {
        try {
            AppConfig_MenuItemSetting appConfig_menuItemSetting = new AppConfig_MenuItemSetting();

            appConfig_menuItemSetting.mIcon = settingsObj.optString("icon");

            //Treat the literal "null" as no value
            if ("null".equalsIgnoreCase(appConfig_menuItemSetting.mIcon)) {
                appConfig_menuItemSetting.mIcon = null;
            }

            appConfig_menuItemSetting.mPlaceholder = settingsObj.optString("placeHolder");

            appConfig_menuItemSetting.mIconHeight = settingsObj.optInt("iconHeight");
            appConfig_menuItemSetting.mIconWidth = settingsObj.optInt("iconWidth");

            String iconPosition = settingsObj.optString("iconPosition");
            if (iconPosition.equalsIgnoreCase("right")) {
                appConfig_menuItemSetting.mIconPosition = Gravity.END;
            } else if (iconPosition.equalsIgnoreCase("left")) {
                appConfig_menuItemSetting.mIconPosition = Gravity.START;
            }

            // The sectionHeader object is read only when showSectionHeader is true; a header
            // object with the flag false or missing is ignored.
            appConfig_menuItemSetting.mShowSectionHeader = settingsObj.optBoolean("showSectionHeader");
            if (appConfig_menuItemSetting.mShowSectionHeader) {
                JSONObject sectionHeaderObj = settingsObj.optJSONObject("sectionHeader");
                if (sectionHeaderObj != null) {
                    AppConfig_MenuItemSetting_SectionHeader appConfig_menuItemSetting_sectionHeader = new AppConfig_MenuItemSetting_SectionHeader();
                    appConfig_menuItemSetting_sectionHeader.mBackgroundColour = convertColour(sectionHeaderObj.optString("backgroundColor"));

                    JSONObject sectHeadfontObj = sectionHeaderObj.optJSONObject("font");
                    if (sectHeadfontObj != null) {
                        appConfig_menuItemSetting_sectionHeader.mFont = parseFont(sectHeadfontObj);
                    }

                    appConfig_menuItemSetting.mSectionHeader = appConfig_menuItemSetting_sectionHeader;
                }
            }

            // A border object is kept even when its size is 0, unlike parseBorder, which drops
            // zero-weight borders.
            JSONObject borderObj = settingsObj.optJSONObject("border");
            if (borderObj != null) {
                AppConfig_MenuItemSetting_Border appConfig_menuItemSetting_border = new AppConfig_MenuItemSetting_Border();
                appConfig_menuItemSetting_border.mSize = borderObj.optInt("size");
                appConfig_menuItemSetting_border.mColour = convertColour(borderObj.optString("color"));
                appConfig_menuItemSetting.mBorder = appConfig_menuItemSetting_border;
            }

            return appConfig_menuItemSetting;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a map from header type to header. Entries with an empty type are skipped, and a later
     * header with the same type replaces an earlier one. Each header has left, middle and right
     * item lists parsed by parseItems. Returns null when no header has a type.
     */
    protected static HashMap<String, AppConfig_Header> parseHeaders(JSONArray headersArray) {
        try {
            int count = headersArray.length();
            if (count > 0) {
                HashMap<String, AppConfig_Header> theReturn = new HashMap<>();

                for (int i = 0; i < count; i++) {
                    JSONObject headerObj = headersArray.optJSONObject(i);
                    if (headerObj != null) {
                        AppConfig_Header appConfig_header = new AppConfig_Header();
                        appConfig_header.mType = headerObj.optString("type");

                        if (!TextUtils.isEmpty(appConfig_header.mType)) {
                            // The opacity string is passed with the colour to build the
                            // background, and the same key is stored separately as an int in
                            // mOpacity.
                            appConfig_header.mBackgroundColour = ColourUtils.convertRgbToColour(headerObj.optString("backgroundColor"), headerObj.optString("opacity"));
                            appConfig_header.mOpacity = headerObj.optInt("opacity");
                            appConfig_header.mHeight = headerObj.optInt("height");

                            JSONObject leftObj = headerObj.optJSONObject("left");
                            if (leftObj != null) {
                                // A side object without an items array gives parseItems a null and
                                // leaves that side's list null.
                                appConfig_header.mLeftItems = parseItems(leftObj.optJSONArray("items"));
                            }

                            JSONObject middleObj = headerObj.optJSONObject("middle");
                            if (middleObj != null) {
                                appConfig_header.mMiddleItems = parseItems(middleObj.optJSONArray("items"));
                            }

                            JSONObject rightObj = headerObj.optJSONObject("right");
                            if (rightObj != null) {
                                appConfig_header.mRightItems = parseItems(rightObj.optJSONArray("items"));
                            }

                            appConfig_header.mKeyLineTint = headerObj.optString("keyLineTint");
                            if (TextUtils.isEmpty(appConfig_header.mKeyLineTint)) {
                                //If not set use the default key line colour
                                appConfig_header.mKeyLineTint = mDefaultKeyLineColour;
                            }

                            // The map key is the header type, which callers use to look a header
                            // up.
                            theReturn.put(appConfig_header.mType, appConfig_header);
                        }
                    }
                }

                if (theReturn.size() > 0) {
                    return theReturn;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Parses header items, recursing into children arrays for mChildItems with no depth limit. A
     * null or empty array returns null. A failure inside a child list is caught by that nested
     * call and only leaves that child list null, while the parent level carries on.
     */
    protected static ArrayList<AppConfig_HeaderItem> parseItems(JSONArray itemObj) {
        if (itemObj != null) {
            try {
                int count = itemObj.length();
                if (count > 0) {
                    ArrayList<AppConfig_HeaderItem> theReturn = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        JSONObject itemObje = itemObj.optJSONObject(i);
                        if (itemObje != null) {
                            AppConfig_HeaderItem appConfig_headerItem = new AppConfig_HeaderItem();
                            appConfig_headerItem.mType = itemObje.optString("type");
                            appConfig_headerItem.mAction = itemObje.optString("action");
                            appConfig_headerItem.mImage = itemObje.optString("image");
                            //Treat the literal "null" as no value
                            if ("null".equalsIgnoreCase(appConfig_headerItem.mImage)) {
                                appConfig_headerItem.mImage = null;
                            }
                            appConfig_headerItem.mChangeState = itemObje.optString("changestate");
                            //Treat the literal "null" as no value
                            if ("null".equalsIgnoreCase(appConfig_headerItem.mChangeState)) {
                                appConfig_headerItem.mChangeState = null;
                            }
                            // The epaper action takes its meta from PublicationGUID; every other
                            // action, including an empty one, uses text as meta.
                            if (appConfig_headerItem.mAction.equalsIgnoreCase("epaper")) {
                                appConfig_headerItem.mMeta = itemObje.optString("PublicationGUID");
                            } else {
                                appConfig_headerItem.mMeta = itemObje.optString("text");
                            }

                            JSONObject fontObj = itemObje.optJSONObject("font");
                            if (fontObj != null) {
                                appConfig_headerItem.mFont = parseFont(fontObj);
                            }

                            appConfig_headerItem.mTint = convertColour(itemObje.optString("tint"));

                            // Each padding value defaults to 0 on its own; without a padding
                            // object the fields keep their defaults.
                            JSONObject paddingObj = itemObje.optJSONObject("padding");
                            if (paddingObj != null) {
                                appConfig_headerItem.mPaddingLeft = paddingObj.optInt("left");
                                appConfig_headerItem.mPaddingRight = paddingObj.optInt("right");
                                appConfig_headerItem.mPaddingTop = paddingObj.optInt("top");
                                appConfig_headerItem.mPaddingBottom = paddingObj.optInt("bottom");
                            }

                            JSONArray children = itemObje.optJSONArray("children");
                            if (children != null) {
                                appConfig_headerItem.mChildItems = parseItems(children);
                            }

                            theReturn.add(appConfig_headerItem);
                        }
                    }

                    // Returns a list even if no element was an object, in which case it is empty.
                    theReturn.trimToSize();

                    return theReturn;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Shared by every block that has a font object. Size and colour are 0 when missing, and weight
     * is kept as a string.
     */
    protected static AppConfig_Font parseFont(JSONObject fontObj) {
        try {
            AppConfig_Font appConfig_font = new AppConfig_Font();
            appConfig_font.mColour = convertColour(fontObj.optString("color"));
            appConfig_font.mName = fontObj.optString("name");
            appConfig_font.mSize = fontObj.optInt("size");
            appConfig_font.mWeight = fontObj.optString("weight");

            return appConfig_font;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the Settings block field by field. Most booleans default to false, a few default to
     * true, and some fields are set only when their key is present. mContext must be set, because
     * the SupportEmail fallback comes from a string resource.
     */
    protected static AppConfig_Settings parseAppSettings(JSONObject appSettings) {
        try {
            AppConfig_Settings appConfig_settings = new AppConfig_Settings();
            appConfig_settings.mMissingImageIconAsset = appSettings.optString("MissingImageIconAsset");
            appConfig_settings.mTimeZone = appSettings.optInt("TimeZone");

            appConfig_settings.mFont1 = appSettings.optString("Font1");
            // The font name arial, in any case, is replaced with LiberationSans; other names pass
            // through unchanged.
            if ("arial".equalsIgnoreCase(appConfig_settings.mFont1)) {
                appConfig_settings.mFont1 = "LiberationSans";
            }
            appConfig_settings.mFont2 = appSettings.optString("Font2");
            if ("arial".equalsIgnoreCase(appConfig_settings.mFont2)) {
                appConfig_settings.mFont2 = "LiberationSans";
            }
            appConfig_settings.mArticleProgressStyle = appSettings.optString("ArticleProgressStyle");
            if (TextUtils.isEmpty(appConfig_settings.mArticleProgressStyle)) {
                // An empty progress style falls back to Beefy.
                appConfig_settings.mArticleProgressStyle = "Beefy";
            }
            String hasScroller = appSettings.optString("HasScroller");
            // HasScroller and TermsPopUp accept Yes or true in any case, as strings or JSON
            // booleans, because optString turns a boolean into its text; anything else leaves the
            // flag at its default.
            if (hasScroller.equalsIgnoreCase("Yes") || hasScroller.equalsIgnoreCase("true")) {
                appConfig_settings.mHasScroller = true;
            }
            String termsPopUp = appSettings.optString("TermsPopUp");
            if (termsPopUp.equalsIgnoreCase("Yes") || termsPopUp.equalsIgnoreCase("true")) {
                appConfig_settings.mTermsPopup = true;
            }
            appConfig_settings.mPrivacyUrl = appSettings.optString("PrivacyURL");
            appConfig_settings.mTermsUrl = appSettings.optString("TermsURL");
            // The fallback applies only when the key is missing; an empty string in the JSON is
            // kept as it is.
            appConfig_settings.mSupportEmail = appSettings.optString("SupportEmail",mContext.getString(R.string.settings_feedback_emailAddress));
            appConfig_settings.mFAQUrl = appSettings.optString("FAQURL");
            appConfig_settings.mDateFormat = appSettings.optString("DateFormat");
            appConfig_settings.mDateFormatShort = appSettings.optString("DateFormatShort");

            appConfig_settings.mLongDateFormat = appSettings.optString("DateFormatLong");
            appConfig_settings.mTimestampDateFormat = appSettings.optString("TimestampDateFormat");
            appConfig_settings.mShortDateFormat = appSettings.optString("ShortDateFormat");
            appConfig_settings.mHideFontResizeButton = appSettings.optBoolean("HideFontSizeArticle", false);
            appConfig_settings.mWebArticleBookmarks = appSettings.optBoolean("WebArticleBookmarks", false);
            appConfig_settings.mWebArticleTopPadding = appSettings.optString("WebArticleTopPadding");
            appConfig_settings.mHasHomePage = appSettings.optBoolean("HasHomePage");
            appConfig_settings.mForgottenPasswordUrl = appSettings.optString("ForgottenPasswordURL");
            // ShowEditionDownloadPrompt ends up true both when missing and when its value cannot
            // be read as a boolean.
            if (appSettings.has("ShowEditionDownloadPrompt")) {
                appConfig_settings.mShowEditionDownloadPrompt = appSettings.optBoolean("ShowEditionDownloadPrompt", true);
            } else {
                appConfig_settings.mShowEditionDownloadPrompt = true;
            }
            appConfig_settings.mIsEditionOnlyApp = appSettings.optBoolean("isEditionOnlyApp", false);
            appConfig_settings.mSwipeIntoArticles = appSettings.optBoolean("SwipeIntoArticles");
            appConfig_settings.mCXsite = appSettings.optString("cXsite");
            appConfig_settings.mIsBroadsheet = appSettings.optBoolean("IsBroadsheet");
            //Meta properties
            appConfig_settings.mEnableForceRefresh = appSettings.optBoolean("EnforceTwoHourRefresh",false);
            // The refresh interval is read only when forced refresh is on, defaulting to 2 from
            // the restartApp key; otherwise it keeps its field default.
            if (appConfig_settings.mEnableForceRefresh) {
                appConfig_settings.mForceRefreshInterval = appSettings.optInt("restartApp",2);
            }

            appConfig_settings.mShowPushToken = appSettings.optBoolean("showPushToken",false);


            appConfig_settings.mUseConfigTabTextFormatting = appSettings.optBoolean("UseConfigTabTextFormatting");
            appConfig_settings.mHideShareAndPrintButtons = appSettings.optBoolean("HideShareAndPrintButtons");

            appConfig_settings.mStopArticleScroll = appSettings.optBoolean("StopArticleScroll", false);
            appConfig_settings.mIncludesRatings = appSettings.optBoolean("IncludesRatings", false);
            // UsesNewContent defaults to true, unlike the neighbouring flags.
            appConfig_settings.mUsesNewContent = appSettings.optBoolean("UsesNewContent", true);
            appConfig_settings.mNewProductDownloadAPI = appSettings.optBoolean("NewProductDownloadAPI", false);
            appConfig_settings.mUsesAmericanTimeFormat = appSettings.optBoolean("UsesAmericanTimeFormat", false);
            appConfig_settings.mSplashContentType = appSettings.optString("splashContentType", "");


            // readerEnableOverlayClose is assigned only when present, so a missing key keeps the
            // field default.
            if (appSettings.has("readerEnableOverlayClose")) {
                appConfig_settings.mReaderEnableOverlayClose = appSettings.optBoolean("readerEnableOverlayClose", true);
            }

            // The settings menu items come from an items array inside the same Settings object.
            appConfig_settings.mMenuItems = parseSettingsMenuItems(appSettings);

            return appConfig_settings;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the items array into plain menu item objects, converting the three colours and taking
     * meta from meta1. Returns null when the array is missing or empty, and an empty list when it
     * has entries but none are objects.
     */
    protected static ArrayList<AppConfig_MenuItem> parseSettingsMenuItems(JSONObject baseObj) {
        try {
            JSONArray sectionsArray = baseObj.optJSONArray("items");
            if (sectionsArray != null) {

                int count = sectionsArray.length();
                if (count > 0) {
                    ArrayList<AppConfig_MenuItem> appConfig_menuItems = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        JSONObject menuItemObj = sectionsArray.optJSONObject(i);

                        if (menuItemObj != null) {
                            AppConfig_MenuItem appConfig_menuItem = new AppConfig_MenuItem();
                            appConfig_menuItem.type = menuItemObj.optString("type");
                            appConfig_menuItem.text = menuItemObj.optString("text");
                            appConfig_menuItem.action = menuItemObj.optString("action");
                            appConfig_menuItem.url = menuItemObj.optString("url");
                            appConfig_menuItem.meta = menuItemObj.optString("meta1");
                            appConfig_menuItem.bgcolor = convertColour(menuItemObj.optString("backgroundColor"));
                            appConfig_menuItem.textcolor = convertColour(menuItemObj.optString("foregroundColor"));
                            appConfig_menuItem.iconcolor = convertColour(menuItemObj.optString("iconTint"));
                            appConfig_menuItems.add(appConfig_menuItem);
                        }
                    }

                    appConfig_menuItems.trimToSize();

                    return appConfig_menuItems;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads push credentials from the Settings object and returns them only when the app id, key
     * and secret are all non-empty; otherwise null, so the root stores no push config.
     */
    protected static com.sollario.infinitypro.object.PushSuiteConfig parseAppPush(JSONObject push) {
        try {
            com.sollario.infinitypro.object.PushSuiteConfig appConfig_push = new PushSuiteConfig();
            appConfig_push.mAppId = push.optString("PushSuiteAppID");
            appConfig_push.mKey = push.optString("PushSuiteKey");
            appConfig_push.mSecret = push.optString("PushSuiteSecret");

            if (!TextUtils.isEmpty(appConfig_push.mAppId) && !TextUtils.isEmpty(appConfig_push.mKey) && !TextUtils.isEmpty(appConfig_push.mSecret)) {
                return appConfig_push;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Copies meta1, title and type as text; the result is non-null unless reading the JSON throws.
     */
    protected static AppConfig_Weather parseWeather(JSONObject weather) {
        try {
            AppConfig_Weather appConfig_menuTabContent_weather = new AppConfig_Weather();
            appConfig_menuTabContent_weather.mMeta = weather.optString("meta1");
            appConfig_menuTabContent_weather.mTitle = weather.optString("title");
            appConfig_menuTabContent_weather.mType = weather.optString("type");

            return appConfig_menuTabContent_weather;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads one launch screen button: text, action, type, icon, background colour and an optional
     * font. Used for both the actions list and the single actionButton.
     */
    protected static AppConfig_CustomLaunchButton parseLaunchButton(JSONObject launchButton) {
        try {
            AppConfig_CustomLaunchButton appConfig_customLaunchButton = new AppConfig_CustomLaunchButton();

            appConfig_customLaunchButton.text = launchButton.optString("text");
            appConfig_customLaunchButton.action = launchButton.optString("action");
            appConfig_customLaunchButton.bgColor = convertColour(launchButton.optString("backgroundColor"));
            appConfig_customLaunchButton.icon = launchButton.optString("icon");
            appConfig_customLaunchButton.type = launchButton.optString("type");
            JSONObject fontObj = launchButton.optJSONObject("font");
            if (fontObj != null) {
                appConfig_customLaunchButton.mFont = parseFont(fontObj);
            }

            return appConfig_customLaunchButton;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Combines banner image, selection text, background colour, font, a list of action buttons and
     * one separate action button.
     */
    protected static AppConfig_CustomLaunchScreen parseLaunchScreen(JSONObject launchScreen) {
        try {
            AppConfig_CustomLaunchScreen appConfig_customLaunchScreen = new AppConfig_CustomLaunchScreen();

            appConfig_customLaunchScreen.mBannerImage = launchScreen.optString("bannerImage");
            appConfig_customLaunchScreen.mSelectionText = launchScreen.optString("selectionText");
            appConfig_customLaunchScreen.mBackgroundColour = convertColour(launchScreen.optString("backgroundColor"));

            JSONObject fontObj = launchScreen.optJSONObject("font");
            if (fontObj != null) {
                appConfig_customLaunchScreen.mFont = parseFont(fontObj);
            }

            JSONArray actions = launchScreen.optJSONArray("actions");
            if (actions != null) {
                int count = actions.length();

                if (count > 0) {
                    // The list is created as soon as the array has entries, so it can end up empty
                    // if none of them are objects.
                    appConfig_customLaunchScreen.mActions = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        JSONObject actionObj = actions.optJSONObject(i);

                        if (actionObj != null) {
                            AppConfig_CustomLaunchButton appConfig_customLaunchButton = parseLaunchButton(actionObj);
                            if (appConfig_customLaunchButton != null) {
                                appConfig_customLaunchScreen.mActions.add(appConfig_customLaunchButton);
                            }
                        }
                    }

                    appConfig_customLaunchScreen.mActions.trimToSize();
                }
            }

            JSONObject actionButtonObj = launchScreen.optJSONObject("actionButton");
            if (actionButtonObj != null) {
                // A single actionButton, if present, is parsed like an entry of actions but stored
                // apart from the list.
                appConfig_customLaunchScreen.mActionButton = parseLaunchButton(actionButtonObj);
            }

            return appConfig_customLaunchScreen;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a scroller config only when hasScroller is Yes or true in any case; otherwise null,
     * so the root keeps no scroller. The key here is lower-case hasScroller, while Settings reads
     * HasScroller.
     */
    protected static AppConfig_Scroller parseScroller(JSONObject scroller) {
        try {
            String hasScroller = scroller.optString("hasScroller");
            if (hasScroller.equalsIgnoreCase("Yes") || hasScroller.equalsIgnoreCase("true")) {
                AppConfig_Scroller appConfig_scroller = new AppConfig_Scroller();
                appConfig_scroller.mHasScroller = true;
                // This key is read as a boolean flag, not converted as a colour.
                appConfig_scroller.mFeedPoweredSelectedForegroundColour = scroller.optBoolean("feedPoweredSelectedForegroundColor");
                appConfig_scroller.mScrollerHeight = scroller.optInt("scrollerHeight");
                appConfig_scroller.mBackgroundColour = convertColour(scroller.optString("backgroundColor"));
                appConfig_scroller.mForegroundColour = convertColour(scroller.optString("foregroundColor"));
                appConfig_scroller.mSelectedBackgroundColour = convertColour(scroller.optString("selectedBackgroundColor"));
                appConfig_scroller.mSelectedForegroundColour = convertColour(scroller.optString("selectedForegroundColor"));

                JSONObject fontObj = scroller.optJSONObject("font");
                if (fontObj != null) {
                    AppConfig_Font appConfig_font = parseFont(fontObj);
                    if (appConfig_font != null) {
                        appConfig_scroller.mFont = appConfig_font;
                    }
                }

                appConfig_scroller.mKeylineColour = convertColour(scroller.optString("keylineColor"));
                appConfig_scroller.mKeylinePadding = scroller.optInt("keylinePadding");
                appConfig_scroller.mKeylineType = scroller.optString("keylineType");
                appConfig_scroller.mKeylineHeight = scroller.optInt("keylineHeight");

                return appConfig_scroller;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads font settings in two layouts under the same nativeFonts key: an array of placeholder
     * and size pairs, or an object with Header, Main, Headline, Summary, Other and Special groups;
     * only the shape actually present matches. Article font sizes are scaled by the saved text
     * size step and may store the body size in shared preferences, and the lint suppression covers
     * the synchronous commit used there.
     */
    @SuppressLint("ApplySharedPref")
    protected static AppConfig_Fonts parseFonts(JSONObject fontSettingsObj) {
        try {
            AppConfig_Fonts appConfig_fonts = new AppConfig_Fonts();

            JSONArray nativeFontArray = fontSettingsObj.optJSONArray("nativeFonts");
            if (nativeFontArray != null) {
                int count = nativeFontArray.length();
                ArrayList<AppConfig_FontSetting> fonts = null;

                if (count > 0) {
                    fonts = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        JSONObject nativeFontObj = nativeFontArray.optJSONObject(i);
                        if (nativeFontObj != null) {

                            AppConfig_FontSetting appConfig_fontSetting = new AppConfig_FontSetting();

                            appConfig_fontSetting.mPlaceholder = nativeFontObj.optString("placeholder");
                            appConfig_fontSetting.mSize = nativeFontObj.optInt("size");

                            // Native fonts are not scaled here, so size and original size stay
                            // equal.
                            appConfig_fontSetting.mOriginalSize = appConfig_fontSetting.mSize;

                            if (!TextUtils.isEmpty(appConfig_fontSetting.mPlaceholder)) {
                                fonts.add(appConfig_fontSetting);
                            }
                        }
                    }

                    fonts.trimToSize();
                }

                if (fonts != null && fonts.size() > 0) {
                    appConfig_fonts.mNativeFonts = fonts;
                }
            }

            // optJSONObject returns null when nativeFonts is the array form, and optJSONArray
            // above returns null for the object form, so only one branch fills anything.
            JSONObject newNativeFonts = fontSettingsObj.optJSONObject("nativeFonts");
            if (newNativeFonts != null) {
                JSONObject headerFonts = newNativeFonts.optJSONObject("Header");
                if (headerFonts != null) {
                    appConfig_fonts.mHeaderFonts = parseNativeFonts(headerFonts);
                }

                JSONObject mainFonts = newNativeFonts.optJSONObject("Main");
                if (mainFonts != null) {
                    appConfig_fonts.mMainFonts = parseNativeFonts(mainFonts);
                }

                JSONObject headlineFonts = newNativeFonts.optJSONObject("Headline");
                if (headlineFonts != null) {
                    appConfig_fonts.mHeadlineFonts = parseNativeFonts(headlineFonts);
                }

                JSONObject summaryFonts = newNativeFonts.optJSONObject("Summary");
                if (summaryFonts != null) {
                    appConfig_fonts.mSummaryFonts = parseNativeFonts(summaryFonts);
                }

                JSONObject otherFonts = newNativeFonts.optJSONObject("Other");
                if (otherFonts != null) {
                    appConfig_fonts.mOtherFonts = parseNativeFonts(otherFonts);
                }

                JSONObject specialFonts = newNativeFonts.optJSONObject("Special");
                if (specialFonts != null) {
                    appConfig_fonts.mSpecialFonts = parseNativeFonts(specialFonts);
                }
            }

            JSONArray articleFontsArray = fontSettingsObj.optJSONArray("articleFontsSizes");
            if (articleFontsArray != null) {
                int count = articleFontsArray.length();
                ArrayList<AppConfig_FontSetting> fonts = null;
                if (count > 0) {
                    fonts = new ArrayList<>();

                    // Preferences come from the application instance rather than mContext.
                    // currentTextSize is the number of enlargement steps and ArticleBodySize the
                    // stored body size, both 0 when unset.
                    SharedPreferences prefs = MustacheApplication.getInstance().getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
                    int currTextSize = prefs.getInt("currentTextSize", 0);
                    int articleSize = prefs.getInt("ArticleBodySize", 0);

                    for (int i = 0; i < count; i++) {
                        JSONObject nativeFontOb = articleFontsArray.optJSONObject(i);

                        if (nativeFontOb != null) {

                            AppConfig_FontSetting appConfig_fontSetting = new AppConfig_FontSetting();
                            appConfig_fontSetting.mPlaceholder = nativeFontOb.optString("placeholder");
                            appConfig_fontSetting.mSize = nativeFontOb.optInt("size");
                            appConfig_fontSetting.mOriginalSize = appConfig_fontSetting.mSize; //The original size is kept to calculate the step size changes

                            if (currTextSize > 0) { //Font size has changed need to update it
                                // Each step multiplies by 1.2 and rounds: size 16 with two steps
                                // goes to 19 (from 19.2) and then 23 (from 22.8), so mSize becomes
                                // 23 and mStep 2.
                                for (int j = 1; j <= currTextSize; j++) {
                                    appConfig_fontSetting.mSize = (int) Math.round(appConfig_fontSetting.mSize * 1.2);
                                }

                                appConfig_fontSetting.mStep = currTextSize;
                            }

                            if (!TextUtils.isEmpty(appConfig_fontSetting.mPlaceholder)) {
                                fonts.add(appConfig_fontSetting);

                                //Store the article body size the first time it is seen
                                if (appConfig_fontSetting.mPlaceholder.equalsIgnoreCase("ArticleBodySize") && articleSize == 0) {
                                    // commit writes synchronously, and the stored value is the
                                    // already scaled size when a step is active. articleSize was
                                    // read before the loop, so it is not refreshed after this
                                    // write.
                                    prefs.edit().putInt("ArticleBodySize", appConfig_fontSetting.mSize).commit();
                                }
                            }
                        }
                    }

                    fonts.trimToSize();
                }

                // The article fonts are set only when at least one entry had a placeholder.
                if (fonts != null && fonts.size() > 0) {
                    appConfig_fonts.mArticleFonts = fonts;
                }

            }

            return appConfig_fonts;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads one native font group. It always returns an object, partly filled if an exception
     * occurs, and mOriginalFontSize starts equal to mFontSize.
     */
    private static AppConfig_FontSettingNative parseNativeFonts(JSONObject nativeFonts) {

        AppConfig_FontSettingNative appConfig_fontSettingNative = new AppConfig_FontSettingNative();

        try {
            appConfig_fontSettingNative.mFontName = nativeFonts.optString("FontName");
            appConfig_fontSettingNative.mFontURL = nativeFonts.optString("FontURL");
            appConfig_fontSettingNative.mFontColor = convertColour(nativeFonts.optString("FontColor"));
            appConfig_fontSettingNative.mFontSize = nativeFonts.optInt("FontSize");
            appConfig_fontSettingNative.mOriginalFontSize = appConfig_fontSettingNative.mFontSize;
            appConfig_fontSettingNative.mFontScriptName = nativeFonts.optString("FontScriptName");
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return appConfig_fontSettingNative;
    }

    /**
     * Reads subscription screen images, purchase URL, button tint and two flags, then the
     * subscription modules with their unlocks and Android products. Modules with an empty type are
     * dropped. The policy text falls back to a string resource, so mContext must be set.
     */
    protected static AppConfig_Subscriptions parseSubscriptions(JSONObject subscriptions ) {
        try {
            AppConfig_Subscriptions appConfig_subscriptions = new AppConfig_Subscriptions();
            appConfig_subscriptions.mHeaderImage = subscriptions.optString("headerImage");
            //Treat the literal "null" as no value
            if ("null".equalsIgnoreCase(appConfig_subscriptions.mHeaderImage)) {
                appConfig_subscriptions.mHeaderImage = null;

            }
            appConfig_subscriptions.mHeroImage = subscriptions.optString("heroImage");
            //Treat the literal "null" as no value
            if ("null".equalsIgnoreCase(appConfig_subscriptions.mHeroImage)) {
                appConfig_subscriptions.mHeroImage = null;
            }
            appConfig_subscriptions.mPurchaseURL = subscriptions.optString("PurchaseURL");
            //Treat the literal "null" as no value
            if ("null".equalsIgnoreCase(appConfig_subscriptions.mPurchaseURL)) {
                appConfig_subscriptions.mPurchaseURL = null;
            }
            appConfig_subscriptions.mButtonTint = convertColour(subscriptions.optString("buttonTint"));
            // registerAfterPayment and ignorePaymentLogin default to false.
            appConfig_subscriptions.mRegisterAfterPayment = subscriptions.optBoolean("registerAfterPayment", false);
            appConfig_subscriptions.mIgnorePaymentLogin = subscriptions.optBoolean("ignorePaymentLogin", false);

            JSONArray modulesArray = subscriptions.optJSONArray("modules");
            if (modulesArray != null) {
                int count = modulesArray.length();
                if (count > 0) {
                    // The module list exists as soon as the array is non-empty, even if every
                    // module is later skipped.
                    appConfig_subscriptions.mModules = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        JSONObject moduleObj = modulesArray.optJSONObject(i);
                        if (moduleObj != null) {
                            AppConfig_SubscriptionModule appConfig_subscriptionModule = new AppConfig_SubscriptionModule();
                            appConfig_subscriptionModule.mType = moduleObj.optString("type");

                            if (!TextUtils.isEmpty(appConfig_subscriptionModule.mType)) {
                                // passwordEnabled defaults to true when missing.
                                appConfig_subscriptionModule.mPasswordEnabled = moduleObj.optBoolean("passwordEnabled", true);
                                appConfig_subscriptionModule.mEnvironment = moduleObj.optString("environment");

                                JSONArray modulesUnlocksArray = moduleObj.optJSONArray("unlocks");
                                if (modulesUnlocksArray != null) {
                                    appConfig_subscriptionModule.mUnlocks = parseUnlocks(modulesUnlocksArray);
                                }
                                // Only androidProducts is read for in-app products, and each
                                // product carries its own unlock set.
                                JSONArray modulesInAppsArray = moduleObj.optJSONArray("androidProducts");
                                if (modulesInAppsArray != null) {
                                    int countste = modulesInAppsArray.length();

                                    if (countste > 0) {
                                        appConfig_subscriptionModule.mInApps = new ArrayList<>();

                                        for (int j = 0; j < countste; j++) {
                                            JSONObject inAppObj = modulesInAppsArray.optJSONObject(j);
                                            if (inAppObj != null) {

                                                AppConfig_InAppPurchase appConfig_inAppPurchase = new AppConfig_InAppPurchase();
                                                appConfig_inAppPurchase.mName = inAppObj.optString("name");
                                                appConfig_inAppPurchase.mBundle = inAppObj.optString("bundle");

                                                JSONArray modulesInAsppUnlocksArray = inAppObj.optJSONArray("unlocks");
                                                if (modulesInAsppUnlocksArray != null) {
                                                    appConfig_inAppPurchase.mUnlocks = parseUnlocks(modulesInAsppUnlocksArray);
                                                }

                                                appConfig_subscriptionModule.mInApps.add(appConfig_inAppPurchase);
                                            }
                                        }

                                        appConfig_subscriptionModule.mInApps.trimToSize();
                                    }
                                }

                                appConfig_subscriptionModule.mMeta1 = moduleObj.optString("meta1");
                                appConfig_subscriptionModule.mMeta2 = moduleObj.optString("meta2");
                                appConfig_subscriptionModule.mMeta3 = moduleObj.optString("meta3");
                                appConfig_subscriptionModule.mMeta4 = moduleObj.optString("meta4");

                                appConfig_subscriptions.mModules.add(appConfig_subscriptionModule);
                            }
                        }

                    }

                    appConfig_subscriptions.mModules.trimToSize();
                }
            }

            // The fallback applies only when policyCopy is missing.
            appConfig_subscriptions.mPolicyCopy = subscriptions.optString("policyCopy", mContext.getString(R.string.subscriptions_accept_privacy));

            return appConfig_subscriptions;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Turns an array of unlock names into a lookup map with every value true, keyed by the name
     * lower-cased under English rules, so ["Premium","premium"] yields one key premium. Empty
     * strings are skipped; an empty array returns null, while an array of only empty strings
     * returns an empty map.
     */
    protected static HashMap<String, Boolean> parseUnlocks(JSONArray modulesUnlocksArray) {
        if (modulesUnlocksArray != null) {
            try {
                int count = modulesUnlocksArray.length();
                HashMap<String, Boolean> theReturn = new HashMap<>();

                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        String unlockObj = modulesUnlocksArray.optString(i);

                        if (!TextUtils.isEmpty(unlockObj)) {
                            theReturn.put(unlockObj.toLowerCase(Locale.ENGLISH), true);
                        }
                    }

                    return theReturn;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Maps each analytics module type to its url. Modules missing either are skipped, and a
     * repeated type keeps the last url. Returns null when nothing remains.
     */
    protected static HashMap<String, String> parseAnalytics(JSONObject analytics) {
        try {
            JSONArray modulesArray = analytics.optJSONArray("modules");

            if (modulesArray != null) {
                int count = modulesArray.length();
                if (count > 0) {

                    HashMap<String, String> theReturn = new HashMap<>();
                    for (int i = 0; i < count; i++) {
                        JSONObject moduleObj = modulesArray.optJSONObject(i);

                        if (moduleObj != null) {
                            String type = moduleObj.optString("type");
                            String url = moduleObj.optString("url");

                            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(url)) {
                                theReturn.put(type, url);
                            }
                        }
                    }

                    if (theReturn.size() > 0) {
                        return theReturn;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Assembles the reader config: publications, zones, menu and header styling, front page
     * images, supplements, download and archive rules, an optional menu and a set of flags. A JSON
     * null for an image URL arrives as the text null and is cleared.
     */
    protected static AppConfig_Mixed_Reader parseReader(JSONObject reader) {
        try {
            AppConfig_Mixed_Reader appConfig_mixed_reader = new AppConfig_Mixed_Reader();

            JSONArray publicationsArray = reader.optJSONArray("Publications");
            if (publicationsArray != null) {
                int count = publicationsArray.length();
                if (count > 0) {
                    appConfig_mixed_reader.mPublications = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        JSONObject publicationObj = publicationsArray.optJSONObject(i);
                        if (publicationObj != null) {
                            AppConfig_Publication appConfig_publication = new AppConfig_Publication();
                            appConfig_publication.mPublicationGuid = publicationObj.optString("Guid");
                            appConfig_publication.mPublicationName = publicationObj.optString("Name");
                            // Publications need both a Guid and a Name.
                            if (!TextUtils.isEmpty(appConfig_publication.mPublicationGuid) && !TextUtils.isEmpty(appConfig_publication.mPublicationName)) {
                                appConfig_mixed_reader.mPublications.add(appConfig_publication);
                            }
                        }
                    }

                    appConfig_mixed_reader.mPublications.trimToSize();
                }
            }

            // parseZones always returns a list, possibly empty, so mZones is not null after this
            // line.
            appConfig_mixed_reader.mZones = parseZones(reader);

            appConfig_mixed_reader.menuFont = reader.optString("menuFont");
            appConfig_mixed_reader.menuTextColor = convertColour(reader.optString("menuTextColor"));
            appConfig_mixed_reader.menuColor = convertColour(reader.optString("menuColor"));

            appConfig_mixed_reader.headerFont = reader.optString("headerFont");
            appConfig_mixed_reader.headerImageURL = reader.optString("headerImageURL");
            if ("null".equalsIgnoreCase(appConfig_mixed_reader.headerImageURL)) {
                appConfig_mixed_reader.headerImageURL = null;
            }
            appConfig_mixed_reader.headerColor = convertColour(reader.optString("headerColor"));

            appConfig_mixed_reader.frontPageBackgroundImagePortraitURL = reader.optString("frontPageBackgroundImagePortraitURL");
            if ("null".equalsIgnoreCase(appConfig_mixed_reader.frontPageBackgroundImagePortraitURL)) {
                appConfig_mixed_reader.frontPageBackgroundImagePortraitURL = null;
            }
            appConfig_mixed_reader.frontPageBackgroundImageLandscapeURL = reader.optString("frontPageBackgroundImageLandscapeURL");
            if ("null".equalsIgnoreCase(appConfig_mixed_reader.frontPageBackgroundImageLandscapeURL)) {
                appConfig_mixed_reader.frontPageBackgroundImageLandscapeURL = null;
            }
            appConfig_mixed_reader.splashTextColor = convertColour(reader.optString("splashTextColor"));

            JSONArray suppsArray = reader.optJSONArray("supplements");
            if (suppsArray != null) {
                int count = suppsArray.length();
                if (count > 0) {
                    appConfig_mixed_reader.supplements = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        String supp = suppsArray.optString(i);
                        // Supplements are plain strings; empty ones are skipped.
                        if (!TextUtils.isEmpty(supp)) {
                            appConfig_mixed_reader.supplements.add(supp);
                        }
                    }

                    appConfig_mixed_reader.supplements.trimToSize();
                }
            }

            appConfig_mixed_reader.mAutoDownload = reader.optBoolean("AutoDownload");

            // The result is null when EditionPrompt is absent.
            appConfig_mixed_reader.mDownloadPromptFrequency = parseNathanBoolean(reader);

            // Archive defaults to 30 and is replaced below when ArchiveMonths yields a non-zero
            // month count.
            appConfig_mixed_reader.mArchiveLimit = reader.optInt("Archive", 30);

            //ArchiveMonths is a start date in yyyy-MM-dd form; the archive limit becomes the months since then
            int diffInMonths = 0;
            // Only year and month are compared, so the day is ignored: a start in November of one
            // year read in February of the next gives 1 × 12 + 1 - 10 = 3 with zero-based months.
            // A missing or invalid date throws ParseException and keeps Archive; a start in the
            // current month gives 0 and also keeps Archive; a start after today gives a negative
            // count that still replaces it.
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // Non-lenient parsing rejects impossible values such as month 13 instead of
                // rolling them over.
                format.setLenient(false);
                Date date = format.parse(reader.optString("ArchiveMonths"));

                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();

                start.setTime(date);
                end.setTime(new Date());

                diffInMonths = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
            } catch (ParseException e) {
            }

            if (diffInMonths != 0) {
                appConfig_mixed_reader.mArchiveLimit = diffInMonths;
            }

            // A MenuItems array builds a fixed reader menu: 300 wide, white, opening from the
            // right, with one tab holding the parsed items.
            JSONArray menuItemsArray = reader.optJSONArray("MenuItems");
            if (menuItemsArray != null && menuItemsArray.length() > 0) {
                ArrayList<AppConfig_MenuTabItem> menuItems = parseTabContent(menuItemsArray);
                if (menuItems != null) {
                    AppConfig_Menu appConfig_menu = new AppConfig_Menu();
                    appConfig_menu.mWidth = 300;
                    appConfig_menu.mBackgroundColour = Color.WHITE;
                    appConfig_menu.mOpenFrom = Gravity.RIGHT;

                    appConfig_menu.mTabs = new AppConfig_MenuTabs();
                    AppConfig_MenuTabContent content = new AppConfig_MenuTabContent();
                    content.mItems = menuItems;
                    appConfig_menu.mTabs.mTabs = new ArrayList<>();
                    appConfig_menu.mTabs.mTabs.add(content);

                    appConfig_mixed_reader.mMenu = appConfig_menu;
                }
            }

            JSONObject menuObj = reader.optJSONObject("Menu");
            if (menuObj != null) {
                // A Menu object, when present, replaces any menu built from MenuItems, and a
                // failed parseMenu leaves mMenu null.
                appConfig_mixed_reader.mMenu = parseMenu(menuObj);
            }

            appConfig_mixed_reader.mUsesCustomFrontCoverLabel = reader.optBoolean("UseJetlinerCabinStylePageNumbering");
            appConfig_mixed_reader.mRememberLastPage = reader.optBoolean("RememberLastPageNumber");
            appConfig_mixed_reader.mUseWatermark = reader.optBoolean("UseWatermark", false);
            appConfig_mixed_reader.mCollapsibleNavBar = reader.optBoolean("CollapsibleNavBar", false);
            // AllowScreenshots and UsesV2zip default to true, the other flags here default to
            // false, and CustomEditionsUrl is null when missing.
            appConfig_mixed_reader.mAllowScreenshots = reader.optBoolean("AllowScreenshots", true);

            appConfig_mixed_reader.mHideToggleDps = reader.optBoolean("HideToggleDps", false);
            appConfig_mixed_reader.mHideToggleDpsOnPhones = reader.optBoolean("HideToggleDpsOnPhones", false);
            appConfig_mixed_reader.mCustomEditionsUrl = reader.optString("CustomEditionsUrl", null);

            appConfig_mixed_reader.mUsesV2Zip = reader.optBoolean("UsesV2zip", true);


            return appConfig_mixed_reader;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the reader zones, each holding its publications, supplements and a combined list of
     * both. It never returns null; an exception stops the loop and returns the zones parsed so
     * far.
     */
    public static ArrayList<AppConfig_Zone> parseZones(JSONObject readerObj) {
        ArrayList<AppConfig_Zone> zones = new ArrayList<>();
        try {
            JSONArray zonesArray = readerObj.optJSONArray("Zones");
            if (zonesArray != null) {
                int countz = zonesArray.length();
                if (countz > 0) {
                    for (int y = 0; y < countz; y++) {
                        JSONObject zoneObj = zonesArray.optJSONObject(y);

                        if (zoneObj != null) {
                            AppConfig_Zone appConfig_zone = new AppConfig_Zone();

                            // These top-level values are replaced below by the first valid
                            // publication when the zone has one.
                            appConfig_zone.mPublicationGuid = zoneObj.optString("Guid");
                            appConfig_zone.mPublicationName = zoneObj.optString("Name");

                            appConfig_zone.mPublicationFeed = zoneObj.optString("PublicationsFeed");
                            JSONArray publicationsObj = zoneObj.optJSONArray("Publications");
                            if (publicationsObj != null) {
                                int count = publicationsObj.length();
                                if (count > 0) {
                                    // Publications and supplements both need a Guid and a Name and
                                    // also read an optional ArchiveLabel.
                                    appConfig_zone.mPublications = new ArrayList<>();

                                    for (int i = 0; i < count; i++) {
                                        JSONObject fetchedObj = publicationsObj.optJSONObject(i);
                                        if (fetchedObj != null) {
                                            AppConfig_Publication appConfig_publication = new AppConfig_Publication();
                                            appConfig_publication.mPublicationGuid = fetchedObj.optString("Guid");
                                            appConfig_publication.mPublicationName = fetchedObj.optString("Name");
                                            appConfig_publication.mArchiveLabel = fetchedObj.optString("ArchiveLabel");
                                            if (!TextUtils.isEmpty(appConfig_publication.mPublicationGuid) && !TextUtils.isEmpty(appConfig_publication.mPublicationName)) {
                                                appConfig_zone.mPublications.add(appConfig_publication);
                                            }
                                        }
                                    }

                                    //The zone takes the guid and name of its first publication
                                    if (!appConfig_zone.mPublications.isEmpty()) {
                                        // If every publication entry was invalid, the zone keeps
                                        // its own Guid and Name.
                                        AppConfig_Publication publication = appConfig_zone.mPublications.get(0);
                                        appConfig_zone.mPublicationGuid = publication.mPublicationGuid;
                                        appConfig_zone.mPublicationName = publication.mPublicationName;
                                    }
                                    appConfig_zone.mPublications.trimToSize();
                                }
                            }

                            publicationsObj = zoneObj.optJSONArray("Supps");
                            if (publicationsObj != null) {
                                int count = publicationsObj.length();
                                if (count > 0) {
                                    appConfig_zone.mSupplements = new ArrayList<>();

                                    for (int i = 0; i < count; i++) {
                                        JSONObject fetchedObj = publicationsObj.optJSONObject(i);
                                        if (fetchedObj != null) {
                                            AppConfig_Publication appConfig_supplement = new AppConfig_Publication();
                                            appConfig_supplement.mPublicationGuid = fetchedObj.optString("Guid");
                                            appConfig_supplement.mPublicationName = fetchedObj.optString("Name");
                                            appConfig_supplement.mArchiveLabel = fetchedObj.optString("ArchiveLabel");
                                            if (!TextUtils.isEmpty(appConfig_supplement.mPublicationGuid) && !TextUtils.isEmpty(appConfig_supplement.mPublicationName)) {
                                                appConfig_zone.mSupplements.add(appConfig_supplement);
                                            }
                                        }
                                    }

                                    appConfig_zone.mSupplements.trimToSize();
                                }
                            }

                            // mAllPublcations lists publications first, then supplements, and is
                            // created even when both are absent.
                            appConfig_zone.mAllPublcations = new ArrayList<>();

                            if(appConfig_zone.mPublications != null)
                                appConfig_zone.mAllPublcations.addAll(appConfig_zone.mPublications);

                            if(appConfig_zone.mSupplements != null)
                                appConfig_zone.mAllPublcations.addAll(appConfig_zone.mSupplements);

                            zones.add(appConfig_zone);
                        }
                    }
                    zones.trimToSize();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return zones;
    }

    /**
     * Converts a menu item array into ES_FauxMenuItem objects, passing the action to the
     * constructor and also setting it on the field. Returns null for an empty array or on an
     * exception, and a list that can be empty if no element is an object.
     */
    public static ArrayList<ES_FauxMenuItem> parseReaderMenuItems(JSONArray menuItems) {
        try {
            int count = menuItems.length();
            if (count > 0) {
                ArrayList<ES_FauxMenuItem> theReturn = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    JSONObject fetchedObj = menuItems.optJSONObject(i);

                    if (fetchedObj != null) {
                        ES_FauxMenuItem esFauxMenuItem = new ES_FauxMenuItem(fetchedObj
                                .optString("action"));
                        esFauxMenuItem.action = fetchedObj.optString("action");
                        esFauxMenuItem.text = fetchedObj.optString("text");
                        esFauxMenuItem.url = fetchedObj.optString("url");
                        esFauxMenuItem.type = fetchedObj.optString("type");
                        esFauxMenuItem.meta1 = fetchedObj.optString("meta1");
                        esFauxMenuItem.meta2 = fetchedObj.optString("meta2");
                        theReturn.add(esFauxMenuItem);
                    }
                }

                return theReturn;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Maps EditionPrompt to a download prompt mode: true or always give ALWAYS, false or never
     * give NEVER, anything else gives ONCE. Because optString turns a JSON boolean into its text,
     * a boolean false reads as NEVER. A missing key returns null.
     */
    protected static AppConfig_Mixed_Reader.ReaderDownloadPrompt parseNathanBoolean(JSONObject readerObj) {
        try {
            if (readerObj.has("EditionPrompt")) {
                //Without EditionPrompt null is returned
                String downloadPrompt = readerObj.optString("EditionPrompt", "once").toLowerCase();

                switch (downloadPrompt) {
                    case "true":
                    case "always":
                        return AppConfig_Mixed_Reader.ReaderDownloadPrompt.ALWAYS;
                    case "false":
                    case "never":
                        return AppConfig_Mixed_Reader.ReaderDownloadPrompt.NEVER;
                    default:
                        return AppConfig_Mixed_Reader.ReaderDownloadPrompt.ONCE;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Copies the phone and tablet template names as text.
     */
    protected static AppConfig_Templates parseTemplates(JSONObject templates) {
        try {
            AppConfig_Templates appConfig_templates = new AppConfig_Templates();
            appConfig_templates.mPhone = templates.optString("phone");
            appConfig_templates.mTablet = templates.optString("tablet");

            return appConfig_templates;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a map from scheme name to colour scheme, each colour going through convertColour.
     * Keys whose value is not an object are skipped. An empty Colors object returns null;
     * otherwise a map is returned, even if empty.
     */
    protected static HashMap<String, AppConfig_ColourScheme> parseColourScheme(JSONObject colourJsonObj) {
        try {
            int count = colourJsonObj.length();

            if (count > 0) {
                Iterator<String> colours = colourJsonObj.keys();

                if (colours != null) {
                    HashMap<String, AppConfig_ColourScheme> theReturn = new HashMap<>();

                    while (colours.hasNext()) {
                        String colourObj = colours.next();

                        if (!TextUtils.isEmpty(colourObj)) {
                            JSONObject fetchedObj2 = colourJsonObj.optJSONObject(colourObj);

                            if (fetchedObj2 != null) {
                                AppConfig_ColourScheme appConfig_colourScheme = new AppConfig_ColourScheme();
                                appConfig_colourScheme.mBackgroundColour = convertColour(fetchedObj2.optString("backgroundColor"));
                                appConfig_colourScheme.mForegroundColour = convertColour(fetchedObj2.optString("foreColor"));
                                appConfig_colourScheme.mNavScrollerbackgroundColor = convertColour(fetchedObj2.optString("navScrollerbackgroundColor"));
                                appConfig_colourScheme.mNavScrollerForeColour = convertColour(fetchedObj2.optString("navScrollerForeColour"));

                                appConfig_colourScheme.mReadNowForeColor = convertColour(fetchedObj2.optString("readNowForeColor"));
                                appConfig_colourScheme.mReadNowBackgroundColor = convertColour(fetchedObj2.optString("readNowBackgroundColor"));
                                appConfig_colourScheme.mDownloadForeColor = convertColour(fetchedObj2.optString("downloadForeColor"));
                                appConfig_colourScheme.mDownloadBackgroundColor = convertColour(fetchedObj2.optString("downloadBackgroundColor"));

                                appConfig_colourScheme.mBtnArchiveForeColor = convertColour(fetchedObj2.optString("btnArchiveForeColor"));
                                appConfig_colourScheme.mBtnArchiveBackgroundColor = convertColour(fetchedObj2.optString("btnArchiveBackgroundColor"));
                                appConfig_colourScheme.mLabelForeColour = convertColour(fetchedObj2.optString("lblForeColor"));

                                appConfig_colourScheme.mBtnCustomLauncherBackground = convertColour(fetchedObj2.optString("customLauncherBtnBackgroundColor"));
                                appConfig_colourScheme.mBtnCustomLauncherForeground = convertColour(fetchedObj2.optString("customLauncherBtnForegroundColor"));

                                // The scheme is stored under its JSON key, so a caller looks it up
                                // by that name.
                                theReturn.put(colourObj, appConfig_colourScheme);
                            }
                        }
                    }
                    return theReturn;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the shared header image URL and the placeholders for the current device class: isPhone
     * selects Phone, otherwise Tablet. Each placeholder is kept when it has a portrait or a
     * landscape URL, and the map is set only when non-empty.
     */
    protected static AppConfig_Placeholders parsePlaceholders(JSONObject imageObj) {
        try {
            AppConfig_Placeholders appConfig_placeholders = new AppConfig_Placeholders();

            appConfig_placeholders.mHeaderImageUrl = imageObj.optString("headerImageURL");
            //BAD Data
            if ("null".equalsIgnoreCase(appConfig_placeholders.mHeaderImageUrl)) {
                appConfig_placeholders.mHeaderImageUrl = null;
            }

            JSONObject deviceSpecificImages = imageObj.optJSONObject((isPhone) ? "Phone" : "Tablet");
            if (deviceSpecificImages != null) {
                if (deviceSpecificImages.length() > 0) {
                    Iterator<String> colours = deviceSpecificImages.keys();

                    if (colours != null) {
                        HashMap<String, AppConfig_Placeholder> theReturn = new HashMap<>();

                        while (colours.hasNext()) {
                            String colourObj = colours.next();

                            if (!TextUtils.isEmpty(colourObj)) {
                                JSONObject fetchedObj2 = deviceSpecificImages.optJSONObject(colourObj);

                                if (fetchedObj2 != null) {
                                    AppConfig_Placeholder appConfig_placeholder = new AppConfig_Placeholder();
                                    appConfig_placeholder.mPortraitImageURL = fetchedObj2.optString("portraitImageURL");
                                    //BAD Data
                                    if ("null".equalsIgnoreCase(appConfig_placeholder.mPortraitImageURL)) {
                                        appConfig_placeholder.mPortraitImageURL = null;
                                    }

                                    appConfig_placeholder.mLandscapeImageURL = fetchedObj2.optString("landscapeImageURL");
                                    //BAD Data
                                    if ("null".equalsIgnoreCase(appConfig_placeholder.mLandscapeImageURL)) {
                                        appConfig_placeholder.mLandscapeImageURL = null;
                                    }

                                    // A placeholder needs at least one URL; one with both empty is
                                    // not stored.
                                    if (!TextUtils.isEmpty(appConfig_placeholder.mPortraitImageURL) || !TextUtils.isEmpty(appConfig_placeholder.mLandscapeImageURL)) {
                                        theReturn.put(colourObj, appConfig_placeholder);
                                    }
                                }
                            }
                        }

                        if (theReturn.size() > 0) {
                            appConfig_placeholders.mImages = theReturn;
                        }
                    }
                }
            }

            return appConfig_placeholders;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the form's colours, texts and URL, then builds each form field as a typed subclass
     * chosen by fieldType. Used both for the DataCaptureForm block and for the bundled
     * dataCapturePlus.json asset.
     */
    protected static AppConfig_DataCaptureForm parseDataCaptureForm(JSONObject obj) {
        try {
            AppConfig_DataCaptureForm appConfig_dataCaptureForm = new AppConfig_DataCaptureForm();

            appConfig_dataCaptureForm.mShowUntilCompleted = obj.optBoolean("showUntilCompleted");
            appConfig_dataCaptureForm.mUrl = obj.optString("targetUrl");
            appConfig_dataCaptureForm.mBackgroundColour = convertColour(obj.optString("backgroundColour"));
            appConfig_dataCaptureForm.mForegroundColour = convertColour(obj.optString("foregroundColour"));
            appConfig_dataCaptureForm.mDescriptionText = obj.optString("descriptionText");
            appConfig_dataCaptureForm.mThankYouText = obj.optString("thankYouText");
            appConfig_dataCaptureForm.mHeaderImageUrl = obj.optString("headerImageUrl");

            // shouldShowToolbar defaults to true; showUntilCompleted defaults to false.
            appConfig_dataCaptureForm.mShouldShowToolbar = obj.optBoolean("shouldShowToolbar", true);
            appConfig_dataCaptureForm.mFormBackgroundColour = convertColour(obj.optString("formBackgroundColour"));
            appConfig_dataCaptureForm.mDividerColour = convertColour(obj.optString("dividerColour"));

            JSONArray formFieldsArray = obj.optJSONArray("formFields");

            if (formFieldsArray != null) {
                int count = formFieldsArray.length();

                if (count > 0) {
                    appConfig_dataCaptureForm.mFormFields = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        AppConfig_FormField appConfig_formField = null;

                        JSONObject formFieldObj = formFieldsArray.optJSONObject(i);
                        if (formFieldObj != null) {
                            String fieldType = formFieldObj.optString("fieldType");

                            //Text field types ("text", "password", "confirmPassword", "username", "email", "label"):
                            if (fieldType.equalsIgnoreCase("text") || fieldType.equalsIgnoreCase("password") || fieldType.equalsIgnoreCase("confirmPassword") || fieldType.equalsIgnoreCase("username") || fieldType.equalsIgnoreCase("email") || fieldType.equalsIgnoreCase("label")) {
                                // These six types all become AppConfig_FormField_Text and differ
                                // only by mFieldType, set below.
                                appConfig_formField = new AppConfig_FormField_Text();
                                parseFormFieldText((AppConfig_FormField_Text) appConfig_formField, formFieldObj);
                            } else if (fieldType.equalsIgnoreCase("button") ) {
                                // Button and DropList are passed to parseFormFieldText, so they
                                // share the text field's colours, labels, gravity, width, font and
                                // border.
                                appConfig_formField = new AppConfig_FormField_Button();
                                parseFormFieldText((AppConfig_FormField_Button) appConfig_formField, formFieldObj);

                                AppConfig_FormField_Button appConfig_formField_button = (AppConfig_FormField_Button) appConfig_formField;
                                appConfig_formField_button.mFieldAction = formFieldObj.optString("fieldAction");
                            } else if (fieldType.equalsIgnoreCase("keyLine") ) {
                                appConfig_formField = new AppConfig_FormField_KeyLine();
                                AppConfig_FormField_KeyLine appConfig_formField_keyLine = (AppConfig_FormField_KeyLine) appConfig_formField;
                                // The keyLineHeight value is stored in mWidth.
                                appConfig_formField_keyLine.mWidth = formFieldObj.optInt("keyLineHeight");
                            } else if (fieldType.equalsIgnoreCase("dropList") ) {
                                // A dropList without options stays null and is logged below as an
                                // unknown type.
                                JSONArray dropListOptions = formFieldObj.optJSONArray("dropListOptions");
                                if (dropListOptions != null) {
                                    int dropListOptionsCount = dropListOptions.length();

                                    if (dropListOptionsCount > 0) {
                                        appConfig_formField = new AppConfig_FormField_DropList();
                                        parseFormFieldText((AppConfig_FormField_DropList) appConfig_formField, formFieldObj);

                                        AppConfig_FormField_DropList appConfig_formField_dropList = (AppConfig_FormField_DropList) appConfig_formField;
                                        appConfig_formField_dropList.mDropListDefaultValue = formFieldObj.optString("dropListDefaultValue");
                                        appConfig_formField_dropList.mDropOptions = new ArrayList<>();

                                        for (int j = 0; j < dropListOptionsCount; j++) {
                                            // Options may be objects with optionText and
                                            // optionValue, or plain strings that serve as both, so
                                            // ["A",{"optionText":"B","optionValue":"b"}] gives A
                                            // with value A and B with value b.
                                            JSONObject dropListOptionObj = dropListOptions.optJSONObject(j);

                                            if (dropListOptionObj != null) {
                                                AppConfig_FormField_DropListOption appConfig_formField_dropListOption = new AppConfig_FormField_DropListOption();

                                                appConfig_formField_dropListOption.mOptionText = dropListOptionObj.optString("optionText");
                                                appConfig_formField_dropListOption.mOptionValue = dropListOptionObj.optString("optionValue");

                                                appConfig_formField_dropList.mDropOptions.add(appConfig_formField_dropListOption);
                                            } else {
                                                AppConfig_FormField_DropListOption appConfig_formField_dropListOption = new AppConfig_FormField_DropListOption();

                                                appConfig_formField_dropListOption.mOptionText = dropListOptions.optString(j);
                                                appConfig_formField_dropListOption.mOptionValue = dropListOptions.optString(j);

                                                appConfig_formField_dropList.mDropOptions.add(appConfig_formField_dropListOption);
                                            }
                                        }

                                        appConfig_formField_dropList.mDropOptions.trimToSize();
                                    }
                                }
                            }

                            // Common fields are set here for every recognised type; text-based
                            // fields already got the background colour from the same key, so it is
                            // simply set again.
                            if (appConfig_formField != null) {
                                appConfig_formField.mFieldId = formFieldObj.optString("fieldId");
                                appConfig_formField.mFieldType = fieldType;
                                appConfig_formField.mIsRequired = formFieldObj.optBoolean("isRequired");
                                appConfig_formField.mBackgroundColour = convertColour(formFieldObj.optString("backgroundColour"));

                                appConfig_dataCaptureForm.mFormFields.add(appConfig_formField);
                            } else {
                                Log.e("ParserConfig", "Error - unknown data capture form type: [" + fieldType + "]");
                            }
                        }
                    }

                    appConfig_dataCaptureForm.mFormFields.trimToSize();
                }
            }

            return appConfig_dataCaptureForm;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the shared text field properties. Gravity and width strings are matched
     * case-sensitively, so Left falls to the CENTER default.
     */
    protected static void parseFormFieldText(AppConfig_FormField_Text appConfig_formField, JSONObject formFieldObj) {
        if (appConfig_formField != null) {
            try {
                appConfig_formField.mBackgroundColour = convertColour(formFieldObj.optString("backgroundColour"));
                appConfig_formField.mForegroundColour = convertColour(formFieldObj.optString("foregroundColour"));
                appConfig_formField.mFieldDescription = formFieldObj.optString("fieldDescription");
                appConfig_formField.mFieldLabel = formFieldObj.optString("fieldLabel");

                String gravity = formFieldObj.optString("gravity");
                if (!TextUtils.isEmpty(gravity)) {
                    switch (gravity) {
                        case "left":
                        case "start":
                            appConfig_formField.mGravity = Gravity.START;
                            break;
                        case "right":
                        case "end":
                            appConfig_formField.mGravity = Gravity.END;
                            break;
                        default:
                            appConfig_formField.mGravity = Gravity.CENTER;
                            break;
                    }
                } else {
                    //Default value
                    appConfig_formField.mGravity = Gravity.CENTER;
                }

                String width = formFieldObj.optString("width");
                if (!TextUtils.isEmpty(width)) {
                    switch (width) {
                        case "wrap":
                        case "wrap_content":
                            appConfig_formField.mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                            break;
                        case "fill":
                        case "match_parent":
                            appConfig_formField.mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                            break;
                        default:
                            // Any other width must be an integer string: 120 gives 120, while a
                            // non-numeric value throws, the catch ends the method, and font and
                            // border stay unset.
                            appConfig_formField.mWidth = Integer.parseInt(width);
                            break;
                    }
                } else {
                    //Default value
                    appConfig_formField.mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                JSONObject fontObj = formFieldObj.optJSONObject("font");
                if (fontObj != null) {
                    appConfig_formField.mFont = parseFont(fontObj);
                }

                JSONObject borderObj = formFieldObj.optJSONObject("border");
                if (borderObj != null) {
                    appConfig_formField.mBorder = parseBorder(borderObj);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns a border only when weight is non-zero, so a missing or zero weight means no border.
     * The colour key here is spelled colour.
     */
    protected static AppConfig_Border parseBorder(JSONObject obj) {
        try {
            AppConfig_Border appConfig_border = new AppConfig_Border();
            appConfig_border.mColour = convertColour(obj.optString("colour"));
            appConfig_border.mWeight = obj.optInt("weight");

            if (appConfig_border.mWeight != 0) {
                return appConfig_border;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Picks the Tablet block when isXLargeTablet is set, otherwise Phone, and builds placement key
     * to vendor type to advert config. A placement with a server key is one config stored under
     * Default; otherwise each child object is a vendor type parsed on its own. Returns null when
     * no placement is stored.
     */
    protected static HashMap<String, HashMap<String, AppConfig_Advert>> parseAdvertising(JSONObject advertObj) {
        try {
            JSONObject deviceObj = advertObj.optJSONObject((isXLargeTablet) ? "Tablet" : "Phone");

            if (deviceObj != null) {

                HashMap<String, HashMap<String, AppConfig_Advert>> theReturn = new HashMap<>();

                Iterator<String> advertIt = deviceObj.keys();
                while (advertIt.hasNext()) {
                    String key = advertIt.next();

                    JSONObject sectionsObj = deviceObj.optJSONObject(key);

                    if (sectionsObj != null && sectionsObj.length() > 0) {
                        HashMap<String, AppConfig_Advert> advertSection = new HashMap<>();

                        //Its a config with only one entry no need for sub types
                        if (sectionsObj.has("server")) {
                            AppConfig_Advert appConfig_advert = parseAdvertConfig(sectionsObj.optString("server"), sectionsObj);
                            if (appConfig_advert != null) {
                                advertSection.put("Default", appConfig_advert);
                            }
                        } else {
                            Iterator<String> filterIt = sectionsObj.keys();
                            while (filterIt.hasNext()) {
                                String type = filterIt.next();

                                JSONObject advertVendorObj = sectionsObj.optJSONObject(type);
                                if (advertVendorObj != null) {
                                    AppConfig_Advert appConfig_advert = parseAdvertConfig(advertVendorObj.optString("server"), advertVendorObj);
                                    if (appConfig_advert != null) {
                                        advertSection.put(type, appConfig_advert);
                                    }
                                }
                            }
                        }

                        // Placements with content are stored even when no advert parsed, so an
                        // entry can map to an empty map.
                        theReturn.put(key, advertSection);
                    }
                }

                if (theReturn.size() > 0) {
                    return theReturn;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Reads meta1 and meta2 according to the server kind: url gives a URL port and link, dfp a
     * network and ad unit, adserver the network name, URL port and an aspect ratio. Other
     * non-empty servers get only frequency and sizes; an empty server returns null.
     */
    protected static AppConfig_Advert parseAdvertConfig(String server, JSONObject advertVendorObj) {
        try {
            if (!TextUtils.isEmpty(server)) {
                AppConfig_Advert appConfig_advert = new AppConfig_Advert();

                if (server.equalsIgnoreCase("url")) {
                    appConfig_advert.mUrlPort = advertVendorObj.optString("meta1");
                    appConfig_advert.mLink = advertVendorObj.optString("meta2");
                } else if (server.equalsIgnoreCase("dfp")) {
                    appConfig_advert.mNetwork = advertVendorObj.optString("meta1");
                    appConfig_advert.mAdUnit = advertVendorObj.optString("meta2");
                } else if (server.equalsIgnoreCase("adserver")) {
                    appConfig_advert.mNetwork = server;
                    appConfig_advert.mUrlPort = advertVendorObj.optString("meta1");

                    if (!advertVendorObj.optString("meta2").isEmpty()) {
                        // meta2 must parse as a float, for example 1.5 gives 1.5f; a non-numeric
                        // value throws and the whole advert becomes null.
                        appConfig_advert.mAdRatio = Float.valueOf(advertVendorObj.optString("meta2"));
                    } else {
                        appConfig_advert.mAdRatio = 0.00f;
                    }
                }

                appConfig_advert.mFreq = advertVendorObj.optInt("frequency");

                // Sizes are kept as strings, and the list is created only when the array has
                // entries.
                JSONArray acceptableSizesArray = advertVendorObj.optJSONArray("acceptableSizes");
                if (acceptableSizesArray != null && acceptableSizesArray.length() > 0) {
                    appConfig_advert.mAdvertSizes = new ArrayList<>();

                    int count = acceptableSizesArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject sizeObj = acceptableSizesArray.optJSONObject(i);
                        if (sizeObj != null) {
                            AdvertSizes advertSizes = new AdvertSizes();

                            advertSizes.width = sizeObj.optString("width");
                            advertSizes.height = sizeObj.optString("height");

                            appConfig_advert.mAdvertSizes.add(advertSizes);
                        }
                    }
                }

                return appConfig_advert;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds each section zone from its Available and Default arrays, marks available sections
     * active when their SectionID appears in Default, then merges in the zone saved on the device.
     * For example Available [1,2,3] with Default [2] leaves 2 active and 1 and 3 inactive before
     * the merge.
     */
    protected static ArrayList<AppConfig_SectionZone> parseSectionsZones(JSONArray sectionsZones) {
        if (sectionsZones != null) {
            try {
                int count = sectionsZones.length();
                if (count > 0) {
                    ArrayList<AppConfig_SectionZone> theReturn = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        JSONObject zoneObj = sectionsZones.optJSONObject(i);
                        if (zoneObj != null) {
                            AppConfig_SectionZone appConfig_sectionZone = new AppConfig_SectionZone();
                            appConfig_sectionZone.mLocale = zoneObj.optString("Locale");
                            appConfig_sectionZone.mName = zoneObj.optString("Name");

                            JSONArray availableSecs = zoneObj.optJSONArray("Available");
                            if (availableSecs != null) {
                                //Parse all as inactive, the defaults below mark the active ones
                                ArrayList<AppConfig_SectionConfig> availableSections = parseSectionConfigs(availableSecs, false);
                                if (availableSections != null) {
                                    appConfig_sectionZone.mAvailableSections = availableSections;
                                }
                            }

                            availableSecs = zoneObj.optJSONArray("Default");
                            if (availableSecs != null) {
                                //These are the active ones
                                ArrayList<AppConfig_SectionConfig> defaultSections = parseSectionConfigs(availableSecs, true);
                                if (defaultSections != null) {
                                    appConfig_sectionZone.mDefaultSections = defaultSections;
                                }
                            }

                            //Set active available sections from defaults
                            if (appConfig_sectionZone.mDefaultSections != null && appConfig_sectionZone.mAvailableSections != null) {
                                for (AppConfig_SectionConfig dsection : appConfig_sectionZone.mDefaultSections) {
                                    for (AppConfig_SectionConfig asection : appConfig_sectionZone.mAvailableSections) {
                                        // Matching is by SectionID alone, so a default entry with
                                        // an ID not in Available changes nothing.
                                        if (dsection.mSectionId == asection.mSectionId) {
                                            asection.isActive = true;
                                        }
                                    }
                                }
                            }
                            //Update Zones from local files
                            updateSectionZoneFromSaved(mContext,appConfig_sectionZone);

                            theReturn.add(appConfig_sectionZone);
                        }
                    }

                    theReturn.trimToSize();

                    return theReturn;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Merges a saved zone into the freshly parsed one: sections present in both take the saved
     * active flag, and the order becomes the saved order followed by new sections in parsed order.
     * Sections only in the saved file are dropped. For example saved [3,1] and parsed [1,2,3] give
     * the order [3,1,2], with 3 and 1 using saved flags. Nothing changes when either side has no
     * available sections.
     */
    public static void updateSectionZoneFromSaved(Context context, AppConfig_SectionZone parsedSectionZone) {
        try {
            AppConfig_SectionZone currentZone = loadZoneFile(context, parsedSectionZone.mName);
            if (currentZone != null && currentZone.mAvailableSections != null && currentZone.mAvailableSections.size() > 0 && parsedSectionZone.mAvailableSections != null && parsedSectionZone.mAvailableSections.size() > 0) {

                // foundIDs records the target order; its first loop follows the saved list, so
                // saved order comes first.
                ArrayList<Integer> foundIDs = new ArrayList<>();

                //Merge together Available Sections
                for (AppConfig_SectionConfig numZone : currentZone.mAvailableSections) {
                    for (AppConfig_SectionConfig appConfig_sectionConfig : parsedSectionZone.mAvailableSections) {
                        if (numZone.mSectionId == appConfig_sectionConfig.mSectionId) {
                            appConfig_sectionConfig.isActive = numZone.isActive;
                            foundIDs.add(appConfig_sectionConfig.mSectionId);
                        }
                    }
                }

                //Append sections that are only in the parsed config
                for (AppConfig_SectionConfig appConfig_sectionConfig : parsedSectionZone.mAvailableSections) {
                    if (!foundIDs.contains(appConfig_sectionConfig.mSectionId)) {
                        foundIDs.add(appConfig_sectionConfig.mSectionId);
                    }
                }

                foundIDs.trimToSize();

                // A copy is taken before clearing, since the rebuild reads from the copy while
                // refilling the original list.
                ArrayList<AppConfig_SectionConfig> refOrdering = new ArrayList<>(parsedSectionZone.mAvailableSections);

                //Order the available based on the foundIDs
                parsedSectionZone.mAvailableSections.clear();
                for (int foundId : foundIDs) {
                    for (AppConfig_SectionConfig sectionConfig : refOrdering) {
                       if (foundId == sectionConfig.mSectionId) {
                           parsedSectionZone.mAvailableSections.add(sectionConfig);
                       }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the object saved under zoneFile_ plus the zone name and returns it only if it is an
     * AppConfig_SectionZone; anything else or a failure gives null.
     */
    protected static AppConfig_SectionZone loadZoneFile(Context context, String name) {
        try {
            Object zoneObj = SavedObjectsIO.loadFile(context, "zoneFile_" + name);
            if (zoneObj instanceof AppConfig_SectionZone) {
                return (AppConfig_SectionZone) zoneObj;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Reads Index, Name, SectionID and Color for each section and stamps every entry with the
     * given active flag. Returns null for a null or empty array.
     */
    protected static ArrayList<AppConfig_SectionConfig> parseSectionConfigs(JSONArray sections, boolean activeConfig) {
        if (sections != null) {
            try {
                int count = sections.length();
                if (count > 0) {
                    ArrayList<AppConfig_SectionConfig> theReturn = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        JSONObject secObj = sections.optJSONObject(i);
                        if (secObj != null) {
                            AppConfig_SectionConfig appConfig_sectionConfig = new AppConfig_SectionConfig();
                            appConfig_sectionConfig.mIndex = secObj.optInt("Index");
                            appConfig_sectionConfig.mName = secObj.optString("Name");
                            // A missing SectionID gives 0, and IDs are what later matching and
                            // ordering use.
                            appConfig_sectionConfig.mSectionId = secObj.optInt("SectionID");
                            appConfig_sectionConfig.isActive = activeConfig;
                            appConfig_sectionConfig.mColour = convertColour(secObj.optString("Color"));

                            theReturn.add(appConfig_sectionConfig);
                        }
                    }

                    theReturn.trimToSize();

                    return theReturn;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Strings starting with # go to Color.parseColor, for example #FF0000 or #80FF0000; anything
     * else goes to ColourUtils.convertRgbToColour. Empty input or a string that fails to parse
     * returns 0, which as an ARGB int is fully transparent, so a missing colour looks the same as
     * transparent.
     */
    protected static int convertColour(String colourStr) {
        try {
            if (!TextUtils.isEmpty(colourStr)) {
                if (colourStr.startsWith("#")) {
                    return Color.parseColor(colourStr);
                } else {
                    return ColourUtils.convertRgbToColour(colourStr);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
