/*
 * Defines string constants for a configuration-driven tracking layer. ConfigKeys names events and
 * screens, Labels lists %NAME% placeholder tokens, Parser lists field names and Screens lists
 * screen names. The Labels tokens take the form that TrackingSystem.applyParams replaces: when a
 * params map is keyed by a token, the token is swapped for its String value, and a scheme still
 * holding two or more % characters is rejected. The nested classes are inner, but all fields are
 * compile-time constants read through the class name, and nothing here holds state.
 */
package com.sollario.tracking.component;

/**
 * @exclude
 */
public class CoreTrackConsts {
    /**
     * Has the same value as ConfigKeys.LABEL and Parser.LABEL, so all three compare equal.
     */
    public static final String LABEL = "label";

    /**
     * Event and screen identifiers, mostly PascalCase, with lowercase exceptions such as category,
     * action and label. Several values repeat Screens entries: HomePage, Archive, Settings,
     * Supplements, LoginPage, ReaderSearch and Downloads. A lookup by value therefore cannot tell
     * which group a string came from.
     */
    public class ConfigKeys {
        public static final String TUTORIAL = "Tutorial";
        public static final String DOWNLOADEDITION = "DownloadEdition";
        public static final String SETTINGS = "Settings";
        public static final String BOOKMARKS = "Bookmarks";
        public static final String BOOKMARK = "Bookmark";
        public static final String BOOKMARKOPENED = "BookmarkOpened";
        public static final String BOOKMARKDELETED = "BookmarkDeleted";
        public static final String SEARCH = "Search";
        public static final String SEARCH_EDITION = "EditionSearch";
        public static final String SEARCH_ARTICLE = "FeedSearch";
        /**
         * The value is ReaderSearch, not a variant of EditionSearch, so it equals
         * Screens.READERSEARCH rather than resembling SEARCH_EDITION.
         */
        public static final String SEARCH_EDITION_OPEN = "ReaderSearch";
        public static final String ARCHIVE = "Archive";
        public static final String EDITIONMENUITEMSELECTED = "EditionMenu";
        public static final String HOMEPAGE = "HomePage";
        public static final String TABBARITEMTAPPED = "TabBarItemTapped";
        public static final String MENUOPENED = "MenuOpened";
        public static final String MENUCLOSED = "MenuClosed";
        public static final String MENUITEMSELECTED = "MenuItemSelected";
        public static final String USERREFRESHCANCEL = "UserCancelledRefresh";
        public static final String USERRESTARTTAPPED = "UserTappedRestart";
        public static final String APPRESTART = "AppRestart";
        public static final String LOGINFAILURE = "LoginFailure";
        public static final String LOGINATTEMPT = "LoginAttempt";
        public static final String LOGOUT = "Logout";
        public static final String LOGIN = "Login";
        public static final String APPLAUNCHED = "AppLaunched";
        public static final String APPBECAMEACTIVE = "AppBecameActive";
        public static final String APPCRASHED = "AppCrashed";
        public static final String SUPPLEMENTS = "Supplements";
        public static final String PAYMENTS = "PaymentsPage";
        public static final String INTERSTITIAL = "Interstitial";
        public static final String WEATHER = "Weather";
        /**
         * The lowercase category, action and label entries share their values with
         * Parser.CATEGORY, Parser.ACTION and Parser.LABEL.
         */
        public static final String CATEGORY = "category";
        public static final String ACTION = "action";
        public static final String LABEL = "label";
        public static final String PRINT = "Print";
        public static final String READER_SECTIONS = "ReaderSections";
        public static final String REFRESH = "Refresh";
        public static final String READER_PAGE_SHARE = "ShareEditionPage";
        public static final String READER_SHARE = "ShareEdition";
        public static final String PREVPAGE = "PreviousPage";
        public static final String NEXTPAGE = "NextPage";
        public static final String PAGEVIEW = "PageView";
        public static final String DATA_CAPTURE_FORM = "DataCaptureForm";
        public static final String DATA_CAPTURE_FORM_SUBMITTED = "DataCaptureFormSubmitted";
        public static final String DATA_CAPTURE_FORM_SKIPPED = "DataCaptureFormSkipped";
        public static final String ARTICLE_SHARED = "ShareArticle";
        public static final String ARTICLE_SEARCH = "ArticleSearch";
        public static final String ARTICLE_SAVED = "ArticleSaved";
        public static final String ARTICLE_DELETED = "ArticleDelete";
        public static final String ARTICLE_COMMENTS = "ArticleComments";
        public static final String POPUP_ARTICLE = "PopupArticle";
        public static final String POPUP_ARTICLE_PRINT = "PrintPopupArticle";
        public static final String POPUP_ARTICLE_SHARED = "SharePopupArticle";
        public static final String ARTICLE = "Article";
        /**
         * Only the first letter is capitalised here, so a case-sensitive match needs exactly
         * "Sectionreorder", not "SectionReorder".
         */
        public static final String SECTIONREORDER = "Sectionreorder";
        public static final String SPLASHSCREEN = "Splash";
        public static final String FONT_INCREASE = "FontIncrease";
        public static final String FONT_DECREASE = "FontDecrease";
        public static final String FONT_RESIZED = "FontResize";
        public static final String SECTIONFRONT = "SectionFront";
        public static final String URLTAPPED = "URLTapped";
        public static final String EDITIONPAGE = "EditionPage";
        /**
         * The name and value differ: SAVEDEDITIONS holds "Downloads", the same text as
         * Screens.DOWNLOADS, while SAVEDSTORIES below holds "Saved".
         */
        public static final String SAVEDEDITIONS = "Downloads";
        public static final String DOWNLOADCLICKED = "DownloadClicked";
        public static final String DOWNLOADEDITIONOPEN = "DownloadOpened";
        public static final String DOWNLOADEDITIONDELETE = "DownloadDeleted";
        public static final String DOWNLOADPAGE = "DownloadPage";
        public static final String SAVEDSTORIES = "Saved";
        public static final String LOGIN_PAGE = "LoginPage";
        public static final String READERNOWCLICKED = "ReadNowClicked";
        public static final String NOCONTENT = "NoContent";
        public static final String SECTIONTOGGLED = "SectionToggled";
        public static final String PUZZLESOPENED = "Puzzles";
        public static final String PUZZLEOPENED = "Puzzle";
        public static final String OPENCONTENT = "OpenContent";
        public static final String OPENEDEDITION = "Edition";
        public static final String PURCHASE_COMPLETE = "Purchase";
    }

