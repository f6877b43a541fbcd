/*
 * Routes navigation clicks from menu items, menu tabs and tagged views to app screens. Each entry
 * point reduces its source to the same strings: title, action, up to three arguments, presentation
 * style and URL. It passes these, with the view and the source object, to handleTheClick, which
 * picks a screen by the action, or by the source's type when the action is empty. mActivity, the
 * zone, weather and section listeners and the drawer listener are set from outside and read when a
 * click is handled, not at construction.
 */
package com.sollario.mustachetest.component.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.helpers.IActionHelper;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.dynamicmenu.interfaces.objects.ISection;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabContent;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabItem;

public class MixedNavigationHelper implements IActionHelper {
    public MustacheApplication mApplication;
    public Activity mActivity;
    public Listeners.Listener_Zones mZonesListener;
    public View.OnClickListener mWeatherClickListener, mSectionClickListener;
    /**
     * Notified after any click with a non-empty action and after an Article click, so the owner
     * can close its drawers.
     */
    private Listeners.OnReadyToCloseDrawersListener mReadyToCloseDrawersListener;

    public void setOnReadyToCloseDrawersListener(Listeners.OnReadyToCloseDrawersListener listener) {
        this.mReadyToCloseDrawersListener = listener;
    }

    /**
     * Shared click listener for views tagged under R.id.tag_navigationMenu_tab; it is built once
     * in the constructor.
     */
    public View.OnClickListener mNavigationClickListener;

