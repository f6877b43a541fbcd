/*
 * Runs the reader's menu actions and edition loading for a host FragmentActivity. Menu clicks go
 * to methods that either start the fragment holder activity (archive, search, pages browser, saved
 * content, article popover) or download or share the page(s) on screen. Results return through
 * onActivityResult, which asks the Listener_Reader to jump to a page or switch edition.
 * loadContent fetches the edition page list from the network or the permanent cache, and
 * parseDownloadedEdition parses it on the thread pool into mPageGroups and mTotalPages before
 * notifying the CompleteFailedListener; downloadSections does the same for section names. Page
 * saving, jumping and progressive download need mPageGroups to be filled first.
 */
package com.sollario.readersdk.components.helpers;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.readersdk.components.ReaderConsts;
import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.downloads.components.DownloadErrorHolder;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.readersdk.R;
import com.sollario.readersdk.activity.FragmentHolderActivity;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.ProgressiveDownloader;
import com.sollario.readersdk.components.downloads.parsers.EditionPageGroupParser;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.InfinityReaderSection;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.objects.ZipDownloadStub;
import com.sollario.readersdk.components.statics.NetworkHandler;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.components.statics.ReaderThreadPoolManager;
import com.sollario.readersdk.fragments.subsections.Fragment_EditionArchive;
import com.sollario.readersdk.fragments.subsections.Fragment_EditionPages;
import com.sollario.readersdk.fragments.subsections.Fragment_SavedEditions;
import com.sollario.readersdk.fragments.subsections.popovers.Fragment_ReaderPopover;
import com.sollario.readersdk.fragments.subsections.search.Fragment_ReaderSearchContainer;
import com.sollario.utilities.Consts;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.NetworkUtils;
import com.pdftron.pdf.PDFViewCtrl;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles actions in reader menu, simplifies overall reader modules
 * 
 */
public class ReaderHelper
{
	/**
	 * Set inside the edition download onFailure callback and read later by the toast runnable
	 * posted to the UI thread, so it has to live beyond the callback.
	 */
	private String mErrorString;
	/**
	 * Most recent left/right page chooser. Each showSelectPageDialog call replaces it, and it is
	 * dismissed by its own buttons or by dismissSelectPageDialog.
	 */
	private AlertDialog mSelectPageDialog;
	/**
	 * Splits the reader's spread page string into left and right numbers, e.g. "4&5" becomes "4"
	 * and "5". It is static and not final, so a change affects every instance.
	 */
	public static String PAGE_SEPARATOR = "&";
	protected FragmentActivity mActivity;
	public Listeners.Listener_Reader mReader;
	/**
	 * Handed to each ProgressiveDownloader that downloadProgressively creates. It stays null
	 * unless a subclass or caller sets it.
	 */
	protected Listeners.ProgressiveDownloadListener mInternalProgressiveListener;
	
	/**
	 * Spinner from the latest openPageNumberSpinner call. That dialog's set button reads its
	 * selection.
	 */
	public Spinner mSpinner;
	/**
	 * Shown before a network or cache-miss fetch in loadContent and hidden when parsing fails.
	 * Both calls are skipped when it is null.
	 */
	public Listeners.PhotoVideoSpinnerDisplayListener contentLoadedSpinner;
	public Listeners.Listener_ReaderMenuUpdateMonitor mReaderMenuUpdateMonitor;
	
	public Listeners.EditionDownloadListener mEditionDownloadListener;
	/**
	 * Set by downloadProgressively and cancelled and cleared by loadContent. While it is non-null,
	 * downloadProgressively will not start another.
	 */
	public ProgressiveDownloader mProgressiveDownloader;
	public Listeners.ProgressiveDownloadListener mProgressDownloadListener;
	
	public EditionStub mEditionStub;
	/**
	 * Grouped pages handed over by the parser's editionParsed. It is replaced only when the parser
	 * returns a non-null value, and several methods do nothing or return null until it holds at
	 * least one group.
	 */
	public ArrayList<ArrayList<ArrayList<ReaderPage>>> mPageGroups;
	
	
	/**
	 * URLs of the latest edition pages and sections requests. Runnables and the parse step read
	 * them later to queue downloads and mark cache entries as good.
	 */
	protected String mEditionUrl,mSectionsLink;
	/**
	 * Listener from the latest loadContent call. It receives complete after a successful parse, or
	 * failed on a download or parse failure.
	 */
	protected Listeners.CompleteFailedListener mEditionPagesListener;
	/**
	 * Replaced by both loadContent and downloadSections. Runnables queued on the thread pool read
	 * this field when they run, not when they are queued.
	 */
	protected com.sollario.downloads.interfaces.Listeners.DownloadListener mDownloadListener; 
	protected ViewGroup mContainer;
	/**
	 * Keys that trackOpening switches on to choose the tracking callback.
	 */
	protected static final String OPEN_ARCHIVE = "openArchive";
	protected static final String OPEN_PAGES = "openPagesBrowser";
	protected static final String OPEN_SEARCH = "openSearch";
	protected static final String OPEN_SAVED = "openSavedContent";
	
	/**
	 * Progressive download starts only when this flag and the argument of checkIsDownloading are
	 * both true.
	 */
	public boolean useProgressiveDownload = false;
	/**
	 * When true, the page parser is never told to build double pages, whatever the orientation.
	 */
	public boolean mReaderUsesSinglePdfEdition = false;
	public String sectionString;
	/**
	 * Section name and page pairs built by parseSections. Left unchanged when the response holds
	 * no non-empty contents array.
	 */
	public ArrayList<InfinityReaderSection> mPageSections;
	/**
	 * Total page count passed to editionParsed. It is set even when the page groups come back
	 * null.
	 */
	public int mTotalPages;
	
	
	
	
	
	
	/**
	 * Only stores its arguments. The container is used as the parent when inflating the page
	 * select dialog layout.
	 */
	public ReaderHelper(FragmentActivity activity, Listeners.Listener_Reader reader, ViewGroup container)
	{
		mActivity = activity;
		mReader = reader;
		mContainer = container;
	}
	
	/**
	 * Overridable hooks: each open method passes getName() of the returned class as
	 * "loadThisFragment", so a subclass can swap the holder activity or any of the fragments.
	 */
	protected Class getFragmentHolderClass(){
		return FragmentHolderActivity.class;
	}
	
	protected Class getArticlePopoverClass(){
		return Fragment_ReaderPopover.class;
	}
	
	protected Class getArchiveClass(){
		return Fragment_EditionArchive.class;
	}
	
	protected Class getSearchClass(){
		return Fragment_ReaderSearchContainer.class;
	}
	
