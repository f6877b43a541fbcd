/*
 * Loads a popover from a URL through PS_HttpRetrieverV25 as text, parses it with PopoverParser and
 * shows its HTML body in the WebView inherited from Fragment_Webview. When loadUrl runs, it builds
 * a retriever listener and calls downloadPopover, which picks a retriever form from the network
 * state. A result goes through parsePopover, then reloadPopover, then attemptFireScript. A
 * no-cache or not-found failure falls back to attemptLoadFromFolder. While offline, the
 * WebViewClient serves page resources from the same cache folder, which mCacheFolder lists and
 * mCachePath locates. Links with the custom scheme go to ReaderManager listeners, and http(s)
 * links open outside the app.
 */
package com.sollario.readersdk.fragments.subsections.popovers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpRetrieverV25;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.parsers.PopoverParser;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.Popover;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_Webview;
import com.sollario.utilities.Consts;
import com.sollario.utilities.FileManipUtils;
import com.sollario.utilities.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Fragment_PopoverItem extends Fragment_Webview implements Listeners.TextSizeUpdater {

	public static final String TAG = "Fragment_PopoverItem";
	public static final String WEBVIEW_URL = "webviewurl";

	/**
	 * If empty when loadUrl runs, this is filled from the WEBVIEW_URL argument, so a value set
	 * beforehand takes precedence over the argument.
	 */
	public String mDownloadUrl;
	/**
	 * Hashed cache file names; the interceptor and attemptLoadFromFolder need an exact list match,
	 * while downloadPopover accepts any entry that contains the hash.
	 */
	public ArrayList<String> mCacheFolder;
	/**
	 * Joined to a hashed filename with plain string concatenation, so it must end with a path
	 * separator.
	 */
	public String mCachePath;

	/**
	 * Holds the retriever for the current download and is set to null once fileParsedCorrectly or
	 * fileDidNotParse has been reported for it.
	 */
	protected PS_HttpRetrieverV25 mDownloader;
	protected Popover mPopover;
	protected PS_HttpRetrieverV25.HttpRetrieverListenerV25 mPopoverListener;
	protected ProgressBar mLoadingSpinner;

	public Listeners.PopoverLoadedListener loadedListener;
	public EditionStub edition;
	/**
	 * Passed to the host's deliver call and to the loaded listener; it stays -1 unless the creator
	 * sets it before the fragment attaches.
	 */
	public int pageNumber = -1;
	
	public Fragment_PopoverItem() { /* Required blank constructor */}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try{
			// Hands this fragment to the host activity if the host implements InterfaceDeliverer.
			if(context instanceof Listeners.InterfaceDeliverer){
				((Listeners.InterfaceDeliverer)context).deliver(this, pageNumber);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater,container,savedInstanceState);
		try {
			// If the layout has no spinner this stays null, and every spinner method checks for
			// null.
			mLoadingSpinner = (ProgressBar) view.findViewById(R.id.reader_webview_loadingSpinner);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected int getLayout() {
		return (R.layout.fragment_reader_webview);
	}

	@Override
	protected void setupWebSettings() {
		super.setupWebSettings();
		try {
			mWebView.getSettings().setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
			mWebView.getSettings().setAllowFileAccess(true);
			mWebView.getSettings().setAppCacheEnabled(true);

			// Registers Printerface under the name the print script calls, printerFace.
			mWebView.addJavascriptInterface(new Printerface(), "printerFace");

			// When offline, the WebView prefers its own cached copies over the network.
			if(!NetworkUtils.isConnected(getActivity()))
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setupWebViewClient() {
		super.setupWebViewClient();

		try {
			WebViewClient client = new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					try {
						String customProtocol = getString(R.string.popover_custom_protocol);
						// Every custom-scheme URL returns true so the WebView never navigates to
						// it. A registered link listener receives every such URL, and then the
						// share and text-size branches are skipped.
						if(url.startsWith(customProtocol + "://")){
							// Custom user handling
							if(ReaderManager.mPopoverLinkListener != null){
								ReaderManager.mPopoverLinkListener.linkClicked(url);
							}
							// Built in share handling
							else if(url.startsWith(customProtocol + "://" + getString(R.string.popover_custom_share))){
								try{
									// Launches generic share
									Intent sendIntent = new Intent();
									sendIntent.setAction(Intent.ACTION_SEND);
									sendIntent.putExtra(Intent.EXTRA_TEXT, mPopover.shareLink);
									sendIntent.setType("text/plain");
									String sendTitle = getTranslatedString(R.string.reader_shareTo) +  getResources().getString(R.string.ellipsis);
									startActivity(Intent.createChooser(sendIntent, sendTitle));
									trackShareLink();
								}catch(Exception ex){
									ex.printStackTrace();;
								}
							} else if(url.startsWith(customProtocol + "://TEXTUP") || url.startsWith(customProtocol + "://TEXTDOWN")){
								// True only for the TEXTUP prefix. Only tracking happens here; the
								// text size change itself comes through updateTextSize.
								boolean increase = url.startsWith(customProtocol + "://TEXTUP");
								trackTextSizeChange(increase);
							}
							return true;
						} else if(url.startsWith("http://") || url.startsWith("https://")){
							// Load interior url with phones web browser
							Uri webpage = Uri.parse(url);
							// Any http or https link opens in an external activity instead of
							// inside the popover.
							Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
							startActivity(intent);
							return(true);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
					// Other schemes, and any exception above, fall back to the default handling.
					return (super.shouldOverrideUrlLoading(view, url));
				}
				
				@Override
				public void onPageFinished(WebView view, final String url) {
					try {
						// Marks the page ready; updateTextSize and refreshPage do nothing until
						// this is set.
						isLoaded = true;
						if (loading!=null)
							loading.setVisibility(View.GONE);
					}catch(Exception e){
						e.printStackTrace();
					}
				}

				/**
				 * Intercept the path and attempt to find a cached version of the file before downloading
				 *
				 * @param view - webview being rendered in
				 * @param url - url being attempted to download
				 *
				 * @return WebResourceResponse - stream of response data
				 */
				@SuppressLint("NewApi")
				@Override
				public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
					try {
						if(Consts.isDebug)
							Log.w(TAG, "Attempting to load: " + url);

						// Handle attempted downloads
						if(isAdded()) {
							if (!NetworkUtils.isConnected(getActivity())) {
								// No Connection Detected
								if (mCacheFolder != null && mCacheFolder.size() > 0) {
									if(!TextUtils.isEmpty(url)) {

										// Cached names are hashed from the url with spaces decoded and '&' encoded as '&amp;'
										String filename = ReaderManager.hash(url.replace("%20"," ").replace("&", "&amp;"));

										// Article Image Path - Check Image is part of cached images
										if (mCacheFolder != null && mCacheFolder.contains(filename)) {
											File f = new File(mCachePath + filename);
											if (f.exists()) {
												InputStream fis = new FileInputStream(f);
												String mimeType = "application/octet-stream";
												// The type comes from the URL suffix alone, so a URL
												// with a query string after ".js" is served as
												// application/octet-stream.
												if (url.endsWith(".js"))
													mimeType = "application/javascript";
												else if (url.endsWith(".css"))
													mimeType = "text/css";

												// Script and stylesheet files are read fully into a
												// string and wrapped in memory; other files stream
												// directly from disk.
												if (url.endsWith(".js") || url.endsWith(".css")) {
													fis.close();
													String content = FileManipUtils.loadFileAsString(getActivity(), f.getAbsolutePath());
													fis = new ByteArrayInputStream(content.getBytes());
												}

												WebResourceResponse response;
												// From Lollipop on, the response carries a 200
												// status and a wildcard Access-Control-Allow-Origin
												// header; the older constructor takes no headers.
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
													Map<String, String> allowHeader = new HashMap<String, String>();
													allowHeader.put("Access-Control-Allow-Origin", "*");
													response = new WebResourceResponse(mimeType, "UTF-8", 200, "OK", allowHeader, fis);
												} else {
													response = new WebResourceResponse(mimeType, "UTF-8", fis);
												}
												return response;
											}
										} else if(Consts.isDebug) {
											// Logged only when the hash is not listed; a listed
											// name whose file is missing falls through silently.
											Log.e(TAG, "Cache file doesn't exist for: " + url);
										}
									}
								}
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
					// Anything not served from the cache, including everything while online, loads
					// normally.
					return super.shouldInterceptRequest(view, url);
				}
			};
			mWebView.setWebViewClient(client);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	protected String getTranslatedString(int resId) {
		// Resolves the string through the inherited mApplication instead of the activity.
		return mApplication.getString(resId);
	}

	@Override
	protected void loadUrl() {

		try {

			if(TextUtils.isEmpty(mDownloadUrl)) {
				mDownloadUrl = this.getArguments().getString(WEBVIEW_URL);;
			}

			if(Consts.isDebug)
				Log.w(TAG, "Attempting to load: " + mDownloadUrl);

			mPopoverListener = new PS_HttpRetrieverV25.HttpRetrieverListenerV25() {

				@Override
				public void finished(String string, boolean fromCache) {
					try{
						parsePopover(string, fromCache);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				@Override
				public void cancelled() {
					try{
						hideLoadingSpinner();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				@Override
				public void failed(DownloaderException e) {
					try {
						// Only these two errors try the cache folder. Any other error reports
						// fileDidNotParse and shows nothing new.
						if (e.error().equals(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE) || e.error().equals(DownloaderException.ERROR.FILE_NOTFOUND)) {
							attemptLoadFromFolder();
							hideLoadingSpinner();

						} else {
							if (mDownloader != null) {
								mDownloader.fileDidNotParse(getActivity(), mDownloadUrl, "feeds", false, true, false);
								mDownloader = null;
							}
							hideLoadingSpinner();
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			};
			downloadPopover();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the popover text from the cache folder under the hash of the raw URL, with none of the
	 * substitutions the interceptor makes, and parses it as cached content.
	 */
	protected void attemptLoadFromFolder(){

		try {

			// Attempt downloading cached contents of popover
			String filename = ReaderManager.hash(mDownloadUrl);

			if (Consts.isDebug)
				Log.w(TAG, "Download not available, attempting cached copy: " + filename);

			if (mCacheFolder != null && mCacheFolder.contains(filename)) {
				File f = new File(mCachePath + filename);
				if (f.exists()) {
					String content = FileManipUtils.loadFileAsString(getActivity(), f.getAbsolutePath());

					// An empty file is not parsed, so the WebView keeps whatever it showed before.
					if (!TextUtils.isEmpty(content))
						parsePopover(content, true);
					else if (Consts.isDebug)
						Log.e(TAG, "Cached file empty for: [" + mDownloadUrl + "][" + filename + "]");
				}
			} else if (Consts.isDebug) {
				Log.e(TAG, "Cached copy not available for: [" + mDownloadUrl + "][" + filename + "]");
			}
		}catch(Exception ex){
			ex.printStackTrace();;
		}
	}

	protected void downloadPopover(){
		
		try {

			// Determine if cached version available
			String filename = ReaderManager.hash(mDownloadUrl);
			boolean isCached = getResources().getBoolean(R.bool.buildFlag_reader_forceCache);
			if (mCacheFolder != null && mCacheFolder.size() > 0) {
				for (String str : mCacheFolder) {
					if (str.contains(filename)) {
						isCached = true;
						break;
					}
				}
			}

			// Show/hide spinner
			if(mLoadingSpinner != null) {
				if (NetworkUtils.isConnected(getActivity())) {
					if (mLoadingSpinner.getVisibility() != View.VISIBLE)
						mLoadingSpinner.setVisibility(View.VISIBLE);
				} else {
					if (mLoadingSpinner.getVisibility() != View.GONE)
						mLoadingSpinner.setVisibility(View.GONE);
				}
			}

			// On Wi-Fi, and on mobile data when ReaderManager.fileExists is false, the four-flag
			// form is used. Offline, and on mobile data when the file exists, the form with three
			// extra true flags is used.
			if (NetworkUtils.isConnected(getActivity())) {
				if (NetworkUtils.isConnectedWifi(getActivity())) {
					mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true, mPopoverListener);
				} else {
					// Connection detected, cached version found
					if(ReaderManager.fileExists(mDownloadUrl)) {
						mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true, true, true, mPopoverListener);
					}else {
						mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true, mPopoverListener);
					}
				}
			} else {
				mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true, true, true, mPopoverListener);
			}
			
			// Results arrive through mPopoverListener.
			mDownloader.execute();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	protected void parsePopover(String string, boolean isCached){
		try {
			// If parsing returns null, the previous mPopover stays and only the spinner is hidden.
			Popover popover = PopoverParser.parsePopover(string);
			if (popover != null) {
				mPopover = popover;

				// The listener is told before rendering, so it gets the parsed popover even if the
				// WebView load fails.
				if(loadedListener != null)
					loadedListener.loaded(mPopover, pageNumber);

				// Only fresh network results are confirmed, and only while attached; for cached
				// results mDownloader is left set.
				if (mDownloader != null && !isCached && isAdded()) {
					mDownloader.fileParsedCorrectly(getActivity(), mDownloadUrl, "feeds", isCached);
					mDownloader = null;
				}

				reloadPopover();
			}
			hideLoadingSpinner();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	protected void reloadPopover(){

		try {
			if(mPopover != null){
				// WebView calls must run on the main thread, so a call from another thread is
				// posted to the WebView's queue.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					// Cleared so that text-size scripts and refreshes wait for the new page's
					// onPageFinished.
					isLoaded = false;
					// The https base URL gives the page an origin for relative resource paths,
					// which the interceptor can then serve from the cache.
					mWebView.loadDataWithBaseURL("https://edition.reader.example", mPopover.body, "", "utf-8", "");
					attemptFireScript();
				}else {
					mWebView.post(new Runnable(){
						@Override
						public void run() {
							try {
								isLoaded = false;
								mWebView.loadDataWithBaseURL("https://edition.reader.example", mPopover.body, "", "utf-8", "");
								attemptFireScript();

							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
					});
				}
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	protected void hideLoadingSpinner() {
		try {
			if (mLoadingSpinner != null && mLoadingSpinner.getVisibility() != View.GONE){
				// Same main-thread rule as reloadPopover, applied to the spinner view.
				if(Looper.getMainLooper().equals(Looper.myLooper())){
					mLoadingSpinner.setVisibility(View.GONE);
				}else{
					mLoadingSpinner.post(new Runnable(){
						@Override
						public void run() {
							try{
								mLoadingSpinner.setVisibility(View.GONE);
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
					});
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	protected void trackShareLink(){
		try {
			if (ReaderManager.mTrackingListener != null) {
				ReaderManager.mTrackingListener.shareArticle(getActivity(), edition, mPopover);
			}
		}catch(Exception ex){
			ex.printStackTrace();;
		}
	}

	protected void trackTextSizeChange(boolean increase){
		try {
			if (ReaderManager.mTrackingListener != null) {
				ReaderManager.mTrackingListener.trackArticleTextSizeChange(getActivity(), edition, mPopover, increase);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	protected void attemptFireScript(){
		try{
			// Hide the header/footer and stretch the body to fill the view
			mWebView.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						String javascript = "javascript:";
						javascript += "$(\".clContent_Footer, .clContent_Header\").css(\"display\",\"none\");";
						javascript += "$(\".clContent_Body\").css({\"top\":\"0px\", \"bottom\":\"0px\"});";
						mWebView.loadUrl(javascript);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}, 333);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	// Interfaces
	@Override
	public void updateTextSize(String script) {
		try {
			// Scripts that arrive before the page has finished loading are dropped, not queued.
			if(isAdded() && mWebView != null && isLoaded) {
				mWebView.loadUrl("javascript:" + script);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void refreshPage() {
		try {
			// A reload sets isLoaded to false, so repeat calls before onPageFinished do nothing.
			if(isAdded() && mWebView != null && isLoaded){
				if (mPopover != null) {
					reloadPopover();
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Only the most recent getter is kept; a second request before the first reply replaces the
	 * first receiver.
	 */
	Listeners.PrintStringGetter getter;
	@Override
	public void getPrintPage(Listeners.PrintStringGetter getter) {
		try{
			this.getter = getter;
			// Asks the page's returnFullHTML for its markup and passes it to the bridge; the reply
			// comes later through Printerface.
			mWebView.loadUrl("javascript:printerFace.getPrintPage(returnFullHTML())");
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Methods marked JavascriptInterface are called by the WebView on a background thread, not on
	 * the main thread, so the getter must not touch views directly.
	 */
	class Printerface{
		@JavascriptInterface
		public void getPrintPage(String html){
			try{
				if(getter != null) {
					getter.getPrintString(html);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
}
