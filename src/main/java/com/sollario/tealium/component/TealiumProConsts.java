/*
 * Holds the string constants for an analytics layer, grouped into nested classes: property keys
 * (NamedProperties, EventProperties), page types, state names and event values. It also has two
 * helpers that derive property values: getArticleParentName reformats a dd/MM/yyyy date into a
 * long label, and getCurrentRegion maps an edition name to one of the three region values in
 * Values. The nested classes are inner rather than static, but every field is a compile-time
 * constant, so callers reach them through the class name without creating any instance. Nothing
 * here holds state or needs a call order.
 */
package com.sollario.tealium.component;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TealiumProConsts {
    public static final String TEALIUM_TAG = "TealiumPro";
    public static final String SITE_NAME = "the sun classic android app";
    public static final boolean IS_DEBUG = true;
    public static final String CALL_TYPE_VIEW = "view", CALL_TYPE_EVENT = "event";

    // Converts a "dd/MM/yyyy" date into e.g. "Monday, 01 Jan 2018"; returns null if it can't be parsed
    public static String getArticleParentName(String dateString) {
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range part rolls over instead
            // of failing: "32/01/2018" parses as 1 February 2018. Parsing also stops after the
            // date, so trailing text is ignored. A null or non-matching string throws, and the
            // catch turns that into a null return.
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(dateString);
            // The output uses the default locale, so day and month names follow the device
            // language; in English "25/12/2017" becomes "Monday, 25 Dec 2017". A new formatter is
            // built on each call, so no SimpleDateFormat instance is shared between threads.
            return new SimpleDateFormat("EEEE, dd MMM yyyy").format(date);
        } catch (Exception e) {
            // Every failure, including the NullPointerException from a null argument, is only
            // printed, so callers must handle a null result.
            e.printStackTrace();
            return null;
        }
    }

    // Maps an edition name to its region, defaulting to England
    public static String getCurrentRegion(String editionName) {
        // Lowercasing with Locale.ENGLISH keeps the match independent of the device language,
        // which could otherwise change how letters such as "I" lowercase. A null editionName
        // throws a NullPointerException here, because nothing catches it. Only exact full names
        // match: "THE IRISH SUN" gives ireland, while "Irish Sun" or a name with a trailing space
        // falls through to england.
        switch (editionName.toLowerCase(Locale.ENGLISH)) {
            case "the scottish sun":
                return Values.SCOTLAND;
            case "the irish sun":
                return Values.IRELAND;
            default:
                return Values.ENGLAND;
        }
    }

    /**
     * Event and state values. Several end in a colon, so any text appended to them follows the
     * separator directly. The two additional content panel values contain a literal <n> marker
     * that this class never replaces.
     */
    public class Values {
        public static final String ADDITIONAL_CONTENT_PANEL_EXPOSE = "additional content panel:page <n>:expose";
        public static final String ADDITIONAL_CONTENT_PANEL_SELECTION = "additional content panel:page <n>:selection:";
        public static final String CLICK = "click";
        public static final String DELETE_MODE_ENABLED = "delete mode:enabled";
        public static final String DELETE_MODE_DISABLED = "delete mode:disabled";
        public static final String DOWNLOAD = "download";
        public static final String DOWNLOAD_COMPLETE = "download complete";
        public static final String NAVIGATION = "navigation";
        public static final String DOWNLOAD_AUTOMATIC = "automatic download";
        public static final String DOWNLOAD_MANUAL = "manual download";
        public static final String ENGAGEMENT = "engagement";
        public static final String ORIENTATION_LANDSCAPE = "landscape", ORIENTATION_PORTRAIT = "portrait";
        public static final String EDITION_SELECTION = "edition selection";
        public static final String EDITIONS_ICON = "editions icon";
        public static final String EDITION_TYPE_SELECTION = "edition type:selection";
        public static final String SECTIONS_PANEL_EXPOSE = "sections panel:expose:";
        public static final String SECTIONS_PANEL_HIDE = "sections panel:hide:";
        public static final String STORIES_PANEL_EXPOSE = "stories panel:expose:";
        public static final String STORIES_PANEL_SELECTION = "stories panel:selection:page:";
        public static final String STORIES_PANEL_HIDE = "stories panel:hide:";
        public static final String SUN_EDITION = "sun edition";
        public static final String SUN_EDITION_OPEN = "sun edition:open:";
        public static final String SUN_EDITION_DELETE = "sun edition:delete:";
        public static final String HOMEPAGE = "homepage";
        public static final String INFO_NAVIGATION = "info and navigation";
        public static final String LAUNCH_LOGIN = "launch and login";
        public static final String SECTIONS_PANEL_SELECTION = "stories panel : selection : page";
        public static final String SETTINGS_OPEN_SUB = "settings:open";
        public static final String SETTINGS_CLOSE_SUB = "settings:close";
        public static final String SETTINGS_OPEN_MAIN_PANEL = "settings:open main panel";
        public static final String SETTINGS_CLOSE_MAIN_PANEL = "settings:close main panel";
        public static final String SETTINGS_PANEL_SELECTION = "settings panel : selection : ";
        /**
         * These are the only three results getCurrentRegion can return.
         */
        public static final String ENGLAND = "england", SCOTLAND = "scotland", IRELAND = "ireland";

        //States
        public static final String STATE_LAUNCH_LOGIN = "app launch and login";
        /**
         * STATE_EDITION_CONTENT_PAGE has the same text as PageType.TYPE_READER, and
         * EDITION_SELECTION above equals States.EDITION_SELECTION, so a string comparison cannot
         * tell which group a value came from.
         */
        public static final String STATE_EDITION_TYPE_SELECTION = "edition type : selection";
        public static final String STATE_EDITION_CONTENT_PAGE = "edition content page";
    }

    /**
     * Holds the keys for event attributes plus three fixed logout values. As an inner class it
     * could only be built through an outer instance, and its constants need no instance at all.
     */
    public class EventProperties {
        public static final String ENGAGEMENT_BROWSING_METHOD = "event_engagement_browsing_method";
        public static final String NAVIGATION_BROWSING_METHOD = "event_navigation_browsing_method";
        public static final String NAVIGATION_ACTION = "event_navigation_action";
        public static final String ENGAGEMENT_ACTION = "event_engagement_action";
        public static final String NAVIGATION_NAME = "event_navigation_name";
        public static final String ENGAGEMENT_NAME = "event_engagement_action";
        public static final String EVENT_LOGOUT_START = "logout : start";
        public static final String EVENT_LOGOUT_ABORTED = "logout : abort";
        public static final String EVENT_LOGOUT_CONFIRMED = "logout : confirmation";
        public static final String DOWNLOAD_ACTION = "event_download_action";
        public static final String DOWNLOAD_NAME = "event_download_name";
        public static final String DOWNLOAD_TYPE = "event_download_type";

        public EventProperties() {
        }
    }

    /**
     * Some page types repeat strings from other groups: TYPE_HOME equals Values.HOMEPAGE and
     * TYPE_LOGIN equals States.LOGIN.
     */
    public class PageType {

        public static final String TYPE_HOME = "homepage";
        public static final String TYPE_INTRO = "intro screen";
        public static final String TYPE_LOGIN = "login";
        public static final String TYPE_ZONES = "edition type selection";
        public static final String TYPE_READER = "edition content page", TYPE_LOGIN_WINDOW = "access option page", TYPE_LOGIN_FORGOT_PASSWORD = "forgotten password";

        public PageType() {
        }
    }

    /**
     * EDITION_TYPE_SELECTION differs in wording and spacing from
     * Values.STATE_EDITION_TYPE_SELECTION ("edition type selection page" against "edition type :
     * selection"), so the two cannot be used interchangeably.
     */
    public class States {
        public static final String FORGOTTENPW_EMAIL = "forgotten password:enter email";
        public static final String FORGOTTENPW_SUBMITTED = "forgotten password:email submitted";
        public static final String LOGIN = "login";
        public static final String EDITION_SELECTION = "edition selection";
        public static final String EDITION_SELECTION_PAGE = "edition selection page";
        public static final String EDITION_TYPE_SELECTION = "edition type selection page";
        public static final String EDITION_STARTING_PAGE = "edition starting page";
        public static final String LOGIN_FAILED = "login failed";
        public static final String PAGE = "page";
    }

    /**
     * Keys are snake_case, and the three PREV_ keys mirror PAGE_NAME, PAGE_TYPE and PAGE_SECTION
     * for the previous page.
     */
    public class NamedProperties {
        public static final String APP_VERSION = "app_version";
        public static final String CUSTOMER_ID = "customer_id";
        public static final String CUSTOMER_TYPE = "customer_type";
        public static final String PAGE_SECTION = "page_section";
        public static final String PAGE_TYPE = "page_type";
        public static final String PAGE_NAME = "page_name";
        public static final String ARTICLE_PARENT_NAME = "article_parent_name";
        public static final String PREV_PAGE_NAME = "previous_page_name";
        public static final String PREV_PAGE_TYPE = "previous_page_type";
        public static final String PREV_PAGE_SECTION = "previous_page_section";
        public static final String PAGE_NUMBER = "page_number";
        public static final String CALL_TYPE = "call_type";
        public static final String DEVICE = "device";
        public static final String CONNECTION_TYPE = "connection_type";
        public static final String ORIENTATION = "orientation";
        public static final String PAGE_SITE_NAME = "page_site_name";
        public static final String PAGE_SITE_REGION = "page_site_region";

        public NamedProperties() {
        }
    }

}