	protected Class getPagesBrowserClass(){
		return Fragment_EditionPages.class;
	}
	
	protected Class getSavedEditionsClass(){
		return Fragment_SavedEditions.class;
	}
	
	public void openEditionArchive(EditionStub edition)
	{
		try
		{
			Intent intent = new Intent(mActivity, getFragmentHolderClass());
			// The holder activity builds the fragment named here. The result returns to
			// onActivityResult under ARCHIVE_RESULT.
			intent.putExtra("loadThisFragment", getArchiveClass().getName());
			intent.putExtra("fragmentTitle", "Archive");
			mActivity.startActivityForResult(intent, ReaderConsts.ReaderRelated.ARCHIVE_RESULT);
			
			// Tracking runs only after the activity started without throwing; an exception skips
			// it.
			trackOpening(OPEN_ARCHIVE);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void openEditionSearch(EditionStub edition)
	{
		try
		{
			// A null edition throws at the eGuid extra, the exception is caught, and nothing is
			// started.
			Intent intent = new Intent(mActivity, getFragmentHolderClass());
			intent.putExtra("loadThisFragment", getSearchClass().getName());
			intent.putExtra("fragmentTitle", getTranslatedString(R.string.str_search));
			intent.putExtra("edition", (Serializable) edition);
			intent.putExtra("eGuid", edition.mEditionGuid);
			intent.putExtra("query", "");
			mActivity.startActivityForResult(intent, ReaderConsts.ReaderRelated.SEARCH_RESULT);
			
			trackOpening(OPEN_SEARCH);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void openPagesBrowser(EditionStub edition)
	{
		try
		{
			Intent intent = new Intent(mActivity, getFragmentHolderClass());
			intent.putExtra("loadThisFragment", getPagesBrowserClass().getName());
			intent.putExtra("fragmentTitle", edition.mName);
			intent.putExtra("eGuid", edition.mEditionGuid);
			intent.putExtra("pubGuid", edition.mPubGuid);
			// The page count comes from the live reader, not from mTotalPages.
			intent.putExtra("pageCount", mReader.getPageCount());
			mActivity.startActivityForResult(intent, ReaderConsts.ReaderRelated.PAGES_RESULT);
			
			trackOpening(OPEN_PAGES);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void openSavedContent(EditionStub edition)
	{
		try
		{
			Intent intent = new Intent(mActivity, getFragmentHolderClass());
			intent.putExtra("loadThisFragment", getSavedEditionsClass().getName());
			intent.putExtra("fragmentTitle", getTranslatedString(R.string.reader_editions));
			mActivity.startActivityForResult(intent, ReaderConsts.ReaderRelated.SAVED_RESULT);
			
			trackOpening(OPEN_SAVED);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Does nothing when ReaderManager has no tracking listener. A key that matches no case is
	 * ignored.
	 */
	protected void trackOpening(final String key)
	{
		try
		{
			if (ReaderManager.mTrackingListener != null)
			{
				switch (key)
				{
					case OPEN_ARCHIVE:
						ReaderManager.mTrackingListener.openArchive(mActivity);
						break;
					case OPEN_PAGES:
						ReaderManager.mTrackingListener.openPagesBrowser(mActivity);
						break;
					case OPEN_SAVED:
						ReaderManager.mTrackingListener.openSavedContent(mActivity);
						break;					
					case OPEN_SEARCH:
						ReaderManager.mTrackingListener.openSearch(mActivity);
						break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * Deal with all actions within the Reader action bar
	 * 
	 * @param item
	 * @param edition
	 * @return
	 */
	public boolean processMenuClick(IMenuItem item, EditionStub edition)
	{
		try
		{
			// Each branch first checks, through getIdentifier, that an id resource with that name
			// exists in the app package before comparing against R.id. NoSuchFieldError is caught
			// on its own because it is an Error and the Exception catch would not take it. Returns
			// true when an action ran, and false for unknown items or any caught failure.
			int itemId = item.getItemId();
			
			String packageName = mActivity.getPackageName();
			if (mActivity.getResources().getIdentifier("action_readerarchive", "id", packageName) != 0 && (itemId == R.id.action_readerarchive))
			{
				openEditionArchive(edition);
				return true;
			}
			else if (mActivity.getResources().getIdentifier("action_dledition", "id", packageName) != 0 && (itemId == R.id.action_dledition))
			{				
				downloadEdition(edition);
				return true;
			}
			else if (mActivity.getResources().getIdentifier("action_dlpage", "id", packageName) != 0 && (itemId == R.id.action_dlpage))
			{								
				downloadPage(edition);
				return true;
			}
			else if (mActivity.getResources().getIdentifier("action_search", "id", packageName) != 0 && (itemId == R.id.action_search))
			{				
				openEditionSearch(edition);
				return true;
			}
			else if (mActivity.getResources().getIdentifier("action_pages", "id", packageName) != 0 && (itemId == R.id.action_pages))
			{				
				openPagesBrowser(edition);
				return true;
			}
			else if (mActivity.getResources().getIdentifier("action_mySavedEditions", "id", packageName) != 0 && (itemId == R.id.action_mySavedEditions))
			{				
				openSavedContent(edition);
				return true;
			}
			else if (mActivity.getResources().getIdentifier("action_shareEdition", "id", packageName) != 0 && (itemId == R.id.action_shareEdition))
			{
				// Edition sharing sends the first page of the spread, e.g. "12&13" gives "12",
				// with the last doShare argument true; sharePage passes false.
				String pageNumber = mReader.getPageNumber().split(PAGE_SEPARATOR)[0].trim();
				ReaderManager.doShare(mActivity, edition, pageNumber, true);
				return true;
			}
			else if (mActivity.getResources().getIdentifier("action_sharePage", "id", packageName) != 0 && (itemId == R.id.action_sharePage))
			{
				sharePage(edition);
				return true;
			}
			else if (mActivity.getResources().getIdentifier("action_todayspaper", "id", packageName) != 0 && (itemId == R.id.action_todayspaper))
			{
				mReader.loadTodaysPaper();
				return true;
			}
		}
		catch (NoSuchFieldError ex)
		{
			ex.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
		return false;
	}
	
	
	/**
	 * Attempt to download this edition if it's not already there
	 * 
	 * @param edition
	 */
	public void downloadEdition(EditionStub edition)
	{
		try
		{
			// Checks run in order: connectivity, already downloaded, then already downloading.
			// Each failed check shows a short toast, and only when all pass does the reader start
			// the download.
			if (NetworkUtils.isConnected(mActivity))
			{
				if (!ReaderManager.isDownloadedEdition(edition.mEditionGuid))
				{
					if (!ReaderManager.isDownloadingEdition(edition.mEditionGuid,edition.mPubGuid))
					{	
						mReader.downloadEdition(edition);
					}
					else
					{
						displayToast(getTranslatedString(R.string.error_alreadyDownloadingEdition), false);
					}
				}
				else
				{
					displayToast(getTranslatedString(R.string.error_alreadyDownloadedEdition), false);
				}							
			}
			else
			{
				displayToast(getTranslatedString(R.string.No_Internet_Connection), false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Method for translation, override and apply your own
	 * 
	 * @param translateStringId
	 * @return
	 */
	protected String getTranslatedString(int translateStringId){	
		// Default uses the app resources; subclasses override to supply their own translations.
		return mActivity.getString(translateStringId);
	}
	
	/** 
	 * Display a toast
	 * 
	 * @param message
	 * @param longToast
	 */
	protected void displayToast(final String message, final boolean longToast)
	{
		try
		{
			// Toasts must be created on the UI thread, so off the main looper the call is posted
			// through runOnUiThread.
			if (Looper.myLooper() == Looper.getMainLooper())
			{
	            Toast.makeText(mActivity, message, (longToast == true ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
	        }
			else
			{		
				mActivity.runOnUiThread(new Runnable() 
				{
	                @Override
	                public void run() 
	                {
						try
						{
							// Checked again because the posted runnable runs later than the outer
							// call.
							if (mActivity != null)
							Toast.makeText(mActivity,message, (longToast == true ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
	                }
	            });
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Dismisses left/right page select popup
	 * 
	 */
	public void dismissSelectPageDialog()
	{
		try
		{
			// Does nothing if no dialog was created or it is already hidden.
			if (mSelectPageDialog != null && mSelectPageDialog.isShowing())
				mSelectPageDialog.dismiss();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Show a dialog option to select a particular page side
	 * 
	 */
	public void showSelectPageDialog(int searchKey, final Listeners.PageSelectedListener listener, String leftKey, String rightKey, ViewGroup container){
		// leftKey and rightKey go through getTranslatedString(String), which by default returns
		// the key itself. A null or empty key falls back to the left and right string resources.
		// searchKey is a string resource id used as the message. Each side's click calls the
		// listener first and then dismisses the dialog.
		try
		{
			
			if (mActivity != null)
			{
				View someView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_select_page, container, false);
				TextView left = (TextView) someView.findViewById(R.id.left);
				if(!TextUtils.isEmpty(leftKey)){
					left.setText(getTranslatedString(leftKey));
				}
				else{
					left.setText(getTranslatedString(R.string.left));
				}
				
				TextView right = (TextView) someView.findViewById(R.id.right);
				if(!TextUtils.isEmpty(rightKey)){
					right.setText(getTranslatedString(rightKey));
				}
				else{
					right.setText(getTranslatedString(R.string.right));
				}				
				
				left.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						try
						{
							if (mActivity != null)
							{												
								listener.leftPageSelected();
								mSelectPageDialog.dismiss();
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				right.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						try
						{
							if (mActivity != null)
							{												
								listener.rightPageSelected();
								mSelectPageDialog.dismiss();
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
								
				// "Cancel" passes through the string overload, so it is shown literally unless a
				// subclass translates it.
				mSelectPageDialog = new AlertDialog.Builder(mActivity).setTitle(getTranslatedString(R.string.reader_dialog_selectPage_Title)).setMessage(getTranslatedString(searchKey)).setView(someView).setNegativeButton(getTranslatedString("Cancel"), new DialogInterface.OnClickListener(){
						
						public void onClick(DialogInterface dialog, int which){
							try
							{
								if (mActivity != null)
								{
									dialog.dismiss();
								}
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
				}).create();
				
				
				mSelectPageDialog.show();		
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Return available reader pages on current spread
	 * 
	 * @param edition
	 * @return
	 */
	public ArrayList<SavedReaderPage> getSavedReaderPages(EditionStub edition)
	{
		try
		{
			// Returns null when the reader is missing or no page groups are loaded. Otherwise it
			// returns zero to two pages, left before right, dropping any without an edition guid.
			if (mReader != null && mPageGroups != null && mPageGroups.size() > 0)
			{
				ArrayList<SavedReaderPage> pages = new ArrayList<SavedReaderPage>();
				
				// getSavedReaderPage returns an empty SavedReaderPage when the reader has no page
				// at that position; the editionGuid check filters such entries out.
				SavedReaderPage leftPage = getSavedReaderPage(edition, false);
				if (leftPage != null && !TextUtils.isEmpty(leftPage.editionGuid)){
					pages.add(leftPage);
				}
				
				SavedReaderPage rightPage = getSavedReaderPage(edition, true);
				if (rightPage != null && !TextUtils.isEmpty(rightPage.editionGuid)){
					pages.add(rightPage);
				}
								
				pages.trimToSize();
				return pages;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Populate reader page to be saved/shared
	 * 
	 * @param edition
	 * @param secondPage
	 * @return
	 */
	public SavedReaderPage getSavedReaderPage(EditionStub edition, boolean secondPage)
	{
		// Reads the page at the reader's current horizontal and vertical index; secondPage picks
		// the right-hand page of a spread. If the number fails to parse, the exception is caught
		// and the object is returned with every field except pageNumber filled.
		SavedReaderPage savedPage = null;
		
		try
		{
			savedPage = new SavedReaderPage();
			int readerPageIndex = mReader.getPageIndex();
			ReaderPage readerPage = mReader.getReaderPage(readerPageIndex, mReader.getVerticalPageIndex(), secondPage);
			
			if (readerPage != null)
			{
				final String[] pages = mReader.getPageNumber().split(PAGE_SEPARATOR);
										
				// The right page takes the last split part only when there are several, e.g. "4&5"
				// gives "5" for the second page, while "7" gives "7" for both sides.
				final String pageNumber = pages[(secondPage && pages.length > 1) ? pages.length -1 : 0].trim();
										
				savedPage = new SavedReaderPage();
				savedPage.name = edition.mName + " " + getTranslatedString(R.string.str_page) + " " + pageNumber;
				savedPage.pageIdentifier = readerPage.pageIdentifier;
				savedPage.thumbnailPageIdentifier = readerPage.thumbnailPageIdentifier;
				savedPage.pdfUrl = readerPage.pdfUrl;
				savedPage.preview = readerPage.preview;
				savedPage.suggestDpsMode = readerPage.suggestDpsMode;
				savedPage.viewId = readerPage.viewId;
				savedPage.pageCount = readerPage.pageCount;
				savedPage.editionName = edition.mName;
				savedPage.editionGuid = edition.mEditionGuid;
				savedPage.publicationGuid = edition.mPubGuid;
				savedPage.publicationName = edition.mPubName;
				savedPage.sectionString = readerPage.sectionString;
				// The trimmed page string must be a plain integer, or parseInt throws and the
				// catch below takes over.
				savedPage.pageNumber = Integer.parseInt(pageNumber);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return savedPage;
	}
	
	
	
	/**
	 * Attempt to download current reader page that is being viewed
	 * 
	 * @param edition
	 */
	public void downloadPage(final EditionStub edition){
		try
		{
			final ArrayList<SavedReaderPage> array = getSavedReaderPages(edition);			
			
			// The chooser appears only when the reader is double paged, the device is in landscape
			// and both pages were found. The list is then emptied and refilled with the single
			// chosen page inside the callback, so the download waits for the user's pick.
			if (mReader.isDoublePaged() && mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && array.size() > 1)
			{	
				array.clear();
				
				showSelectPageDialog(R.string.reader_dialog_selectPageDownload_Message, new Listeners.PageSelectedListener()
				{
					@Override
					public void leftPageSelected()
					{
						try
						{
							if (mActivity != null){								
								array.add(getSavedReaderPage(edition, false));
								doPageDownload(edition, array);
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					
					@Override
					public void rightPageSelected()
					{
						try
						{
							if (mActivity != null)
							{								
								array.add(getSavedReaderPage(edition, true));
								doPageDownload(edition, array);
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}, null, null, mContainer);
			}
			else
			{
				// Single page view, portrait, or only one page found: every collected page is
				// downloaded at once.
				doPageDownload(edition, array);
			}						
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
		
	/**
	 * Handles Downloading currently displayed pages
	 * 
	 * @param edition
	 * @param savedPages
	 */
	public void doPageDownload(EditionStub edition, ArrayList<SavedReaderPage> savedPages)
	{		
		try
		{
			// Loads the saved page map, then for each page with an edition guid scans every saved
			// entry for the same guid (case-insensitive) and page number. pageFound stays true
			// only when no entry matches, so only new pages are added. Example: saved holds page 4
			// of an edition and the request is pages 4 and 5, so only page 5 is stored and the
			// "downloading" toast is shown. If nothing is added, the "already downloaded" message
			// is shown.
			boolean downloadPage = false;
			
			HashMap<String, SavedReaderPage> map = SavedReaderContentIO.loadSavedPages(mActivity);
						
			for(SavedReaderPage page : savedPages)
			{				
				if (!TextUtils.isEmpty(page.editionGuid)){
					boolean pageFound = true;
					
					Iterator<Map.Entry<String, SavedReaderPage>> iterator = map.entrySet().iterator();
					 
					while(iterator.hasNext()){
						Map.Entry<String, SavedReaderPage> page2 = iterator.next();
						SavedReaderPage p = page2.getValue();
						if(p.editionGuid.equalsIgnoreCase(page.editionGuid) && p.pageNumber == page.pageNumber){
							pageFound = false;
						}
					}
										
					if (pageFound){
						// Entries are keyed by the built display name, e.g. "<edition name> Page
						// 5". The whole map, including earlier additions, is written out in
						// addDownloadPage.
						map.put(page.name, page);	
						downloadPage = true;
						addDownloadPage(edition, page, map);
						
						// A thumbnail is requested here with the page's own guids, in addition to
						// the request addDownloadPage makes with the edition's guids.
						ReaderManager.downloadPageThumbnail(page.pageNumber,page.publicationGuid,page.editionGuid);
					}
				}
			}
			
			final String errorMessage = getTranslatedString(R.string.error_alreadyDownloadedPage);
			
			displayToast(downloadPage ? getTranslatedString(R.string.reader_downloadingPage) : errorMessage,false);
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Save currently reader page to a saved file
	 * 
	 * @param edition
	 * @param page
	 * @param map
	 */
	protected void addDownloadPage(EditionStub edition, SavedReaderPage page, HashMap<String, SavedReaderPage> map)
	{
		try
		{
			// Writes the edition stub to a file named by its guid, then rewrites the entire saved
			// page map under a fixed file name, so each call saves every page added so far.
			ReaderManager.downloadPageThumbnail(page.pageNumber,edition.mPubGuid, edition.mEditionGuid);
			
			SavedReaderContentIO.saveToFile(mActivity, edition, edition.mEditionGuid);					
			SavedReaderContentIO.saveToFile(mActivity, map, "savedEditionPages.bodge");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
		try
		{
			// Extras are read only from a non-null result Intent.
			Bundle extras = null;
			if (data != null)
				extras = data.getExtras();
			
			if (extras != null)
			{
				switch(requestCode)
				{
					// Request codes match the ones passed to startActivityForResult: archive, saved
					// content, search, pages browser and article popover.
					// With no extras, nothing happens.
					case ReaderConsts.ReaderRelated.ARCHIVE_RESULT:
					case ReaderConsts.ReaderRelated.SAVED_RESULT:
						// A saved page in the result takes priority. Its edition is loaded from
						// stored content, and the reader jumps to the page when it is the open
						// edition or switches edition otherwise. A plain edition opens with -1 as
						// the page, and with neither, the eGuid and position extras are tried.
						EditionStub clickedEdition = extras.getParcelable("edition");						
						
						Serializable clickedpage = extras.getSerializable("editionPage");
						
						if (clickedpage instanceof SavedReaderPage)
						{
							SavedReaderPage readerPage = (SavedReaderPage)clickedpage;							
							EditionStub stub = SavedReaderContentIO.loadEdition(mActivity,  readerPage.editionGuid);
							
							if (stub != null)
							{
								// Needs mEditionStub to be set; a null value throws and is caught,
								// so the result is dropped.
								if (stub.mEditionGuid.equalsIgnoreCase(mEditionStub.mEditionGuid))
									mReader.jumpToPage(stub.mEditionGuid, readerPage.pageNumber,0);
								else
									mReader.setEdition(stub, readerPage.pageNumber);
							}
						}
						else
						{
							if (clickedEdition != null)
							{
								mReader.setEdition(clickedEdition,-1);
							}
							else
							{
								loadNonStub(data);
							}
						}												
						break;
					case ReaderConsts.Requests.REQUEST_INTERNAL_URI:
						// Sent back by the article popover started with this request code.
						// parentPage must hold a plain integer, and the jump passes a null edition
						// guid.
						String parentPage = data.getStringExtra("parentPage");
						if (parentPage != null)
						{
							if (Consts.isDebug)						
								Log.w("ReaderDebug", "Requested internal uri: " + parentPage);
							
							mReader.jumpToPage(null,Integer.parseInt(parentPage.toString()),0);
						}
						break;
					case ReaderConsts.ReaderRelated.BOOKMARK_RESULT:
					case ReaderConsts.ReaderRelated.PAGES_RESULT:
					case ReaderConsts.ReaderRelated.SEARCH_RESULT:
					case ReaderConsts.ReaderRelated.SECTIONS:
						loadNonStub(data);
						break;
				}
			}			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/** Handle non stub edition activity result
	 * @param data
	 */
	protected void loadNonStub(Intent data)
	{
		try
		{
			// Both extras must be present: the defaults of empty guid and -1 position turn a
			// missing value into a no-op.
			final String eGuid = data.getExtras().getString("eGuid", "");
			final int position = data.getExtras().getInt("position", -1);
			
			if (!TextUtils.isEmpty(eGuid) && position != -1)
			{
				mReader.jumpToPage(eGuid,position,0);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * Handle link clicking in webview part of the reader
	 * 
	 * @return
	 */
	public Listeners.UriClickHandler getUriClickHandler(){
		
		// Builds a new handler on each call. A URI starting with "{" is read as JSON, and its
		// "tracking" value is split on "_" into a type and an id, e.g. "mo_42" gives type mo and
		// id 42. Type "mo" opens the article popover for that id, type "ll" tracks and opens the
		// "target" link, and other types or values without an underscore do nothing.
		return new Listeners.UriClickHandler()
		{
			@Override
			public void handleUri(EditionStub edition, int pageIndex, String clickedUri, PDFViewCtrl pdfPreview){
				
				try
				{
					String uri = clickedUri;
					
					if (Consts.isDebug)						
						Log.w(ReaderHelper.class.getSimpleName(), "Attempting to handle: " + uri);
					
					if(uri.startsWith("{")){
						JSONObject json = new JSONObject(uri);
						String tracking = json.optString("tracking");
						String[] data = tracking.split("_");
						
						if(data.length > 1){
							
							String type = data[0];
							String artId = data[1];
							
							if(type.equals("mo")){
								loadArticlePopover(edition, artId);
							}
							else if(type.equals("ll")){
								
								uri = json.optString("target");
								trackExternalLink(edition, pageIndex, uri);
								
								if (uri.startsWith("tel:")){
									Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
									mActivity.startActivity(callIntent); 
								}
								else if (uri.startsWith("mailto:") || (uri.contains("@") && !uri.contains("://"))){
									Intent sendMail = new Intent(Intent.ACTION_SEND);
									sendMail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { uri.replaceFirst("^mailto:", "") });
									sendMail.setType("text/html");
																						
									mActivity.startActivity(sendMail);
								}
								else {									
									if(!uri.startsWith("http://") && !uri.startsWith("https://")){
										uri = "http://" + uri;
									}
								
									Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
									mActivity.startActivity(in);									
								}									
							}
						}
					}
					else {
						
						// Plain URIs follow the same routing as JSON link targets, but without the
						// external link tracking call.
						if (uri.startsWith("tel:")){
							Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
							mActivity.startActivity(callIntent); 
						}
						else if (uri.startsWith("mailto:") || (uri.contains("@") && !uri.contains("://"))){
							Intent sendMail = new Intent(Intent.ACTION_SEND);
							sendMail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { uri.replaceFirst("^mailto:", "") });
							sendMail.setType("text/html");
														
							mActivity.startActivity(sendMail);
						}
						else {
							if(!uri.startsWith("http://") && !uri.startsWith("https://")){
								uri = "http://" + uri;
							}
							
							Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
							mActivity.startActivity(in);							
						}						
					}					
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
	}
	
		
	
	/**
	 * Launch article popover using attached articleId
	 * 
	 * @param edition
	 * @param articleId
	 */
	protected void loadArticlePopover(EditionStub edition, String articleId){
		try
		{
			// The popover's result returns under REQUEST_INTERNAL_URI and is handled in
			// onActivityResult. cachePath uses the same files/pdfs/pub/edition folder that
			// downloadProgressively writes into.
			Intent intent = new Intent(mActivity, getFragmentHolderClass());
			intent.putExtra("loadThisFragment", getArticlePopoverClass().getName());
			intent.putExtra("fragmentTitle", mActivity.getString(R.string.reader_popover_close));
			intent.putExtra("startingId", articleId);
			// The whole edition is passed as a Parcelable, under the "editionGuid" key.
			intent.putExtra("editionGuid", (Parcelable)edition);
			intent.putExtra("removeBackArrow", true);
			intent.putExtra("cachePath", mActivity.getFilesDir().toString() + "/pdfs/" + edition.mPubGuid + "/" + edition.mEditionGuid + "/");
			
			// Tablets get the popover as a dialog; other devices get a coloured action bar
			// instead.
			if (DeviceUtils.isTablet(mActivity))
				intent.putExtra("isDialog", true);
			else
				intent.putExtra("colouredActionBar", true);					
			mActivity.startActivityForResult(intent, ReaderConsts.Requests.REQUEST_INTERNAL_URI);					
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Notifies tracking listener that a user has triggered a link in the content
	 * 
	 * @param edition
	 * @param pageIndex
	 * @param link
	 */
	protected void trackExternalLink(EditionStub edition, int pageIndex, String link){
		try
		{
			// Does nothing when no tracking listener is registered.
			if (ReaderManager.mTrackingListener != null)
			{
				ReaderManager.mTrackingListener.trackExternalLink(mActivity, edition, pageIndex, link);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Handles the sharing of one or two pages
	 * 
	 * @param edition
	 */
	protected void sharePage(final EditionStub edition){
		try
		{
			ArrayList<SavedReaderPage> array = getSavedReaderPages(edition);
			
			// Uses the same landscape, double paged, two page test as downloadPage. The left pick
			// shares split index 0 and the right pick shares index 1.
			if (mReader.isDoublePaged() && mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && array.size() > 1)
			{							
				showSelectPageDialog(R.string.reader_dialog_selectPageShare_Message, new Listeners.PageSelectedListener()
				{
					@Override
					public void leftPageSelected()
					{
						try
						{
							final String pageNumber = mReader.getPageNumber().split(PAGE_SEPARATOR)[0].trim();
							ReaderManager.doShare(mActivity, edition, pageNumber, false);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					
					@Override
					public void rightPageSelected()
					{
						try
						{							
							final String pageNumber = mReader.getPageNumber().split(PAGE_SEPARATOR)[1].trim();
							ReaderManager.doShare(mActivity, edition, pageNumber, false);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}, null, null, mContainer);
			}
			else
			{			
				// In the single page case, the reader's page string is shared unsplit, e.g. "4&5"
				// is passed whole.
				final String pageNumber = mReader.getPageNumber();
				ReaderManager.doShare(mActivity, edition, pageNumber, false);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Builds the URL listing all pages of an edition
	 * 
	 * @param editionGuid
	 */
	public String getEditionPagesUrl(String editionGuid){
		try
		{
			// Fills the three placeholders of the URL template; the platform value depends on
			// ReaderManager.mIsPhone. Returns null if any step throws.
			return mActivity.getString(R.string.urls_editionPages)
							.replace("{APP_ID}", ReaderManager.mAppId)
							.replace("{EGUID}", editionGuid)
							.replace("{PLATFORMID}", (ReaderManager.mIsPhone ? "3" : "1"));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Creates the parser for the edition page groups, override to customise
	 * 
	 * @return
	 */
	public EditionPageGroupParser getPageParser(String editionGuid, boolean isEncrypted){
		// Returns a new parser on each call, so each load gets its own instance.
		return new EditionPageGroupParser();
	}
	

	/**
	 * Handles the loading of PDF edition content
	 * @param edition
	 * @param listener
	 */
	public void loadContent(final EditionStub edition, Listeners.CompleteFailedListener listener)
	{
		try
		{
			// Stores the edition and listener first, because the download callbacks and
			// parseDownloadedEdition read these fields later.
			mEditionStub = edition;
			mEditionPagesListener = listener;
			
			// A running progressive download belongs to the previous edition's pages, so it is
			// stopped before the new edition loads.
			if (mProgressiveDownloader != null){
				mProgressiveDownloader.cancel();
				mProgressiveDownloader = null;
			}
			
			// Zoom state is reset for each loaded edition.
			ReaderManager.mEditionZooms = new HashMap<>();
			if (mActivity != null && mActivity.getActionBar() != null && mEditionStub.mName != null)
			{
				mActivity.getActionBar().setDisplayShowTitleEnabled(true);
				mActivity.getActionBar().setTitle(mEditionStub.mName);
			}
			
			// On success the cache entry is parsed. On failure a toast is shown, using the offline
			// wording when there is no connection, and then the pages listener gets failed.
			mDownloadListener = new com.sollario.downloads.interfaces.Listeners.DownloadListener(){

				@Override
				public void onSuccess(String url, boolean fromCache,Cache.Entry entry)
				{
					try
					{	
						parseDownloadedEdition(entry);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String url, DownloadErrorHolder.DownloadError error)
				{
					try
					{
						mErrorString = getTranslatedString(R.string.error_pdfNotAvailable);
						
						if (!NetworkUtils.isConnected(mActivity)){
							mErrorString = getTranslatedString(R.string.reader_notAvailableOffline);
						}
						
						mActivity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									Toast.makeText(mActivity, mErrorString, Toast.LENGTH_LONG).show();									
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						});
						
						if (mEditionPagesListener != null)
							mEditionPagesListener.failed();								
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onAddedToDownloadQueue()
				{							
				}			
			};			
			
			mEditionUrl = getEditionPagesUrl(mEditionStub.mEditionGuid);										
										
			if (Consts.isDebug)		
				Log.d(getClass().getSimpleName(), "" + mEditionUrl);
			
			// Online and not yet downloaded: a fast connection always fetches from the network,
			// off the main thread when called on it, while a slow connection uses the permanent
			// cache and downloads only on a miss. Offline or already downloaded: the permanent
			// cache is used, and a download is attempted only when the entry is missing.
			if (NetworkUtils.isConnected(mActivity) && !ReaderManager.isDownloadedEdition(mEditionStub.mEditionGuid))
			{					
				if (!NetworkHandler.isSlowConnection)
				{					
					if (contentLoadedSpinner != null)
						contentLoadedSpinner.showSpinner();
					
					if (Looper.myLooper() == Looper.getMainLooper())
					{
						ReaderThreadPoolManager.getInstance().addRunnable(new Runnable(){
							
							@Override
							public void run() 
							{
								try
								{									
									RequestQueueSingleton.getInstance().download(mEditionUrl, true, mDownloadListener);
									
									// Each queued runnable removes itself from the pool manager
									// once the download is queued.
									ReaderThreadPoolManager.getInstance().removeRunnable(this);
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}							
						});
					}
					else
					{						
						RequestQueueSingleton.getInstance().download(mEditionUrl, true, mDownloadListener);						
					}					
				}
				else{
					final Cache.Entry entry = RequestQueueSingleton.getInstance().getPermCacheEntry(mEditionUrl);				
					if (entry != null)
					{
						parseDownloadedEdition(entry);
					}
					else
					{
						if (contentLoadedSpinner != null)
							contentLoadedSpinner.showSpinner();
						
						RequestQueueSingleton.getInstance().download(mEditionUrl, mDownloadListener);
					}
				}				
			}
			else
			{	
				final Cache.Entry entry = RequestQueueSingleton.getInstance().getPermCacheEntry(mEditionUrl);
								
				if (entry != null)
				{
					parseDownloadedEdition(entry);
				}
				else
				{
					if (contentLoadedSpinner != null)
						contentLoadedSpinner.showSpinner();
					
					RequestQueueSingleton.getInstance().download(mEditionUrl, mDownloadListener);
				}				
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Parses an attained edition response
	 * 
	 * @param entry
	 */
	protected void parseDownloadedEdition(final Cache.Entry entry){
		try
		{			
			// Decodes the body with the charset named in the response headers.
			final String content = new String(entry.data, HttpHeaderParser.parseCharset(entry.responseHeaders));
											
			// The entry is marked as good before parsing starts, whatever the parse result. The
			// marking runs on the pool when called from the main thread.
			if (Looper.myLooper() == Looper.getMainLooper())
			{
				ReaderThreadPoolManager.getInstance().addRunnable(new Runnable(){
					@Override
					public void run() 
					{
						try{
							RequestQueueSingleton.getInstance().fileWasGood(mEditionUrl, entry);
							ReaderThreadPoolManager.getInstance().removeRunnable(this);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}							
				});
			}
			else
			{						
				RequestQueueSingleton.getInstance().fileWasGood(mEditionUrl, entry);
			}
									
			EditionPageGroupParser parser = getPageParser(mEditionStub.mEditionGuid, mEditionStub.mIsEncrypted);			
							
			// Double pages are built only when the reader is double paged, the device is in
			// landscape and the single PDF mode is off.
			parser.isDoublePaged = (mReader.isDoublePaged() && mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !mReaderUsesSinglePdfEdition);
			parser.listener = new Listeners.EditionParserListener(){

				@Override
				public void editionParseFailed()
				{
					try
					{
						if (contentLoadedSpinner != null)
							contentLoadedSpinner.hideSpinner();
						
						ReaderManager.displayToast(mActivity,getTranslatedString(R.string.Unexpected_Error), false);
						
						if (mEditionPagesListener != null)
							mEditionPagesListener.failed();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void editionParsed(ArrayList<ArrayList<ArrayList<ReaderPage>>> pageGroups, int totalPages)
				{
					try
					{
						// A null pageGroups value keeps the previous groups, yet complete is still
						// reported.
						mTotalPages = totalPages;
						if (pageGroups != null)	
						{					
							mPageGroups = pageGroups;						
						}
						
						if (mEditionPagesListener != null)
							mEditionPagesListener.complete();
					} catch (Exception e)
					{
						e.printStackTrace();
					}					
				}				
			};			
			
			
			// Parsing runs on the reader thread pool's executor, and the results arrive through
			// the listener set above.
			parser.executeOnExecutor(ReaderThreadPoolManager.getInstance().getExecutor(),content);
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * Downloads the JSON data for all editions sections
	 * 
	 * @param listener
	 */
	public void downloadSections(Listeners.CompleteFailedListener listener)
	{
		try
		{	
			// The section URL is the resource base with the edition guid appended, so mEditionStub
			// must already be set by loadContent.
			mSectionsLink = mActivity.getString(R.string.urls_editioncontents) + mEditionStub.mEditionGuid;
			
			mDownloadListener = new com.sollario.downloads.interfaces.Listeners.DownloadListener(){

				@Override
				public void onSuccess(String url,boolean fromCache, Cache.Entry entry)
				{
					try
					{	
						parseSections(url, fromCache, entry, listener);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String url, DownloadErrorHolder.DownloadError error)
				{
					try
					{
						if (listener != null)
							listener.failed();								
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onAddedToDownloadQueue()
				{							
				}			
			};			
				
			// Same branching as loadContent, except that a cache miss on a slow connection or
			// offline reports failed instead of trying a download, and no spinner is shown.
			if (NetworkUtils.isConnected(mActivity))
			{					
				if (!NetworkHandler.isSlowConnection)
				{					
					if (Looper.myLooper() == Looper.getMainLooper())
					{
						ReaderThreadPoolManager.getInstance().addRunnable(new Runnable(){
							
							@Override
							public void run() 
							{
								try
								{									
									RequestQueueSingleton.getInstance().download(mSectionsLink, mDownloadListener);									
									ReaderThreadPoolManager.getInstance().removeRunnable(this);
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}							
						});
					}
					else
					{						
						RequestQueueSingleton.getInstance().download(mSectionsLink, mDownloadListener);						
					}					
				}
				else{
					final Cache.Entry entry = RequestQueueSingleton.getInstance().getPermCacheEntry(mSectionsLink);				
					if (entry != null)
					{
						parseSections(mSectionsLink, true, entry, listener);
					}
					else
					{
						if (listener != null)
							listener.failed();								
					}
				}				
			}
			else
			{	
				final Cache.Entry entry = RequestQueueSingleton.getInstance().getPermCacheEntry(mSectionsLink);
								
				if (entry != null)
				{
					parseSections(mSectionsLink, true, entry, listener);
				}
				else
				{
					if (listener != null)
						listener.failed();								
				}				
			}
		} catch (Exception e)
		{
			// Unlike loadContent, an exception here also reports failed to the listener.
			e.printStackTrace();
			
			if (listener != null)
				listener.failed();	
		}	
	}
	
	
	/**
	 * Handles the parsing of edition sections JSON data
	 * 
	 * @param fromCache
	 * @param entry
	 * @param listener
	 */
	protected void parseSections(String url, boolean fromCache, final Cache.Entry entry, Listeners.CompleteFailedListener listener)
	{		
		try
		{			
			// Expects a body such as {"contents":[{"page":3,"name":"Sport"}]}. Entries with no
			// page or an empty name are skipped. Empty content or a missing array still reports
			// complete and leaves mPageSections unchanged, while invalid JSON throws and no
			// callback fires.
			final String content = new String(entry.data, HttpHeaderParser.parseCharset(entry.responseHeaders));
			
			if (!TextUtils.isEmpty(content))
			{			
				JSONObject obj = new JSONObject(content);
				
				// Only network responses are marked good, using the app cache directory. Cached
				// entries are already stored.
				if (!fromCache)
				{				
					RequestQueueSingleton.getInstance().fileWasGood(url, new File(mActivity.getCacheDir().getAbsolutePath()+"/"), entry);
				}
							
				JSONArray contents = obj.optJSONArray("contents");
				if (contents != null)
				{
					int length = contents.length();
					
					if (length > 0)
					{
						mPageSections = new ArrayList<InfinityReaderSection>();
						for(int i = 0; i < length; i++){
							JSONObject objs = contents.optJSONObject(i);
																
							if (objs != null){
								int page = objs.optInt("page", -1);
								String name = objs.optString("name","");
								
								if (page != -1 && !name.equals(""))
								{
									InfinityReaderSection pageSection = new InfinityReaderSection();
									pageSection.sectionName = name;
									pageSection.pageNumber = page;
									
									mPageSections.add(pageSection);
								}
							}
						}				
						
						mPageSections.trimToSize();
					}
				}
			}
			
			if (listener != null)
				listener.complete();
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * Opens the page number input dialog for page id and selection
	 * 
	 */
	public void openPageNumberSpinner()
	{
		try
		{
			// Inflated with no parent because the dialog supplies the window. The dialog is shown
			// before its views are wired.
			View someView = LayoutInflater.from(mActivity).inflate(R.layout.view_reader_pagenumber, null);
	
			AlertDialog alertDialog = new AlertDialog.Builder(mActivity).setView(someView).show();			
							
			Spinner spinner = (Spinner)someView.findViewById(R.id.spinnerView);
			Button setButton = (Button)someView.findViewById(R.id.spinnerButton);
				
			if (spinner != null)
			{
				mSpinner = spinner;
			}	
			
			// Runs on every layout pass. updateSpinnerContent rebuilds only when the stored
			// orientation differs, so the first layout and orientation changes refill it and other
			// passes do nothing.
			someView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			    @Override
			    public void onGlobalLayout() {
			    	updateSpinnerContent(mSpinner);
			    }
			});			    
			
			setButton.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					try
					{		
						// Only String selections jump; the dialog closes in any case.
						Object selected = mSpinner.getSelectedItem();
						
						if (selected instanceof String)
						{
							handleSpinnerClick((String)selected);
						}	

						alertDialog.dismiss();						
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});	
			
			applyStyle(setButton);			
		} catch (Exception e)
		{
			e.printStackTrace();
		}			
	}
	
	
	/**
	 * Method to be overridden and applied with your style overrides
	 * 
	 * @param setButton
	 */
	protected void applyStyle(TextView setButton){}
	
	
	/**
	 * Deal with spinner item being clicked
	 * 
	 * @param chosenValue
	 */
	protected void handleSpinnerClick(String chosenValue)
	{
		try
		{
			// Jumps to the first page of a spread entry, e.g. "4&5" goes to page 4. A non-numeric
			// value throws and is caught, so no jump happens.
			String pageIdPart = chosenValue.split(PAGE_SEPARATOR)[0].trim();						
			jumpToPage(Integer.parseInt(pageIdPart));					
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/** 
	 * Updates an attached spinner with the page numbers when first shown or after an orientation change
	 * 
	 * @param spinner
	 */
	protected void updateSpinnerContent(Spinner spinner)
	{
		if (spinner == null)
		{
			return;
		}
		
		try
		{
			// The spinner's tag caches the orientation it was last filled for; null means it has
			// never been filled.
			Object tag = spinner.getTag();
			int current = mActivity.getResources().getConfiguration().orientation;
	
			if (tag == null || ( (tag instanceof Integer) && ((Integer)tag).intValue() != current) ){
				spinner.setTag(current);
				
				ArrayList<String> pages = new ArrayList<String>();
	
				int pageCount = mReader.getPageCount();
				
				String previousPageNumber = null;
				// Drops only consecutive repeats, since one spread spans several indices. Example:
				// indices giving "1", "2&3", "2&3", "4" produce "1", "2&3", "4". The first page is
				// always kept because the null previous value never matches.
				for (int i = 0; i < pageCount; i++){					
					String readerPageNumber = mReader.getPageNumber(i);
										
					if (!TextUtils.isEmpty(readerPageNumber) && !readerPageNumber.equalsIgnoreCase(previousPageNumber)){
						pages.add(readerPageNumber);
					}
					
					previousPageNumber = readerPageNumber;
				}			
	
				pages.trimToSize();
				
				loadSpinnerAdapter(spinner, pages);
			}				
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
		
	
	/**
	 * Load the adapter into the spinner selector
	 * 
	 * @param spinner
	 * @param pages
	 */
	protected void loadSpinnerAdapter(final Spinner spinner, final ArrayList<String> pages)
	{
		try
		{
			// Both overrides inflate the same row layout, run the applyTypeface hook and show the
			// page string at that position.
			spinner.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.view_pagenumber, pages) {
	
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = null;
					try
					{
						v = mActivity.getLayoutInflater().inflate(R.layout.view_pagenumber, parent, false);
						TextView tv = (TextView) v.findViewById(R.id.text1);										
	
						applyTypeface(tv);
						
						tv.setText((CharSequence) pages.get(position));
						
					} catch (Exception e)
					{		
						e.printStackTrace();
					}
					return v;
				}
	
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View v = null;
					try
					{
						v = mActivity.getLayoutInflater().inflate(R.layout.view_pagenumber, parent, false);
						TextView tv = (TextView) v.findViewById(R.id.text1);										
						
						applyTypeface(tv);
						
						tv.setText((CharSequence) pages.get(position));
						
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					return v;
				}
			});
			
			// The selection uses the entry matching the reader's current page number.
			int selected = pages.indexOf(mReader.getPageNumber());
			if (selected >= 0)
				spinner.setSelection(selected);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Subclass hook for styling spinner rows; the default changes nothing.
	 */
	protected void applyTypeface(TextView tv){ } //Do nothing

	
	/**
	 * Jumps reader to specified page
	 * 
	 * @param pageNumber
	 */
	protected void jumpToPage(final int pageNumber)
	{
		try
		{
			// Needs loaded page groups; when mPageGroups is null the exception is caught and no
			// jump happens.
			if (mPageGroups.size() > 0)
			{
				mReader.jumpToPage(mEditionStub.mEditionGuid, pageNumber,0);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}	
	}
	
	
	/**
	 * Method to check if an edition is being downloaded and register that instance to this edition being opened
	 * 
	 * @param useProgressive
	 */
	public void checkIsDownloading(boolean useProgressive){
		try
		{
			if (mEditionStub != null)
			{
				// When this edition's zip is already downloading, a ZipDownloadStub for the open
				// edition is attached as a listener. Otherwise progressive download starts only if
				// both the argument and useProgressiveDownload are true.
				String zipUrl = ReaderManager.getEditionZipUrl(mEditionStub.mEditionGuid, mEditionStub.mPubGuid);
							
				if (ReaderManager.mDownloadManager.isDownloading(zipUrl))
				{				
					ZipDownloadStub stub = new ZipDownloadStub();					
					stub.mEditionStub = mEditionStub;
					ReaderManager.mDownloadManager.addDownloadListener(zipUrl, stub);
				}
				else if (useProgressive && useProgressiveDownload)
				{
					downloadProgressively();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Start downloading edition in parallel to view to aid later offline availability
	 * 
	 */
	public void downloadProgressively()
	{
		try
		{
			if (mEditionStub != null)
			{
				// Starts only with a connection, no zip download running or finished, no
				// progressive downloader already present, and at least one page group loaded.
				if (NetworkUtils.isConnected(mActivity) && !ReaderManager.isDownloadingEdition(mEditionStub.mEditionGuid,mEditionStub.mPubGuid) && !ReaderManager.isDownloadedEdition(mEditionStub.mEditionGuid) && mProgressiveDownloader == null && mPageGroups.size() > 0)
				{									
					//Fetch the thumbnail for page 1 first
					ReaderManager.downloadPageThumbnail(1,mEditionStub.mPubGuid, mEditionStub.mEditionGuid);
										
					mProgressiveDownloader = new ProgressiveDownloader();	
					mProgressiveDownloader.editionGuid = mEditionStub.mEditionGuid;
					mProgressiveDownloader.mApplication = mActivity.getApplication();
					mProgressiveDownloader.pageGroups = mPageGroups;
					mProgressiveDownloader.publicationGuid = mEditionStub.mPubGuid;
					// Must match the cachePath folder that loadArticlePopover passes to the
					// popover.
					mProgressiveDownloader.folderPath = mActivity.getFilesDir() + "/pdfs/" + mEditionStub.mPubGuid + "/" + mEditionStub.mEditionGuid + "/";

					mProgressiveDownloader.mListener = mInternalProgressiveListener;
					mProgressiveDownloader.downloadPages();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 * Default returns the key unchanged, e.g. "Cancel" is shown as "Cancel"; override to look up
	 * translations by key.
	 */
	protected String getTranslatedString(String key){return key;}
}
