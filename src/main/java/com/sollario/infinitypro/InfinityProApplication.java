/*
 * Builds the app-wide parts once in onCreate, in a fixed order where later steps may read what
 * earlier ones set, then waits for the first screen's init to start the background refresh and
 * report the configuration. Screens reach the parts through the public fields and call the region
 * methods for sharing, downloads, payments and grid sizes. Most methods catch and print every
 * exception, so a failing step leaves its fields at null or their defaults instead of stopping the
 * app. Subclasses supply payments, subscriptions, translations, configuration feeds and screens by
 * overriding the hooks, which here return null, "" or do nothing.
 */
package com.sollario.infinitypro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.sollario.readersdk.components.ReaderConsts;
import com.sollario.httputils.DownloaderException;
import com.sollario.images.ImageHandler;
import com.sollario.infinitypro.activity.Activity_ReaderSavedEditionsPro;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.helper.BackgroundRefreshHandler;
import com.sollario.infinitypro.component.helper.BookmarkHandler;
import com.sollario.infinitypro.component.helper.SectionsHandler;
import com.sollario.infinitypro.component.helper.StyleHandler;
import com.sollario.infinitypro.component.helper.TrackingHandler;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.EditionSection;
import com.sollario.infinitypro.object.PushSuiteConfig;
import com.sollario.infinitypro.object.config.AppConfig;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.readersdk.components.Listeners.EditionDownloadListener;
import com.sollario.readersdk.components.Listeners.EditionsDownloadListener;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.core.V3_Application;
import com.sollario.subscriptionsdk.PS_SubscriptionManager;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_PaymentResponse;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_Services;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;
import com.sollario.subscriptionservice.subscription.component.helper.SubscriptionsHelper;
import com.sollario.utilities.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base application of the layer the app extends. It creates the app-wide parts (image handler,
 * reader manager, style and sections handlers, payments and subscriptions helpers, tracking,
 * bookmarks, background refresh) and holds the calls the screens make on the application.
 * Subclasses replace the parts through the create and load hooks.
 */
public class InfinityProApplication extends V3_Application {

	/**
	 * Static, so it is shared by every caller; it is assigned in onCreate from
	 * ImageHandler.getInstance() and initialised there with this application.
	 */
	public static ImageHandler mImageHandler;

	/** Returns the application singleton as the base layer's type. */
	public static InfinityProApplication getInstance() {
		// Casts the inherited application singleton; a ClassCastException follows if the running
		// application is not this class or a subclass.
		return (InfinityProApplication) application;
	}

	//Config, null until a configuration is loaded
	public AppConfig mAppConfig;

	//Handlers and helpers
	public StyleHandler mStyleHandler;
	/**
	 * Created by createSectionsHandler; downloadSections does nothing while it is null.
	 */
	public SectionsHandler mSectionsHandler;
	public TrackingHandler mTrackingHandler;
	public BookmarkHandler mBookmarkHandler;
	public BackgroundRefreshHandler mBackgroundRefreshHandler;
	public PaymentsHelper mPaymentsHelper;
	public SubscriptionsHelper mSubscriptionsHelper;
	public Listener_Services mSubscriptionsListener;
	public PushSuiteConfig mPushSuiteConfig;
	/**
	 * Set only by initializePayments; getSubscriptionManager returns null until then.
	 */
	protected PS_SubscriptionManager mSubscriptionManager;
	/**
	 * The listener passed to init; downloadConfig reports to it, so init stores it before calling
	 * downloadConfig.
	 */
	protected Listeners.Listener_ConfigChanges mConfigChangesListener;

	/** Told when an edition finished downloading. */
	public Collection<Listeners.Listener_EditionChanged> mEditionDownloadListener;

	//Flags
	public boolean isPhone = true;
	public boolean isAdsEnabled = false;
	public boolean isAppRunning = false;
	public boolean enableOmnitureTracking = false;
	public boolean mUsesOmniture = false;
	public boolean mUsesGAnalytics = false;
	public boolean mUsesPuzzles = false;
	public boolean mIsArchiveEdition = false;
	public boolean mIsContentEdition = false;
	/**
	 * Set true when an edition download finishes and when checkSavedEditionsPresent stores a saved
	 * edition again.
	 */
	public boolean mDownloadedEditionsModified = false;

	//Strings
	public String mRefreshTime;
	public String mArticleSection;
	public String mLunaLastEdGuid;
	public String mLunaLastPubGuid;

