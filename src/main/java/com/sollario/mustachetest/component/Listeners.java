/*
 * Groups the callback interfaces that components use to report events back to their owners:
 * section reordering, reader page changes, gallery state, header and UI updates, subscriptions,
 * splash readiness and download results. Member interfaces are implicitly static, so an
 * implementer writes Listeners.Listener_Swipe and passes that object to the component that fires
 * it. The six download listeners at the end each extend the feeds module's Listener_FeedDownloads
 * and add one downloadComplete overload typed to their result. An implementation must therefore
 * provide the inherited members as well as that typed method.
 */
package com.sollario.mustachetest.component;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.object.Weather;
import com.sollario.mustachetest.object.config.AppConfig_HeaderItem;
import com.sollario.mustachetest.object.config.AppConfig_SectionConfig;
import com.sollario.mustachetest.object.config.AppConfig_SectionZone;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_ProductsUnlock;

import java.util.ArrayList;
import java.util.HashMap;

public class Listeners {

    //region sections
    public interface Listener_SectionReordering {
        /**
         * Per-section events pass one AppConfig_SectionConfig, while sectionsChanged passes the
         * whole AppConfig_SectionZone.
         */
        void sectionMoving(AppConfig_SectionConfig section);
        void sectionChanged(AppConfig_SectionConfig section);
        void sectionsChanged(AppConfig_SectionZone sectionZone);
    }

    //endregion

    //region localStories
    public interface Listener_MustacheAdvert {
        void changePageCommand();
    }

    public interface Listener_ArticleHandler{
        void articleRequested(Article article);
    }

    //endregion

    //region pdfreader

    public interface ReaderContentListener {
        /**
         * The current page and page count are "fixed" values while pageCountReal is a separate
         * count, so the two page counts may differ and one should not stand in for the other.
         */
        void onPDFPageChanged(int currentPageFixed, int pageCountFixed, int pageCountReal);
        void PDFDocLoaded();
        void currentPDFPageNumber(int current);
        void spinnerListener(boolean visible);
        void toggleBannerVisibility(boolean isVisible);
    }

    public interface Listener_ReaderTools {
        /**
         * Takes a page label as a String, not a numeric index, so implementers must resolve the
         * label themselves.
         */
        void pageJump(String pageLabelGlobal );
    }

    public interface Listener_ReaderSettings {
        void setDoublePaged(boolean isDouble);
        void setShouldDoublePage(boolean Pref);
    }

    //endregion

    //region imagegallery
    public interface ImageGalleryViewPagerDisabler {
        void ViewPagerDisabledOrEnabled(boolean enable);
    }

    public interface ImageGalleryImageChangeListener {
        /**
         * Receives the total number of images, not the index of the one now shown.
         */
        void imageChanged(int totalImages);
    }

    //endregion

    //region general gui
    public interface Listener_Header {
        void headerContentChanged(ViewGroup headerView, ArrayList<AppConfig_HeaderItem> items);
        void headerItemCreated(View v, AppConfig_HeaderItem item);
        /**
         * Unlike the other listeners, two methods here return values: the implementer supplies the
         * click handler for a given navType string and the title text.
         */
        View.OnClickListener getHeaderItemListener(String navType);
        String getTitle();
    }
    public interface Listener_HeaderChanged {
        void headerLoaded(int height);
    }
    public interface Listener_Interstitial {
        void shown();
        /**
         * wasCancelled lets the implementer tell a cancelled interstitial from one that closed
         * normally.
         */
        void hidden(boolean wasCancelled);
    }
    public interface Listener_AdChanger {
        void advertChangeRequired();
    }
    public interface Listener_BooleanChecker {
        void listenedResult(boolean isTrue);
    }

    public interface ProgressListener {
        void finished();
        void interrupted();
        /**
         * Progress arrives as a boxed Integer, so it may be null, and unboxing a null into an int
         * throws NullPointerException.
         */
        void updateProgress(Integer progress);
    }

    public interface Listener_Swipe{
        void swipeLeft();
        void swipeRight();
        void tapped();
    }
    public interface Listener_UpdateUi{
        void updateRequired();
        void showUi(boolean toShow);
    }
    public interface OnReadyToCloseDrawersListener{
        void onReadyToCloseDrawers();
    }
    //endregion

    //region E-Edition
    public interface Listener_LoadedSelectedEdition{
        void loaded();
    }
    //endregion

    //region locationdetection
    public interface Listener_LocationChanged{
        void locationChanged(Location location);
    }

    //endregion

    //region translations

    public interface Listener_TranslationsLoaded {
        void translationsLoaded();
    }

    //endregion

    //region subscriptions
    public interface Listener_Subscription {
        /**
         * Both outcomes carry the productID, but only success carries a PS_PurchaseReceipt, while
         * failure gives a String error.
         */
        void subscriptionSuccess(String productID, PS_PurchaseReceipt receipt);
        void subscriptionFailure(String productID, String error);
    }

    public interface Listener_Splash {
        void subscriptionsChecked();
        void markReady();
    }
    public interface Listener_Zones{
        void zoneChanged();
        void noSelection();
    }
    public interface Listener_NightMode{
        void nightModeChanged();
    }
    public interface Listener_ProductsDone {
        void ready();
        void failed();
    }

    public interface Listener_SearchLoginComplete{
        void complete();
    }

    public interface Listener_ImageLoader {
        /**
         * Both callbacks pass the uri, which lets one listener serve several loads and tell their
         * results apart.
         */
        void complete(String uri);
        void failed(String uri);
    }

    public interface GDPRDialogResponseListener {
        void userAgreed();
        void userDisagreed();
    }

    //endregion

    //region DownloadManager Listeners
    public interface Listener_String extends com.sollario.feeds.component.Listeners.Listener_FeedDownloads {
        void downloadComplete(String response);
    }

    public interface Listener_DeepLink extends com.sollario.feeds.component.Listeners.Listener_FeedDownloads {
        void downloadComplete(HashMap<String, String> map);
    }

    /**
     * The type argument is erased at runtime, so the implementer receives whatever object the
     * downloader passes as T, with type checks made only at compile time.
     */
    public interface Listener_Generic<T> extends com.sollario.feeds.component.Listeners.Listener_FeedDownloads {
        void downloadComplete(T object);
    }
    public interface Listener_Weather extends com.sollario.feeds.component.Listeners.Listener_FeedDownloads {
        void downloadComplete(Weather response);
    }
    public interface Listener_ArticleDeepLink extends com.sollario.feeds.component.Listeners.Listener_FeedDownloads {
        void downloadComplete(Article response);
    }

    public interface Listener_ProductUnlock extends com.sollario.feeds.component.Listeners.Listener_FeedDownloads {
        void downloadComplete(AppConfig_ProductsUnlock response);
    }
    //endregion
}