    /**
     * Each placeholder token is wrapped in percent signs so applyParams can find and replace it.
     * For example, the scheme "page %PAGENUM%" with params {"%PAGENUM%": "12"} becomes "page 12".
     * Replacement uses String.replace, so case matters and every occurrence is swapped.
     */
    public class Labels {
        public static final String LABELS_EDDATE = "%EDDATE%";
        public static final String LABELS_EDITION_SECTION = "%EDITION_SECTION%";
        public static final String LABELS_ISSUENO = "%ISSUENO%";
        public static final String LABELS_PURCHASE_ID = "%PRODUCTID%";
        public static final String LABELS_PURCHASE_PRICE = "%PRODUCTPRICE%";
        public static final String LABELS_PURCHASE_SUCCESS = "%SUCCESSFUL%";
        /**
         * This token has mixed case inside the percent signs, so the params key must match it
         * character for character.
         */
        public static final String LABELS_CUSTOMER_ID = "%UR_Profile_ID%";
        public static final String LABELS_DEVICE_TYPE = "%DEVICE_TYPE%";
        public static final String LABELS_LOGIN_STATUS = "%LOGIN_STATUS%";
        public static final String LABELS_DEVICE_ORIENTATION = "%DEVICE_ORIENTATION%";
        public static final String LABELS_APP_SECTION = "%APP_SECTION%";
        public static final String LABELS_APP_VERSION = "%APP_VERSION%";
        public static final String LABELS_PAGENUM = "%PAGENUM%";
        public static final String LABELS_PUBNAME = "%PUBNAME%";
        public static final String LABELS_HEADLINE = "%HEADLINE%";
        public static final String LABELS_MENUITEMTEXT = "%MENUITEMTEXT%";
        public static final String LABELS_PAGESTRING = "%PAGESTRING%";
        public static final String LABELS_SECTIONNAME = "%SECTIONNAME%";
        public static final String LABELS_EDNAME = "%EDNAME%";
        public static final String LABELS_URL = "%URL%";
        public static final String LABELS_SEARCHTERM = "%SEARCHTERM%";
        public static final String LABELS_SCREEN = "%SCREEN%";
        public static final String LABELS_PUZZLE = "%PUZZLE%";
        /**
         * Unlike the other tokens, this one is lower camel case. A key written as %ITEMNAME% would
         * leave it in place, and its two % signs would then make applyParams return null.
         */
        public static final String LABELS_ITEMNAME = "%itemName%";
        public static final String LABELS_STATE = "%STATE%";
        public static final String LABELS_ERROR = "%ERROR%";
        public static final String LABELS_TIME = "%TIME%";
    }

    /**
     * Field names, mostly lower camel case such as appID, trackingID and customDimensions. KEY,
     * ACTION, CATEGORY, LABEL, VALUE, SETUP and EVENTS are plain lowercase words.
     */
    public class Parser {
        public static final String APPID = "appID";
        public static final String TRACKINGID = "trackingID";
        public static final String PROFILEID = "profileID";
        public static final String CUSTOMDIMENS = "customDimensions";
        public static final String SETUP = "setup";
        public static final String ENABLED = "enabled";
        public static final String EVENTS = "events";
        public static final String KEY = "key";
        public static final String ACTION = "action";
        public static final String CATEGORY = "category";
        public static final String LABEL = "label";
        public static final String VALUE = "value";
        public static final String CONFIGKEY = "configKey";
        public static final String FRIENDLYNAME = "friendlyName";
        public static final String EVENTTYPE = "eventType";
        public static final String SCREENS = "screens";
    }

    /**
     * SETTING holds "Settings", and READERSEARCH and DOWNLOADS reuse the text of
     * ConfigKeys.SEARCH_EDITION_OPEN and ConfigKeys.SAVEDEDITIONS.
     */
    public class Screens {
        public static final String HOMEPAGE = "HomePage";
        public static final String ARCHIVE = "Archive";
        public static final String SETTING = "Settings";
        public static final String READERSEARCH = "ReaderSearch";
        public static final String READERBOOKMARKS = "ReaderBookmarks";
        public static final String DOWNLOADS = "Downloads";
        public static final String SUPPLEMENTS = "Supplements";
        public static final String READERPAGE = "ReaderPage";
        public static final String LOGINPAGE = "LoginPage";
    }
}