    public MixedNavigationHelper(MustacheApplication application) {
        try {
            this.mApplication = application;

            mNavigationClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // All values start empty, so an unrecognised tag reaches handleTheClick
                        // with no action and is dispatched by its type.
                        String itemtext = "";
                        String action = "";
                        String arg0 = "";
                        String arg1 = "";
                        String arg2 = "";
                        String itemStyle = "";
                        String itemUrl = "";
                        Object tag = view.getTag(R.id.tag_navigationMenu_tab);

                        // Menu tab items supply every field, with mMeta, mMeta2 and mMeta3 as the
                        // three arguments.
                        if (tag instanceof AppConfig_MenuTabItem) {
                            itemtext = ((AppConfig_MenuTabItem) tag).mText;
                            action = ((AppConfig_MenuTabItem) tag).mAction;
                            arg0 = ((AppConfig_MenuTabItem) tag).mMeta;
                            arg1 = ((AppConfig_MenuTabItem) tag).mMeta2;
                            arg2 = ((AppConfig_MenuTabItem) tag).mMeta3;
                            itemStyle = ((AppConfig_MenuTabItem) tag).mPresentationStyle;
                            itemUrl = ((AppConfig_MenuTabItem) tag).mUrl;
                        } else if (tag instanceof AppConfig_MenuTabContent) {
                            // Tab content is forwarded only for these four actions, and its mMeta
                            // serves as both arg0 and the URL, so for openurl the link comes from
                            // mMeta; any other action leaves every value empty.
                            if (((AppConfig_MenuTabContent) tag).mAction.equalsIgnoreCase("favourites") ||
                                    ((AppConfig_MenuTabContent) tag).mAction.equalsIgnoreCase("settings") ||
                                    ((AppConfig_MenuTabContent) tag).mAction.equalsIgnoreCase("openurl") ||
                                    ((AppConfig_MenuTabContent) tag).mAction.equalsIgnoreCase("subscriptions")) {
                                itemtext = ((AppConfig_MenuTabContent) tag).mName;
                                action = ((AppConfig_MenuTabContent) tag).mAction;
                                arg0 = ((AppConfig_MenuTabContent) tag).mMeta;
                                arg1 = "";
                                itemUrl = ((AppConfig_MenuTabContent) tag).mMeta;
                            }
                        }

                        //If to the mixed toolbar, register the click
                        if ((view.getTag(R.id.id_mixedbottomtoolbar) != null) && mApplication.mTrackingHelper != null) {
                            mApplication.mTrackingHelper.trackBottomTabSelected(mActivity, action);
                        }

                        handleTheClick(itemtext, action, arg0, arg1, arg2, itemStyle, itemUrl, view, tag);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void performMenuItemAction(IMenuItem menuItem, final View view) {
        try {
            String itemtext = menuItem.getText();
            String action = menuItem.getAction();
            String arg0 = "";
            String arg1 = "";
            String arg2 = "";
            try {
                // Fills up to three arguments in order; a shorter array throws at the first
                // missing index, which is caught, keeping what was already set, so a two-element
                // meta gives arg0 and arg1 and leaves arg2 empty.
                if (menuItem.getMeta() != null && menuItem.getMeta().length > 0) {
                    arg0 = menuItem.getMeta()[0];
                    arg1 = "";
                    arg1 = menuItem.getMeta()[1];
                    arg2 = menuItem.getMeta()[2];
                }
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }

            // Presentation style and URL come straight from the menu item, and the item itself is
            // passed as the tag.
            handleTheClick(itemtext, action, arg0, arg1, arg2, menuItem.getPresentationStyle(), menuItem.getUrl(), view, menuItem);

            //Tracking page view
            if (mApplication.mUsesTracking) {
                if (menuItem instanceof AppConfig_MenuTabItem) {
                    AppConfig_MenuTabItem section = ((AppConfig_MenuTabItem) menuItem);
                    mApplication.mTrackingHelper.trackMenuItemClicked(mActivity, section, "HomePage");
                } else if (menuItem instanceof Section) {
                    com.sollario.infinitypro.object.Section section = ((Section) menuItem);
                    mApplication.mTrackingHelper.trackMenuItemSelected(mActivity, section.name);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void performMenuTabAction(IMenuTab tab, View view) {
        try {
            String itemtext = "";
            String action = "";
            String arg0 = "";
            String arg1 = "";
            String arg2 = "";
            String itemStyle = "";
            String itemUrl = "";

            // Only these four actions are forwarded; for any other action all strings stay empty
            // and handleTheClick falls back to checking the tab's type.
            if (tab.getAction() != null &&
                    (tab.getAction().equalsIgnoreCase("favourites") ||
                            tab.getAction().equalsIgnoreCase("settings") ||
                            tab.getAction().equalsIgnoreCase("openurl") ||
                            tab.getAction().equalsIgnoreCase("subscriptions"))) {
                itemtext = tab.getName();
                action = tab.getAction();
                // The tab's meta is used both as the first argument and as the URL.
                arg0 =  tab.getMeta();
                itemUrl = tab.getMeta();
            }

            handleTheClick(itemtext, action, arg0, arg1, arg2, itemStyle, itemUrl, view, tab);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles a navigation click by its action, or by the tag when there is no action.
     */
    private void handleTheClick(String itemTitle, String action, String arg0, String arg1, String arg2, String itemStyle, String itemUrl, View view, Object tag) {
        // Action names are compared ignoring case, except supplements, supplementsvulcan and
        // rssfeed, which must match exactly.
        if (!TextUtils.isEmpty(action)) {
            if (action.equalsIgnoreCase("openurl")) {
                //open url
                if (!TextUtils.isEmpty(itemUrl)) {
                    mApplication.openUrl(mActivity, itemUrl);
                }
            } else if (action.equalsIgnoreCase("share")){
                mApplication.share(mActivity);
            } else if (action.equalsIgnoreCase("feedback")) {
                // Feedback receives itemUrl, arg1 and arg2; arg0 is not used here.
                mApplication.sendFeedback(mActivity, itemUrl, arg1, arg2);
            } else if (action.equalsIgnoreCase("readerbookmarks") || action.equalsIgnoreCase("bookmarks")) {
                // An explicit arg0 wins; only when it is empty is the default publication's GUID
                // used, and with no default publication arg0 stays empty.
                if (TextUtils.isEmpty(arg0)) {//Get guid by default publication
                    AppConfig_Publication publication = mApplication.getDefaultInfinityPublication();
                    if (publication != null) arg0 = publication.mPublicationGuid;
                }
                mApplication.showBookmarks(mActivity, arg0, true);
            } else if (action.equalsIgnoreCase("readersearch")) {
                //show reader search
                String publicationGuid = null;
                // Unlike bookmarks and archive, search prefers the default publication and uses
                // arg0 only when no default exists.
                AppConfig_Publication publication = mApplication.getDefaultInfinityPublication();
                if (publication != null) publicationGuid = publication.mPublicationGuid;
                else publicationGuid = arg0;

                mApplication.showReaderSearch(mActivity, publicationGuid, true);
            } else if (action.equalsIgnoreCase("myaccount")) {
                //no action
            } else if (action.equalsIgnoreCase("epaper")) {
                mApplication.loadPublication(mActivity, arg0);
            } else if (action.equalsIgnoreCase("weather")) {
                mWeatherClickListener.onClick(view);
            } else if (action.equalsIgnoreCase("settings") || action.equalsIgnoreCase("opensettings")) {
                mApplication.showSettings(mActivity);
            } else if (action.equalsIgnoreCase("favourites")) {
                mApplication.showFavourites(mActivity);
            } else if (action.equalsIgnoreCase("search")) {
                mApplication.showArticleSearch(mActivity);
            } else if (action.equalsIgnoreCase("webView")) {
                if (!TextUtils.isEmpty(arg0)) {
                    // Any arg0 starting with http, which includes https, opens in the web browser
                    // and any other value opens as HTML content; in both cases the value is passed
                    // as the first and second argument.
                    if (arg0.startsWith("http")) {//Open in web browser
                        mApplication.openWebBrowser(mActivity, arg0, arg0, itemStyle);
                    } else {
                        mApplication.openHtmlContent(mActivity, arg0, arg0, itemStyle);
                    }
                }
            } else if (action.equalsIgnoreCase("zones")) {
                //show the zones selector
                if (mZonesListener != null) mApplication.mZoneHelper.showZonesSelector(mActivity, mZonesListener);
            } else if (action.equalsIgnoreCase("archive")) {
                if (TextUtils.isEmpty(arg0)) {//Get guid by default publication
                    AppConfig_Publication publication = mApplication.getDefaultInfinityPublication();
                    if (publication != null) arg0 = publication.mPublicationGuid;
                }
                mApplication.showArchive(mActivity, true, arg0);
            } else if (action.equalsIgnoreCase("mydownloads") || action.equalsIgnoreCase("downloads")) {
                mApplication.showDownloads(mActivity);
            } else if (action.equalsIgnoreCase("subscriptions")) {
                mApplication.showLogin(mActivity, null, 1011);
            }  else if (action.equals("supplements")) {
                //show supplements
                mApplication.showSupplements(mActivity, null, null);
            } else if (action.equals("supplementsvulcan")) {
                mApplication.showSupplementsVulcan(mActivity, true);
            } else if (action.equals("rssfeed")) {
                mApplication.showRssFeed(mActivity, itemTitle, itemUrl);
            } else if (action.equalsIgnoreCase("logout")) {
                mApplication.promptForLogout(mActivity);
            } else if (action.equalsIgnoreCase("openapp")){
                // The application to open is taken from the third argument.
                mApplication.showApplication(mActivity, arg2);
            }
            // Regardless, attempting to close the drawers on any navigation click.
            if (mReadyToCloseDrawersListener != null) {
                mReadyToCloseDrawersListener.onReadyToCloseDrawers();
            }
        } else if (tag instanceof ISection) {
            if (mSectionClickListener != null) {
                mSectionClickListener.onClick(view);
            }
        } else if (tag instanceof Article) {
            // Articles open directly from the tag object.
            mApplication.loadArticle(mActivity, ((Article) tag));
            // Regardless, attempting to close the drawers on any navigation click.
            if (mReadyToCloseDrawersListener != null) {
                mReadyToCloseDrawersListener.onReadyToCloseDrawers();
            }
        }
    }
}
