package com.sollario.readersdkv3.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpRetrieverV2;
import com.sollario.readersdkv3.R;
import com.sollario.readersdkv3.components.V3_Listeners;
import com.sollario.readersdkv3.download.PS_DownloadManager;
import com.sollario.readersdkv3.xml.PS_XmlParser;
import com.sollario.readersdkv3.xml.appsettings.PS_PublicationSettings;
import com.sollario.readersdkv3.xml.atex.PS_AtexHandler;
import com.sollario.readersdkv3.xml.editions.PS_Edition;
import com.sollario.readersdkv3.xml.editions.PS_Publication;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.NetworkUtils;

import java.io.File;
import java.util.ArrayList;

public class V3_Application extends Application
{
	protected static V3_Application application;
	
	/** Returns the instance of the V3 Application singleton */
	public static V3_Application getInstance()
	{
		return application;
	}
	
	// Debug flag
	public static final boolean isDebug = false;
	
	// Constants for storeId and OS
	public static final String GOOGLE = "google";
	public static final String AMAZON = "amazon";	
	public String mOperatingSystem; 
	public String mCustomEditionsUrl;
	
	// Holds the default preferences/settings, if there is any
	protected PS_AppSettingsManager appSettingsManager;	
	// Holds Editions download manager
	protected PS_DownloadManager downloadManager;	
	
	/** Contains the editions information */
	public ArrayList<PS_Publication> publications = new ArrayList<PS_Publication>();
	
	/** Publication App Settings **/
	public Boolean usesPayments = false;
	public boolean isDynamic;
	public boolean detectSupplements;
	public boolean useAmericanTimeFormat = false;
	
	/** Indicates the current selected publication, default to -1 for none selected */
	public int selectedPublication = -1;
	
	/* Tablet flags */
	public boolean isTab = false; // General tablet check (large and mid)
	public boolean isMidTab = false; // Mid size tablet check
	public boolean isXLargeTab = false; // Large size tablet check
	public boolean isKindle = false;  // Kindle device check (Google Bundle or Amazon Bundle?)
	
	/** Indicates the app is running */
	public boolean isReaderRunning = false;
	
	/** Used to discover if watermark is needed */
	public boolean mUseWatermark = false;
	
	/** Intercepts article WebView Scrolling */
	public boolean mStopArticleScroll = false;
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		application = this;
		
		//Load framework defaults
		isDynamic = getResources().getBoolean(R.bool.v3_is_dynamic);
		detectSupplements = getResources().getBoolean(R.bool.v3_detect_supplements);
		
		//Setup Tablet flags, used as conditions to adjust layouts for tablet use
		isTab = DeviceUtils.isTablet(this);
		isXLargeTab = DeviceUtils.isXLargeTablet(this);
		isMidTab = (isTab && !isXLargeTab)?true:false;
		isKindle =  (DeviceUtils.isGoogle()?false:true);
		