	/**
	 * Written by the listener from getCoreEditonsDownloadListener with the size of
	 * ReaderManager.mEditionStubs.
	 */
	public int mPublicationsCount = 0;

	@Override
	public void onCreate() {
		// The parent's setup runs before anything here reads the device or resources.
		super.onCreate();
		// One try wraps every step, so an exception skips all later steps and leaves their fields
		// null; for example, a failing createStyleHandler leaves mSectionsHandler, the helpers,
		// tracking, bookmarks and refresh unset.
		try {
			isPhone = DeviceUtils.isPhone(this);

			//Image loading and the reader's static state are needed by every screen
			mImageHandler = ImageHandler.getInstance();
			mImageHandler.init(this);
			ReaderManager.init(this);

			// Runs before any download can finish, because the download callback iterates
			// mEditionDownloadListener.
			createArrays();
			updateBuildFlags();
			loadUserPreferences();

			createStyleHandler();
			createSectionsHandler();

			// mSubscriptionsListener is assigned before loadSubscriptionsHelper runs, so an
			// override of that hook can read it.
			mPaymentsHelper = loadPaymentsHelper();
			mSubscriptionsListener = getSubscriptionsListener();
			mSubscriptionsHelper = loadSubscriptionsHelper();

			loadTrackingHandler();

			mBookmarkHandler = new BookmarkHandler(this);
			// Built here, on the main thread, because its reply handler needs a Looper.
			mBackgroundRefreshHandler = new BackgroundRefreshHandler(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by the first screen. Keeps the config listener, marks the app as running, starts
	 * the background refresh unless the user switched it off ("updateEnabled"), and loads the
	 * configuration.
	 */
	public void init(Activity activity, Listeners.Listener_ConfigChanges listener) {
		try {
			mConfigChangesListener = listener;
			isAppRunning = true;

			// "updateEnabled" defaults to true, so the refresh starts unless the preference was
			// stored as false.
			SharedPreferences prefs = getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
			if (mBackgroundRefreshHandler != null && prefs.getBoolean("updateEnabled", true)) {
				// The refresh is restarted before the service is started; both are skipped when
				// onCreate failed before building the handler.
				mBackgroundRefreshHandler.restartBackgroundRefresh();
				mBackgroundRefreshHandler.startBackgroundRefreshService();
			}

			// Runs last, after the listener is stored, because the base downloadConfig calls that
			// listener at once.
			downloadConfig(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Makes sure the shared request queue exists before any feed is fetched. */
	public void setupRequestQueue() {
		try {
			// Passes the app's cache directory path, which the queue receives on its first
			// initialisation.
			com.sollario.downloads.RequestQueueSingleton.getInstance().initaliseMeOnce(this, getCacheDir().getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//region hooks

	protected void createArrays() {
		mEditionDownloadListener = new ConcurrentLinkedQueue<Listeners.Listener_EditionChanged>();
	}

	protected void updateBuildFlags() {
		// A single try: if the first flag is missing, mUsesOmniture and mRefreshTime are not read
		// and keep their previous values.
		try {
			mUsesPuzzles = getResources().getBoolean(R.bool.buildFlag_usesPuzzles);
			mUsesOmniture = getResources().getBoolean(R.bool.buildFlag_usesOmniture);
			mRefreshTime = getString(R.string.config_refreshTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void loadUserPreferences() {
		try {
			SharedPreferences prefs = getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
			// The field's current value is the default, so a missing key leaves the inherited
			// setting as it was.
			useAmericanTimeFormat = prefs.getBoolean("useAmericanTimeFormat", useAmericanTimeFormat);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void createStyleHandler() {
		mStyleHandler = new StyleHandler(this);
	}

	protected void createSectionsHandler() {
		mSectionsHandler = new SectionsHandler(this);
	}

	protected PaymentsHelper loadPaymentsHelper() {
		// Null unless overridden; the base layer has no payments helper.
		return null;
	}

	protected SubscriptionsHelper loadSubscriptionsHelper() {
		return null;
	}

	protected Listener_Services getSubscriptionsListener() {
		return null;
	}

	protected void loadTrackingHandler() {
		try {
			mTrackingHandler = new TrackingHandler(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected String getPublicKey() {
		// The empty key goes to PS_SubscriptionManager in initializePayments unless a subclass
		// returns its own.
		return "";
	}

	/**
	 * The base layer has no configuration feed of its own: it reports the configuration as loaded
	 * to the listener given to init.
	 */
	public void downloadConfig(Activity activity) {
		try {
			if (mConfigChangesListener != null) {
				// Called on the caller's thread; Activity_Basic's listener posts the work to the
				// main thread itself.
				mConfigChangesListener.configChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//endregion

	//region translations

	/** Without a translations feed the text is returned as it is. */
	public String getTranslatedString(String key) {
		return key;
	}

	public String getTranslatedString(int resId) {
		// Resolves the resource first, so an override of the String form also translates resource
		// ids.
		return getTranslatedString(getString(resId));
	}

	//endregion

	//region sections and articles

	/**
	 * @param checkLastUpdated true checks the last-updated feed first and downloads the sections
	 *                         only when they changed; false downloads them at once
	 */
	public void downloadSections(boolean checkLastUpdated) {
		try {
			if (mSectionsHandler != null) {
				// Sends getUserId_2(), which is "" in the base layer.
				mSectionsHandler.downloadSections(checkLastUpdated, getUserId_2());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getUserId_2() {
		return "";
	}

	public void loadArticle(Activity activity, Article article) {
	}

	public void loadSavedArticle(Activity activity, Article article) {
	}

	public void loadWebLink(Activity activity, String url, Parcelable cachingObject) {
	}

	public String getArticleCss() {
		try {
			// Reads the whole asset in 4096-byte chunks and decodes it as UTF-8; a missing asset
			// or any read error gives "".
			InputStream in = getAssets().open("article.css");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public void doShare(Article article, Activity activity) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, article.Headline);
			// The text is the headline, a newline, then the share link or nothing; a headline
			// "Budget" with no link shares "Budget\n".
			intent.putExtra(Intent.EXTRA_TEXT, article.Headline + "\n" + (article.shareLink != null ? article.shareLink : ""));
			activity.startActivity(Intent.createChooser(intent, getTranslatedString(R.string.reader_shareTo)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//endregion

	//region screens

	public void showSettings(Activity activity) {
	}

	public void showSubscriptions(Activity activity) {
	}

	public void showDownloads(Activity activity) {
		try {
			Intent intent = new Intent(activity, Activity_ReaderSavedEditionsPro.class);
			intent.putExtra("fromMenu", true);
			// The result comes back to the calling activity's onActivityResult under SAVED_RESULT;
			// "fromMenu" marks the screen as opened from the menu.
			activity.startActivityForResult(intent, ReaderConsts.ReaderRelated.SAVED_RESULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//endregion

	//region publications and editions

	/**
	 * The first publication of the content config, else the one named by R.string.publicationGuid,
	 * else null.
	 */
	public AppConfig_Publication getDefaultInfinityPublication() {
		try {
			// Every link of the config chain is checked, so a missing config, content or empty
			// list falls through to the resource.
			if (mAppConfig != null && mAppConfig.mContent != null && mAppConfig.mContent.mPublications != null
					&& mAppConfig.mContent.mPublications.size() > 0) {
				return mAppConfig.mContent.mPublications.get(0);
			}
			String guid = getString(R.string.publicationGuid);
			if (!TextUtils.isEmpty(guid)) {
				// The fallback is a new object on every call, named after the app label; it is not
				// stored in mAppConfig.
				AppConfig_Publication publication = new AppConfig_Publication();
				publication.mPublicationGuid = guid;
				publication.mPublicationName = getName();
				return publication;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getPublicationGuid() {
		AppConfig_Publication publication = getDefaultInfinityPublication();
		return publication != null ? publication.mPublicationGuid : null;
	}

	public String getEditionZipUrl() {
		return getString(R.string.urls_editionZip);
	}

	/** The advert of the config's advert set for the given slot: Banner, MPU or Interstitial. */
	public AppConfig_Advert getAdvertObject(String key, String adId) {
		try {
			if (mAppConfig != null && mAppConfig.mAdverts != null) {
				// Matching ignores case; "Banner" and "Leaderboard" both give the leaderboard
				// advert, and any other key, including null, gives null.
				if ("Interstitial".equalsIgnoreCase(key)) {
					return mAppConfig.mAdverts.mInterstitial;
				} else if ("MPU".equalsIgnoreCase(key)) {
					return mAppConfig.mAdverts.mMpu;
				} else if ("Banner".equalsIgnoreCase(key) || "Leaderboard".equalsIgnoreCase(key)) {
					return mAppConfig.mAdverts.mLeaderboard;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Grants access at once when the config sells nothing; otherwise only when a purchase allows
	 * the edition.
	 */
	public void checkPaymentsMethod(Activity activity, EditionStub edition, int position, Listener_PaymentResponse response) {
		try {
			// Access is sold only when the payment config has subscriptions or single payments.
			boolean sellsAccess = mAppConfig != null && mAppConfig.mPaymentConfig != null
					&& (mAppConfig.mPaymentConfig.hasAppSubscriptions || mAppConfig.mPaymentConfig.hasAppSinglePayments);
			if (response != null) {
				// Short-circuit: the edition is read only when access is sold. With the base
				// isAccessAllowed returning false, a config that sells access always gets
				// onFailure unless a subclass overrides it.
				if (!sellsAccess || isAccessAllowed(edition.mEditionGuid, edition.mPubGuid)) {
					response.onSuccess(edition, position, null);
				} else {
					response.onFailure();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** No purchase is known to the base layer. */
	public boolean isAccessAllowed(String productSku, String puid) {
		return false;
	}

	/** Downloads a whole edition and tells mEditionDownloadListener when it is in. */
	public void downloadEdition(final Activity activity, final EditionStub edition, final EditionDownloadListener extraListener, boolean fromInfinityReaderButton, boolean fromReaderAutoDownloader) {
		try {
			// A downloaded edition is checked before one in progress; either case shows a toast
			// and starts nothing, and download-start tracking is only sent for new downloads.
			if (ReaderManager.isDownloadedEdition(edition.mEditionGuid)) {
				Toast.makeText(activity, getTranslatedString(R.string.error_alreadyDownloadedEdition), Toast.LENGTH_SHORT).show();
				return;
			}
			if (ReaderManager.isDownloadingEdition(edition.mEditionGuid, edition.mPubGuid)) {
				Toast.makeText(activity, getTranslatedString(R.string.error_alreadyDownloadingEdition), Toast.LENGTH_SHORT).show();
				return;
			}
			if (mTrackingHandler != null) {
				mTrackingHandler.trackEditionDownloadStart(activity, edition, fromInfinityReaderButton, fromReaderAutoDownloader);
			}
			ReaderManager.downloadEdition(edition, new EditionDownloadListener() {
				@Override
				public void updateEditionProgress(Integer current) {
					if (extraListener != null) extraListener.updateEditionProgress(current);
				}

				@Override
				public void editionDownloadFinished() {
					// The app's own work is in its own try, so extraListener still hears of the
					// finish when tracking or a listener throws.
					try {
						mDownloadedEditionsModified = true;
						if (mTrackingHandler != null) {
							mTrackingHandler.trackEditionDownloaded(activity, edition);
						}
						// mEditionDownloadListener is a ConcurrentLinkedQueue from createArrays,
						// so listeners may be added or removed while it is being iterated.
						for (Listeners.Listener_EditionChanged listener : mEditionDownloadListener) {
							listener.editionChanged(edition);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (extraListener != null) extraListener.editionDownloadFinished();
				}

				@Override
				public void editionDownloadFailed(DownloaderException ex) {
					// Failure, progress and queueing are only forwarded; the application's state
					// is not changed.
					if (extraListener != null) extraListener.editionDownloadFailed(ex);
				}

				@Override
				public void editionInQueue() {
					if (extraListener != null) extraListener.editionInQueue();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Saved editions of the list are stored again with the feed's current details. */
	public void checkSavedEditionsPresent(Activity activity, ArrayList<EditionStub> editions, String pubGuid) {
		try {
			ArrayList<EditionStub> saved = ReaderManager.getSavedEditions();
			if (saved == null || editions == null) {
				return;
			}
			for (EditionStub stub : editions) {
				for (EditionStub savedStub : saved) {
					// Guids match ignoring case, and TextUtils.equals treats two null names as
					// equal; a saved "Monday" whose feed name is now "Monday Late" is stored again
					// with the feed's stub.
					if (savedStub.mEditionGuid != null && savedStub.mEditionGuid.equalsIgnoreCase(stub.mEditionGuid)
							&& !TextUtils.equals(savedStub.mName, stub.mName)) {
						ReaderManager.saveEdition(stub);
						mDownloadedEditionsModified = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Saved pages of the listed editions take the feed's current edition names. */
	public void checkSavedEditionPagesPresent(ArrayList<EditionStub> editions, String pubGuid) {
		try {
			ArrayList<SavedReaderPage> pages = ReaderManager.getSavedPages();
			if (pages == null || editions == null) {
				return;
			}
			for (SavedReaderPage page : pages) {
				for (EditionStub stub : editions) {
					if (stub.mEditionGuid != null && stub.mEditionGuid.equalsIgnoreCase(page.editionGuid)) {
						// Changes the page objects from getSavedPages in place; this method makes
						// no save call.
						page.editionName = stub.mName;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The edition's sections (name and page) from R.string.urls_editioncontents + eGuid, fetched
	 * off the main thread and answered on it.
	 */
	public void downloadEditionSections(final Listeners.Listener_EditionSections listener, final String eGuid, String pubGuid) {
		// Made with the main Looper, so the method may be called from any thread and the listener
		// still runs on the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<EditionSection> sections = null;
				HttpURLConnection connection = null;
				try {
					// The url is the resource string with eGuid appended; connect and read each
					// time out after 15 seconds.
					connection = (HttpURLConnection) new URL(getString(R.string.urls_editioncontents) + eGuid).openConnection();
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					// Any status but 200 leaves sections null, which the listener hears as
					// downloadFailed.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = connection.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						int read;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
						}
						in.close();
						JSONArray contents = new JSONObject(out.toString("UTF-8")).optJSONArray("contents");
						// A 200 answer without a "contents" array still yields an empty list,
						// reported as downloadComplete.
						sections = new ArrayList<EditionSection>();
						if (contents != null) {
							for (int i = 0; i < contents.length(); i++) {
								JSONObject obj = contents.optJSONObject(i);
								// An entry is kept only with a page other than -1 and a non-empty
								// name: {"name":"Sport","page":12} is kept, while
								// {"name":"","page":3} and {"name":"News"} are dropped.
								if (obj != null && obj.optInt("page", -1) != -1 && !TextUtils.isEmpty(obj.optString("name", ""))) {
									EditionSection section = new EditionSection();
									section.mName = obj.optString("name");
									section.mPageNumber = obj.optInt("page");
									sections.add(section);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on success and on error, so the connection is released before the
					// result is posted.
					if (connection != null) connection.disconnect();
				}
				final ArrayList<EditionSection> result = sections;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							if (result != null) {
								listener.downloadComplete(result, false);
							} else {
								listener.downloadFailed();
							}
						}
					}
				});
			}
		}).start();
	}

	/** Keeps the editions feed's answer and counts the publications that have editions. */
	public EditionsDownloadListener getCoreEditonsDownloadListener() {
		return new EditionsDownloadListener() {
			@Override
			public void editionsDownloaded(ArrayList<EditionStub> editions) {
				try {
					// Counts ReaderManager.mEditionStubs, not the editions passed in; null counts
					// as 0.
					mPublicationsCount = ReaderManager.mEditionStubs != null ? ReaderManager.mEditionStubs.size() : 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void editionsFailed() {
			}
		};
	}

	public int getSpanCount(int orientation) {
		// Portrait gives 2 columns on a phone and 3 otherwise; landscape gives 3 and 4.
		return orientation == Configuration.ORIENTATION_PORTRAIT ? (isPhone ? 2 : 3) : (isPhone ? 3 : 4);
	}

	public int getEditionSpanCount(int orientation) {
		return getSpanCount(orientation);
	}

	public int getMultiEditionSpanCount(int orientation) {
		// Keyed on the inherited isXLargeTab instead of isPhone: portrait gives 4 or 3 columns,
		// landscape 6 or 5.
		return orientation == Configuration.ORIENTATION_PORTRAIT ? (isXLargeTab ? 4 : 3) : (isXLargeTab ? 6 : 5);
	}

	//endregion

	//region payments and push

	/** Builds the legacy subscription manager for the given activity. */
	public PS_SubscriptionManager initializePayments(Activity activity, Object listener) {
		try {
			// If the constructor throws, the previous manager, or null, is returned.
			mSubscriptionManager = new PS_SubscriptionManager(activity, getPublicKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mSubscriptionManager;
	}

	public PS_SubscriptionManager getSubscriptionManager() {
		return mSubscriptionManager;
	}

	public void setPushSuiteConfig(PushSuiteConfig config) {
		mPushSuiteConfig = config;
	}

	//endregion

	/** The application's label. */
	public String getName() {
		try {
			// The label from the manifest as text; any failure gives "".
			return getApplicationInfo().loadLabel(getPackageManager()).toString();
		} catch (Exception e) {
			return "";
		}
	}
}
