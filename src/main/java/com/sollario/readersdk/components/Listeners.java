/*
 * Groups the callback and contract interfaces that the reader components exchange, all nested in
 * one holder class so each is named as Listeners.X. None of them carries code: each fixes only the
 * method signatures an implementer must supply. Several come in success/failure pairs
 * (editionsDownloaded/editionsFailed, complete/failed, onFinished/onErrored), so one object can
 * report both outcomes of an asynchronous job. The widest one, Listener_Reader, describes the
 * reader itself: page position, edition loading, navigation and the listeners it accepts.
 */
package com.sollario.readersdk.components;

import android.app.Activity;
import android.graphics.Bitmap;

import com.android.volley.Cache;
import com.android.volley.VolleyError;
import com.sollario.downloads.components.DownloadErrorHolder;
import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.Popover;
import com.sollario.readersdk.components.objects.ReaderAdvert;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.objects.ZipDownloadStub;
import com.sollario.readersdk.widgets.VolleyImageView;
import com.sollario.readersdkv3.xml.links.PS_Link;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResult;
import com.pdftron.pdf.PDFViewCtrl;

import java.util.ArrayList;

import org.json.JSONObject;

public class Listeners {

	/**
	 * Generic hand-off of a parsed result of type T together with the HTTP response code that came
	 * with it.
	 */
	public interface InterfaceDeliverer<T> {
		void deliver(T editionParsed, int httpResponse);
	}

	
	/**
	 * Receives a URI touched on a page together with the edition, the page number and the
	 * PDFViewCtrl showing it, so the handler can act on the viewer directly.
	 */
	public interface UriClickHandler {
		void handleUri(EditionStub edition, int pageNumber, String uri, PDFViewCtrl readerHandle);
	}
	
	public interface Listener_ReaderMenuUpdateMonitor {
		void readerMenuUpdateRequired();
	}

	public interface Listener_EditionUpdate {
		 void NewEditionLaunched();
	}
	
	/**
	 * Contract for a reader view: callers read the position through getPageIndex, getPageCount and
	 * the page-number strings, change it with jumpToPage or the move methods, and register
	 * EditionLoadedListener and PageChangeListener instances through its setters.
	 */
	public interface Listener_Reader {
		ReaderHelper getReaderHelper();

		EditionStub getEdition();

		int getPageIndex();
		
		int getPageCount();

		/**
		 * Page numbers come back as strings, separate from the int indexes; the overload takes an
		 * index to look one up.
		 */
		String getPageNumber();

		String getPageNumber(int index);

		int getVerticalPageIndex();

		boolean isDoublePaged();

		void setDoublePaged(boolean enable, int orientation);

		void loadTodaysPaper();

		/**
		 * Looks a page up by page number, vertical page number and whether the second page is
		 * wanted.
		 */
		ReaderPage getReaderPage(int pageNum, int verticalPageNum, boolean secondPage);

		void jumpToPage(String editionGuid, int pageNumber, int position);

		void setEditionLoadedListener(EditionLoadedListener listener);

		void loadEdition(EditionStub mEdition);

		/**
		 * The overloads differ only in the starting page number.
		 */
		void loadEdition(EditionStub edition, int pageNumber);

		void setEdition(EditionStub edition, int pageNumber);

		void setPageChangeListener(PageChangeListener listener);

		void printPage();

		void openPagesBrowser();

		void moveStart();

		void moveDirection(int direction);

		void moveEnd();

		void setUseInternalProgressSpinners(boolean enable);

		void downloadEdition(EditionStub edition);
		
	}
	
	/**
	 * The advert parameter lets a page change carry a ReaderAdvert with it.
	 */
	public interface PageChangeListener {
		void pageChangedTo(int page, ReaderAdvert advert);
	}
	
	public interface ReaderAdvertInterface {
		ReaderAdvert[] getAdverts();
	}
	
	public interface EditionsDownloadListener {
		void editionsDownloaded(ArrayList<EditionStub> editions);
		void editionsFailed();
	}
	
	public interface SingleEditionDownloadListener {
		void editionDownloaded(EditionStub edition);
		void editionFailed();
	}
	
	public interface RenderingFinishedListener {
		void renderingFinished();
	}
	
	public interface EditionParserListener {
		/**
		 * The parsed pages arrive as three nested lists of ReaderPage, with the total page count
		 * passed separately.
		 */
		void editionParsed(ArrayList<ArrayList<ArrayList<ReaderPage>>> readerPages, int pageCount);
		
		void editionParseFailed();
	}
	
	/**
	 * Plain two-outcome callback; PopoverDownloader reports through it.
	 */
	public interface CompleteFailedListener {
		
		void complete();
		
		void failed();
		
	}
	
	public interface SearchUpdateListener {
		void searchResultsChanged(ArrayList<PS_SearchResult> results, boolean fromNetwork);
		void searchQueryChanged(String query);
	}
	
	public interface OverlayListener {
		void showOverlay();
		
		void hideOverlay();
	}
	
	public interface PopoverLoadedListener {
		void loaded(Popover popover, int index);
	}
	
	/**
	 * Results from a Volley request: the parsed JSONObject on success, the VolleyError otherwise.
	 */
	public interface RegFinishedListener {
		
		void onFinished(JSONObject response);
		
		void onErrored(VolleyError error);
		
	}
	
	public interface PageSelectedListener {
		
		void rightPageSelected();
		
		void leftPageSelected();
		
	}
	