		//Detect which Type of Publication Use Google/Amazon Bundle
		mOperatingSystem = getResources().getString(R.string.ps_operating_system);		
	}
	
	/**Default function to initialize download manager, override to return new concrete class related to your Framework.*/
	protected PS_DownloadManager initializeDownloadManager()
	{
		return new PS_DownloadManager(this, new PS_NotificationHelper(this));
	}
	
	/** Call to get a reference to the Framework Download Manager */
	public PS_DownloadManager getDownloadManager() 
	{
		if(downloadManager == null)
		{
			downloadManager = initializeDownloadManager();
		}
		return downloadManager;
	}
	
	/** Get a reference to the application settings */
	public PS_AppSettingsManager getAppSettingsManager()
	{
		if(appSettingsManager == null)
		{
			appSettingsManager = new PS_AppSettingsManager(this);
		}
		return appSettingsManager;
	}
	
	/** Returns Editions from selected Publication */
	public ArrayList<PS_Edition> getEditions()
	{
		if(publications != null && publications.size() > 0)
		{
			if(selectedPublication > -1)
			{
				return publications.get(selectedPublication).editions;
			}
			else
			{
				return publications.get(0).editions;
			}
		}
		return null;
	}
	
	public PS_Edition getEdition(String id)
	{
		if(publications != null && publications.size() > 0)
		{
			ArrayList<PS_Edition> editions = null;
			if(selectedPublication > -1)
			{
				editions = publications.get(selectedPublication).editions;
			}
			else
			{
				editions = publications.get(0).editions;
			}
			
			for(PS_Edition ed : editions)
			{
				if(ed.editionguid.equals(id))
				{return ed;}
			}
		}
		return null;
	}
	
	public PS_Edition getLatestEdition()
	{
		if(publications.size() > 0)
		{
			return publications.get(0).editions.get(0);
		}
		else
		{
			return null;
		}
	}
	
	/** Re-downloads Editions, disregarding local cache */
	 public void redownloadEditions() 
	 {
		 final PS_PublicationSettings pub = getAppSettingsManager().getAppSettings().publications.get(0); 
		 String url = getString(R.string.v3_urls_editions) +pub.GUID;

		 new PS_HttpRetrieverV2(this, url, new PS_HttpRetrieverV2.HttpRetrieverListenerV2() {
			 
			@Override
			public void finished(String result) 
			{
				PS_XmlParser parser = new PS_XmlParser();
				 
				PS_Publication pubResult = parser.parsePublicationListResponse(result, pub.GUID, detectSupplements);
				publications.clear();				
				//add single publication to list of publication objects				
				publications.add(pubResult);
			}
			
			@Override
			public void failed(DownloaderException exception) {}

			@Override
			public void cancelled() {}
			 
		 }).execute();
	 }
	 
	 /**
	  * Gets basic details used in feedback form submission
	  */
	  public String getFeedbackEmailBody()
	  {
	    String result = "";
	     
	    try
	    { 
	      result += "Android App_ID: " + getPackageName() + "<br/>";
	      result += "UDID: " + DeviceUtils.getUdid(this) + "<br/>";
	      result += "Device Model: " + android.os.Build.MODEL + "<br/>";
	      result += "OS Version: " + android.os.Build.VERSION.RELEASE + "<br/>";
	      result += "App Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "<br/>";
	      result += "Framework Version: " + getString(R.string.v3_framework_version) + "<br/>";
	      result = Html.fromHtml(result).toString();
	    } 			
	    catch (PackageManager.NameNotFoundException e) 
	    {
	      e.printStackTrace();
	      result = "";
	    } 
	     
	    return result;
	  }
	   
	/** Method returns the full URL for editions PDF file */
	public String getFullPDFLocation(String editionGUID)
	{
		return PS_URLs.EDITION_URL + editionGUID + "/edition.pdf";
	}
	
	/** Method returns the basic PSP PDF page URL */
	public String getPDFUrl(String editionGUID, int currentIndex)
	{
		return "http://psp3.publisher-one.example/get_pdf_page.aspx?eid=" + editionGUID + "&pnum=" + currentIndex;
	}
	
	/**
	 * public  String getFilePath
	 * Base path to find file locations, override to have publication-specific folder structures
	 * Returns file path for pdf page/file.
	 * @param editionGUID
	 * @param currentIndex
	 * @return
	 */
	public String getFilePath(String editionGUID, int currentIndex)
	{	
		return getFilesDir() + "/pdf//" + editionGUID + "//" + currentIndex + ".pdf";
	}
	
	/**
	 * Returns the Full Path to Downloaded File
	 * @param editionGUID
	 * @return
	 */
	public String getFullEditionPath(String editionGUID)
	{	
		return getFilesDir() + "/pdf//" + editionGUID + "//full.pdf";
	}
	
	/**
	 * Generates properly formatted path for individual article-based PDF, creating its folder
	 * @param context
	 * @param editionGUID
	 * @param currentIndex
	 * @return path for PDF page/file
	 */
	public String getPagePath(Context context, String editionGUID, int currentIndex)
	{
		String sd_path = context.getFilesDir() + "/pdf/" + editionGUID + "/";
		File sdPath = new File(sd_path);
		sdPath.mkdirs();
		return sd_path + currentIndex + ".pdf";
	}
	
	/** Check for network connectivity accessibility */
	public boolean isNetworkAvailable() 
	{
		return NetworkUtils.isConnected(this);
	}
	
	/*
	 * Below commands can be inherited/overriden to manage desired access methods. 
	 */
	
	/**Method is used to request access to specified edition. By default access is always granted.
	 * @param oContext
	 * @param editionGUID
	 * @param editionTitle
	 * @param runForeground
	 * @param oGetAccessListener
	 */
	public void requestDownloadPermission(final Context oContext, final String editionGUID, final String editionTitle, final boolean runForeground, final V3_Listeners.GetAccessListener oGetAccessListener)
	{
		oGetAccessListener.onAccessGranted();
	}
	
	/**Method is called when user requests open of an edition without permission, override for custom handling responsive to publication payment requirement*/
	public void accessDenied(Context oContext, String editionGUID, String editionTitle, String editionVerificationCode)
	{}
	
	/**Calls object returned by Atex object was served/detected within webview/atex viewer
	 * @param oAtexObject
	 */
	public void doAtexAction(Context oContext, PS_AtexHandler.AtexObject oAtexObject)
	{}
	
	public void atexObjectServed(Context oContext, PS_AtexHandler.AtexObject oAtexObject)
	{}
	
	/**Calls Article Link/Url was served/detected within webview
	 * @param urlString
	 * @param goToPageNumber
	 */
	public void doLinkAction(Context oContext, String urlString, PS_Edition currentEdition, int goToPageNumber)
	{}
	
	/*
	 * Below commands can be inherited to manage tracking. 
	 */
	
	public void trackEdition(String eGUID, String edTitle)
	{}
	
	public void trackPage(String eGUID, String pSection, Boolean now, String edTitle)
	{}
	
	//Search Tracking
	public void trackSearch(String searchTerm)
	{}
	
	// SHARING TRACKING...
	
	public void trackFacebookShare(String eGUID, String edTitle, int pNumber)
	{}
	
	public void trackTwitterShare(String eGUID, String edTitle, int pNumber)
	{}
	
	public void trackEmailShare(String eGUID, String edTitle, int pNumber)
	{}
	
	public void trackDownload(String eGUID, String edTitle)
	{}
}