	public interface ScaleChangeListener {
		/**
		 * smooth is a boxed Boolean, so an implementer may receive null as well as true or false.
		 */
		void scaledChanged(double scale, Boolean smooth, boolean alterWidth);
	}
	
	public interface PDFChangeListener {
		
		public void scaleChange(boolean scrollableVertically);
		
		public boolean onMove();
		
		public void tapped();
		
		public void moved();
		
		public void scaleBegin();
	}
	public interface EditionLoadedListener {
		void editionLoaded(EditionStub edition, int page);
	}
	
	
	/**
	 * editionDeleted takes a publication guid while the other two methods take an edition guid.
	 */
	public interface EditionsListener {
		void editionFinished(String editionGuid);
		void downloadStarted(String editionGuid);
		void editionDeleted(String pubGuid);
	}
	
	/**
	 * Progress arrives as a boxed Integer; failure carries the DownloaderException.
	 */
	public interface EditionDownloadListener {
		
		void updateEditionProgress(Integer current);
		
		void editionDownloadFinished();
		
		void editionDownloadFailed(DownloaderException ex);
		
		void editionInQueue();
		
	}
	
	public interface UriHandledChecker {
		void uriHasBeenHandled(boolean checked);
	}
	
	public interface ProgressiveDownloadListener {
		
		public void progressiveDownloadUpdate(int progress);
		
		public void progressiveDownloadComplete();
		
		public void ProgressiveDownloadFailed();
	}	
	
	/**
	 * Each callback carries the ZipDownloadStub it concerns; completion also gives the download id
	 * and the asset URL.
	 */
	public interface ManagedDownloadListener {
		void progressUpdate(int percentage, ZipDownloadStub successStub);
		void downloadFailed(ZipDownloadStub failedStub, DownloaderException e);
		void downloadComplete(long successDLId, String assetUrl, ZipDownloadStub successStub);
	}
	
	public interface DownloadProgressListener {
		//called when the download has progressed
		void progressUpdate(long fileId, int percentage, String localisedDownloadMessage);
		//called when a download has failed
		void failed(long fileId, String additionalData);
	}
	
	public interface NetworkListener {
		
		public void networkIsConnected(boolean connected);

		public void networkSlow(boolean canDownloadImages);
		
	}
	
	public interface ReaderConnectionChecker {
		
		public void isConnected();
		
		public void isDisconnected();
		
	}
	
	public interface SavedContentListener {
		public void savedPagesChanged();
		
		public void savedEditionsChanged();
	}	
	
	public interface CloseThumbsClickedListener {
		public void closeClicked();
	}

	public interface ThumbClickListener {
		public void pageClicked(int pageNumber, int pageIndex);
	}
	
	public interface DeletedSavedContentListener {
		/**
		 * 
		 * @param deletedItem the object that has been deleted
		 * @param positionOfList the position of the deleted item
		 */
		public void deleteItem(Object deletedItem, int positionOfList);
		
	}

	/**
	 * Both callbacks name the VolleyImageView the load was for, so one observer can serve several
	 * views.
	 */
	public interface ResponseObserver {
	    public void onError(VolleyImageView imageView, VolleyError error);
	    public void onSuccess(VolleyImageView imageView, Bitmap response);
	}
	
	public interface GetPageLinksListener {
		void gotLinkObjects(ArrayList<PS_Link> links);
	}
	
	public interface PhotoVideoSpinnerDisplayListener {
		void showSpinner();
		void hideSpinner();
		void downloadError(DownloadErrorHolder.DownloadError mFailedToDownload);
	}

	/**
	 * Passes a Volley Cache.Entry along with the key it is stored under.
	 */
	public interface CacheListener {
		void cacheEntry(Cache.Entry cache, String cacheKey);
	}


	/**
	 * getPrintPage returns nothing; the text comes back later through the PrintStringGetter passed
	 * in.
	 */
	public interface TextSizeUpdater {


		void updateTextSize(String size);
		void refreshPage();

		void getPrintPage(PrintStringGetter printStringGetter);
	}

	public interface PrintStringGetter {
		void getPrintString(String printableText);
	}
	
	/**
	 * Every method takes the Activity the event came from, and most also take the EditionStub it
	 * concerns.
	 */
	public interface TrackingListener {
		public void openArchive(Activity activity);

		public void openSavedContent(Activity activity);

		public void openSearch(Activity activity);

		public void openPagesBrowser(Activity activity);

		public void downloadEdition(Activity activity, EditionStub edition);

		public void downloadPage(Activity activity, SavedReaderPage savedPage);

		public void shareArticle(Activity activity, EditionStub edition, Popover popover);

		public void share(Activity activity, EditionStub edition, String currentPage, boolean wholeEdition);

		public void search(Activity activity, EditionStub edition, String page, boolean searhActivity);

		public void trackExternalLink(Activity activity, EditionStub edition, int pageNum, String url);

		public void trackPageChange(Activity activity, EditionStub edition, String number);

		public void editionDownloaded(Activity activity, EditionStub edition);

		public void editionDownloadFailed(Activity activity, EditionStub edition);

		public void editionDeleted(Activity activity, EditionStub edition);

		public void trackArticlePopover(Activity activity, Popover popover);

		public void trackArticleTextSizeChange(Activity activity, EditionStub edition, Popover popover, boolean larger);


	}

	public interface PopoverLinkInterface {
		void linkClicked(String url);
	}
}
