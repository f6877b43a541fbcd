/*
 * Sends the app's analytics calls to each tracking back end in a list, shaping a separate payload
 * for each back end type. The constructor reads two section labels from resources and fills
 * mTrackingSystems, first with an OmniturePro tracker and then with a GAnalyticsTrackingSystem,
 * each loaded under its own guard. Each track method checks that the list is non-empty and fetches
 * optional shared keys from getDefaultGAParams. It then walks the trackers in list order, uses
 * instanceof to pick the first matching branch, and calls trackEvent or trackState with a fixed
 * name and a map. Edition reader calls build their page, edition and section keys through
 * getEditionParams, and Segment branches format edition dates through convertDateToTimestamp.
 * Every public method catches all exceptions and prints them, so a failure ends delivery to the
 * remaining trackers for that call but never reaches the caller.
 */
package com.sollario.infinitypro.component.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.sollario.firebaseanalytics.FirebaseTrackingSystem;
import com.sollario.googleanalytics.GAnalyticsTrackingSystem;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Puzzle;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.SectionPage;
import com.sollario.omniture.OmniturePro;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.InfinityReaderSection;
import com.sollario.readersdk.components.objects.Popover;
import com.sollario.tracking.component.TrackingSystem;
import com.sollario.tracking_segment.SegmentTrackingSystem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds the tracker list and one method per app action. Each method decides, per tracker type,
 * whether that tracker hears about the action at all and under which event or state name. When a
 * tracker matches more than one instanceof test, only the first matching branch runs, so the order
 * of the branches decides its payload.
 */
public class TrackingHandler {
	
	/**
	 * Supplies the string resources for the section labels and for the page word in %PAGESTRING%,
	 * owns the mUsesGAnalytics flag, and is handed to each tracker's constructor.
	 */
	protected InfinityProApplication mApplication;
	
	/**
	 * Both labels are read once in the constructor and later sent as %APP_SECTION%. mSectionReader
	 * marks screens inside the edition reader (archive, supplements, page views, edition search),
	 * while mSectionApp marks the app's own screens (sections, articles, settings, puzzles).
	 */
	public String mSectionReader;
	public String mSectionApp;
	
	/**
	 * The list order is the order in which trackers receive every call. The constructor leaves
	 * OmniturePro first and GAnalyticsTrackingSystem second, each present only if it loaded. The
	 * FirebaseTrackingSystem and SegmentTrackingSystem branches below take effect only when such
	 * trackers are added through this public field or by overriding the protected loaders. Every
	 * track method does nothing when the list is null or empty.
	 */
	public ArrayList<TrackingSystem> mTrackingSystems;

	/**
	 * The labels are read before the trackers are loaded, so they are set even if loading fails.
	 * loadDefaultTrackers is overridable and runs inside this constructor, so a subclass override
	 * runs before that subclass's own field initializers and constructor body.
	 */
	public TrackingHandler(InfinityProApplication application) {
		mApplication = application;
		//Load Section Titles
		mSectionApp = mApplication.getString(R.string.tracking_section_app);
		mSectionReader = mApplication.getString(R.string.tracking_section_reader);
		//Trackers
		mTrackingSystems = new ArrayList<TrackingSystem>();
		//Load Default Trackers
		loadDefaultTrackers();
	}
	
	/**
	 * Each loader catches its own exceptions, so a failure while loading OmniturePro does not stop
	 * Google Analytics from loading. The call order fixes OmniturePro ahead of
	 * GAnalyticsTrackingSystem in the list.
	 */
	protected void loadDefaultTrackers() {
		try {
			loadOmniture();
			loadGoogleAnalytics();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The tracker is added only after loadConfig returns normally. If construction or
	 * configuration throws, the list simply lacks an OmniturePro entry and every OmniturePro
	 * branch in this class is skipped.
	 */
	protected void loadOmniture() {
		try {
			OmniturePro omniturePro = new OmniturePro(mApplication);
			omniturePro.loadConfig();
			mTrackingSystems.add(omniturePro);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void loadGoogleAnalytics() {
		try {
			GAnalyticsTrackingSystem gaTracking = new GAnalyticsTrackingSystem(mApplication);
			gaTracking.loadConfig();
			// The flag is set only after loadConfig succeeds and just before the tracker is added.
			// After a failure the flag keeps whatever value the application already held.
			mApplication.mUsesGAnalytics = true;
			mTrackingSystems.add(gaTracking);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Unlike the track methods, this forwards to every tracker regardless of type. An exception
	 * from one tracker skips the trackers after it in the list.
	 */
	public void onConnectionChanged(boolean connected) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					trackingSystem.onConnectionChanged(connected);
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * OmniturePro gets an "openedURL" event with the edition name and URL. GA and Firebase get
	 * "URLTapped" with the URL and the reader label. editionStub is dereferenced only in the
	 * OmniturePro branch, but a null there throws before the later GA tracker in the default list
	 * order is reached.
	 */
	public void trackOpenExternalLink(Activity activity, EditionStub editionStub, String url) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("editionName", editionStub.mName);
						data.put("url", url);
						trackingSystem.trackEvent(activity, "openedURL", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GANALYTICS
						data.put("%URL%",url);
						// The reader label is what separates this tap from the same "URLTapped"
						// event sent by trackOpenUrl and trackViewExternalSubscriptions, which
						// carry mSectionApp instead.
						data.put("%APP_SECTION%",mSectionReader);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "URLTapped", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Only GA and Firebase hear about the home page, with different state names, "HomePage" and
	 * "Home". The GAnalyticsTrackingSystem test comes first, so a tracker matching both tests gets
	 * "HomePage".
	 */
	public void trackViewHomePage(Activity activity, String publicationName, String adTargetPageName) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof GAnalyticsTrackingSystem) {
						//GANALYTICS
						data.put("%PUBNAME%", publicationName);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackState(activity, "HomePage", data);
					} else if(trackingSystem instanceof FirebaseTrackingSystem) {
						//FIREBASE
						data.put("%PUBNAME%", publicationName);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackState(activity, "Home", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * For example, sectionName "Sport" gives GA and Firebase the state "SectionFront" with
	 * %SECTIONNAME% "Sport". OmniturePro gets the state "section-front" with pageName and
	 * contentTitle "Section - Sport" and channel "Sport".
	 */
	public void trackSection(Activity activity, String sectionName) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GANALYTICS + FIREBASE
						data.put("%SECTIONNAME%",sectionName);
						data.put("%APP_SECTION%",mSectionApp);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackState(activity, "SectionFront", data);
					} else if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						String pageName = "Section - " + sectionName;
						data.put("pageName", pageName);
						data.put("pageType", "Section");
						data.put("contentTitle",pageName);
						data.put("channel", sectionName);
						trackingSystem.trackState(activity, "section-front", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * GA and Firebase receive only the default keys. getDefaultGAParams returns null here, so they
	 * receive an empty map under "Interstitial".
	 */
	public void trackReaderInterstitial(Activity activity) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GANALYTICS + FIREBASE
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackState(activity, "Interstitial", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * GA and Firebase get the same "Interstitial" state as trackReaderInterstitial, with no
	 * section key, so sectionName reaches only OmniturePro as its channel.
	 */
	public void trackSectionInterstitial(Activity activity, String sectionName) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GANALYTICS + FIREBASE
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackState(activity, "Interstitial", data);
					} else if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						String pageName = "Section Interstitial";
						data.put("pageName", pageName);
						data.put("pageType", pageName);
						data.put("contentTitle",pageName);
						data.put("channel", sectionName);
						trackingSystem.trackState(activity, "interstitial", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Only OmniturePro hears about an article load. article is read only inside that branch, so a
	 * null article throws only when an OmniturePro tracker is present.
	 */
	public void trackLoadArticle(Activity activity, Article article) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("article",article.Headline);
						trackingSystem.trackEvent(activity, "articleOpened", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * The size is sent as text, so 18 becomes "18" under the key "fontSize".
	 */
	public void trackFontSizeChanged(Activity activity, int fontSize) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("fontSize",Integer.toString(fontSize));
						trackingSystem.trackEvent(activity, "fontSizeChanged", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The caller's sharedData map is reused and changed rather than copied. Every tracker that
	 * matches a branch receives that same map in list order, so keys added for one tracker are
	 * also seen by the trackers after it and by the caller once this returns.
	 */
	public void trackArticleSwipe(Activity activity, HashMap<String, Object> sharedData, Article article, String channel) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("article",article.Headline);
						trackingSystem.trackEvent(activity, "articleSwipedTo", data);
						// These puts land in the caller's map. With the default order, the GA
						// tracker that follows also receives pageType "article" and pageName set
						// to channel.
						sharedData.put("pageType", "article");
						sharedData.put("pageName", channel);
						// OmniturePro gets two calls for one swipe: an "articleSwipedTo" event
						// holding only the headline, then an "article" state carrying the whole
						// shared map.
						trackingSystem.trackState(activity, "article", sharedData);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GANALYTICS + FIREBASE
						sharedData.put("%HEADLINE%",article.Headline);
						sharedData.put("%APP_SECTION%",mSectionApp);
						if(defaultParams != null)
							sharedData.putAll(defaultParams);
						trackingSystem.trackState(activity, "Article", sharedData);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Only GA and Firebase hear about shares. The article's shareLink goes under %URL%, so a null
	 * link is sent as a null value.
	 */
	public void trackArticleShared(Activity activity, Article article) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GANALYTICS + FIREBASE
						data.put("%HEADLINE%",article.Headline);
						data.put("%URL%",article.shareLink);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "ShareArticle", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Uses the same event names as trackOpenExternalLink but carries no edition and tags GA and
	 * Firebase with mSectionApp.
	 */
	public void trackOpenUrl(Activity activity, String url) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("url", url);
						trackingSystem.trackEvent(activity, "openedURL", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GANALYTICS + FIREBASE
						data.put("%URL%",url);
						data.put("%APP_SECTION%",mSectionApp);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "URLTapped", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Unlike most GA and Firebase calls, this one merges no default keys and sets no
	 * %APP_SECTION%, so the map holds only the headline.
	 */
	public void trackSaveArticle(Activity activity, Article article) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GANALYTICS + FIREBASE
						data.put("%HEADLINE%",article.Headline);
						trackingSystem.trackEvent(activity, "ArticleSaved", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * getDefaultGAParams is called once per tracker here rather than once before the loop. An
	 * override that builds a new map each time therefore runs once for every tracker. The article
	 * is read only in the OmniturePro branch, and GA gets a state, not an event.
	 */
	public void trackDeleteBookmarkArticle(Activity activity, Article article) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					HashMap<String,Object> defaultParams = getDefaultGAParams();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("article",article.Headline);
						trackingSystem.trackEvent(activity, "deletedStory", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GANALYTICS + FIREBASE
						data.put("%APP_SECTION%", mSectionApp);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackState(activity, "ArticleDelete", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * OmniturePro gets a "saved" state whose pageName and pageType are both "saved". GA and
	 * Firebase get the "Saved" state with the app label.
	 */
	public void trackBookmarkArticle(Activity activity) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("pageName","saved");
						data.put("pageType","saved");
						trackingSystem.trackState(activity, "saved", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GANALYTICS + FIREBASE
						data.put("%APP_SECTION%",mSectionApp);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackState(activity, "Saved", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The help screen is reported as "tutorial" to OmniturePro and as "Tutorial" to GA and
	 * Firebase.
	 */
	public void trackViewHelp(Activity activity) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("pageName","tutorial");
						data.put("pageType","tutorial");
						trackingSystem.trackState(activity, "tutorial", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%APP_SECTION%",mSectionApp);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackState(activity, "Tutorial", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * For example, a puzzle titled "Crossword" gives OmniturePro pageName "puzzle - Crossword",
	 * and GA and Firebase get %PUZZLE% "Crossword". puzzle is read in both branches, so a null
	 * throws for the first matching tracker.
	 */
	public void trackViewPuzzle(Activity activity, Puzzle puzzle) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("pageName","puzzle - " + puzzle.mTitle);
						data.put("pageType","puzzle");
						trackingSystem.trackState(activity, "puzzle", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%PUZZLE%", puzzle.mTitle);
						data.put("%APP_SECTION%",mSectionApp);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackState(activity, "Puzzle", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reports the list of puzzles, with no puzzle-specific keys.
	 */
	public void trackViewPuzzles(Activity activity) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("pageName","puzzles");
						data.put("pageType","puzzles");
						trackingSystem.trackState(activity, "puzzles", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%APP_SECTION%",mSectionApp);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackState(activity, "Puzzles", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Three different payloads are sent for one edition load. The SegmentTrackingSystem test is
	 * made before the GA and Firebase test, so a tracker matching both gets the Segment payload.
	 * getDefaultGAParams is called once per tracker.
	 */
	public void trackEditionLoaded(Activity activity, EditionStub editionStub, int pageNumber) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					HashMap<String,Object> defaultParams = getDefaultGAParams();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("editionName",editionStub.mName);
						trackingSystem.trackEvent(activity, "loadDigitalEdition", data);
					} else if(trackingSystem instanceof SegmentTrackingSystem) {
						//SEGMENT
						String pagenumString = Integer.toString(pageNumber + 1);
						data.put("%EDNAME%", editionStub.mName);
						// mDate must be in dd/MM/yyyy form. If it fails to parse,
						// convertDateToTimestamp passes -1 on to the tracker's convertTimestamp,
						// and %EDDATE% is added only when that returns a non-empty string.
						String date = trackingSystem.convertTimestamp(convertDateToTimestamp(editionStub.mDate, "dd/MM/yyyy"));
						if(!TextUtils.isEmpty(date)) data.put("%EDDATE%", date);
						data.put("%PAGENUM%", pagenumString);
						data.put("%SCREEN%", "ReaderPage");
						if(defaultParams != null) data.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "OpenContent", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%PUBNAME%",editionStub.mPubName);
						data.put("%EDNAME%",editionStub.mName);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "Edition", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * OmniturePro records the start as "downloadedEdition" with the edition name under "label". GA
	 * and Firebase get "DownloadEdition" with the reader label and the publication and edition
	 * names.
	 */
	public void trackEditionDownloadStart(Activity activity, EditionStub editionStub, boolean isFullEdition, boolean isAutomatic) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("label",editionStub.mName);
						trackingSystem.trackEvent(activity, "downloadedEdition", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%APP_SECTION%",mSectionReader);
						data.put("%PUBNAME%",editionStub.mPubName);
						data.put("%EDNAME%",editionStub.mName);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "DownloadEdition", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * OmniturePro gets the getEditionParams result unchanged, which is null whenever that method
	 * fails. GA and Firebase replace a null with an empty map before merging defaults, so they
	 * still receive a "Bookmark" state.
	 */
	public void trackReaderBookmark(Activity activity, EditionStub editionStub, String pageNumberString, int position, ArrayList<InfinityReaderSection> sections) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						trackingSystem.trackState(activity, "Bookmark", getEditionParams(pageNumberString, position, "Omniture", editionStub, sections));
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						HashMap<String,Object> masterParams = getEditionParams(pageNumberString, position, "GoogleAnalytics", editionStub, sections);
						if(masterParams == null) masterParams = new HashMap<String, Object>();
						if(defaultParams != null)
							masterParams.putAll(defaultParams);
						trackingSystem.trackState(activity, "Bookmark", masterParams);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds the shared edition map: publication, edition, page string, display page string,
	 * reader label, defaults, and the edition section that contains the page when sections are
	 * given. The position and trackingType arguments do not affect the result. Any exception, such
	 * as a null editionStub or page or a page that does not start with a number, makes the whole
	 * method return null instead of a partial map.
	 */
	public HashMap<String,Object> getEditionParams(String page, int position, String trackingType, EditionStub editionStub, ArrayList<InfinityReaderSection> sections) {
		try {
			HashMap<String, Object> data = new HashMap<String, Object>();

			data.put("%PUBNAME%", editionStub.mPubName);
			data.put("%EDNAME%", editionStub.mName);
			data.put("%PAGENUM%", page);
			// Joins edition name, the translated word for page, and the page with every "-" turned
			// into "&". For edition "Morning" and page "4-5" the result is "Morning - " followed
			// by the translated word, a space and "4&5".
			data.put("%PAGESTRING%", editionStub.mName + " - " + mApplication.getTranslatedString(R.string.page) + " " + page.replace("-", "&"));
			data.put("%APP_SECTION%", mSectionReader);
			//ADD DEFAULT PARAMS
			HashMap<String,Object> defaultParams = getDefaultGAParams();
			if(defaultParams != null) {
				data.putAll(defaultParams);
			}
			//EDITION SECTIONS
			if(sections != null) {
				int sectionCount = sections.size();
				if(sectionCount > 0) {
					// Only the first part of the page string counts: it is split on the reader's
					// page separator, trimmed and parsed. For page "7" the number is 7. A first
					// part that is not an integer throws, and the catch below then returns null
					// for the whole map.
					String[] pages = page.split(ReaderHelper.PAGE_SEPARATOR);
					int pagenumber = Integer.parseInt(pages[0].trim());
					String currentSectionTitle = null;
					// Worked example with section starts 1, 5 and 12 and page 7: at i=0, 1<=7
					// holds but 7<5 fails, so the loop continues; at i=1, 5<=7<12 holds, so the
					// second section's title is chosen. Page 20 reaches i=2, which has no next
					// section, so the third title is chosen. Page 0 matches no range and also
					// falls through to the last section.
					for(int i=0; i < sectionCount; i++) {
						InfinityReaderSection currentSection = sections.get(i);
						InfinityReaderSection nextSection = null;
						if((i + 1) < sectionCount) {
							nextSection = sections.get((i + 1));
						}
						// Once the last section is reached it is chosen without checking its
						// start, so any page not inside an earlier range ends up here.
						if(nextSection == null) {
							//Last section covers all remaining pages
							currentSectionTitle = currentSection.sectionName;
							break;
						} else {
							if(currentSection.pageNumber <= pagenumber && pagenumber < nextSection.pageNumber) {
								currentSectionTitle = currentSection.sectionName;
								break;
							} else {
								continue;
							}
						}
					}
					// A null or empty title leaves the key out rather than sending an empty
					// section name.
					if(!TextUtils.isEmpty(currentSectionTitle)) {
						data.put("%EDITION_SECTION%", currentSectionTitle);
					}
				}
			}

			return data;
		} catch(Exception ex) {
			ex.printStackTrace();
			// Callers in this class either replace a null result with an empty map or skip merging
			// it. The exceptions are the OmniturePro branch of trackReaderBookmark, which sends
			// the null as it is, and trackEditionShare, which calls put on it.
			return null;
		}
	}
	
	/**
	 * One map is built before the loop, and that same instance is passed to every GA and Firebase
	 * tracker. Defaults are merged first and the edition map after it, so edition keys win.
	 */
	public void trackEditionDownloadPage(Activity activity, String page, int position, EditionStub editionStub, ArrayList<InfinityReaderSection> sections) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				//DEFAULT PARAMS
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				if(defaultParams != null) {
					data.putAll(defaultParams);
				}
				//EDITION PARAMS
				HashMap<String,Object> masterParams = getEditionParams(page, position, "GoogleAnalytics", editionStub, sections);
				if(masterParams != null) {
					data.putAll(masterParams);
				}
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						// These re-put values that getEditionParams already set. When it returned
						// null, they are the only edition keys the trackers receive.
						data.put("%EDNAME%", editionStub.mName);
						data.put("%PAGENUM%", page);
						trackingSystem.trackState(activity, "DownloadPage", data);
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Each branch calls getEditionParams on its own, so the OmniturePro and GA maps are separate
	 * objects and changes made for one are not seen by the other.
	 */
	public void trackEditionPageChange(Activity activity, EditionStub editionStub, int position, String componentName, String page, String publicationName, ArrayList<InfinityReaderSection> sections) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
			
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					if(trackingSystem instanceof OmniturePro) {
						HashMap<String,Object> data = getEditionParams(page, position, "Omniture", editionStub, sections);
						if(data == null) data = new HashMap<String, Object>();
						data.put("pageName",componentName);
						data.put("pageType","Digital Edition");
						data.put("publication",publicationName);
						// The edition name is joined to the raw page, so edition "Morning" with
						// page "3" gives "Morning - 3", without the "&" substitution used in
						// %PAGESTRING%.
						data.put("pageNumber", editionStub.mName + " - " + page);
						// A position of 0 or less stores a null value under this key, which
						// HashMap allows. Position 1 or more stores "beyond first page".
						data.put("Beyondfirstpage", position > 0 ? "beyond first page" : null);
						trackingSystem.trackState(activity, "edition-page", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						HashMap<String,Object> data = getEditionParams(page, position, "GoogleAnalytics", editionStub, sections);
						if(data == null) data = new HashMap<String, Object>();
						// getEditionParams already set this key to the same reader label, and the
						// defaults merged next can still replace it.
						data.put("%APP_SECTION%",mSectionReader);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackState(activity, "EditionPage", data);
					}
				}
			}	
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds the map the same way as trackEditionDownloadPage, without re-putting the name and
	 * page, and sends it as a "Print" state to each GA and Firebase tracker.
	 */
	public void trackEditionPrintPage(Activity activity, String page, int position, EditionStub editionStub, ArrayList<InfinityReaderSection> sections) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				//DEFAULT PARAMS
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				if(defaultParams != null) {
					data.putAll(defaultParams);
				}
				//EDITION PARAMS
				HashMap<String,Object> masterParams = getEditionParams(page, position, "GoogleAnalytics", editionStub, sections);
				if(masterParams != null) {
					data.putAll(masterParams);
				}
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						trackingSystem.trackState(activity, "Print", data);
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void trackEditionShare(Activity activity, EditionStub editionStub, String page, boolean wholeEdition) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				//DEFAULT PARAMS
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				if(defaultParams != null) {
					data.putAll(defaultParams);
				}
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						// A fresh edition map is built for each tracker, with position -1 and no
						// sections, so %EDITION_SECTION% never appears. If the result is null, the
						// put below throws and the outer catch ends the loop for every remaining
						// tracker.
						HashMap<String,Object> masterParams = getEditionParams(page, -1, "GoogleAnalytics", editionStub, null);
						masterParams.put("%EDNAME%", editionStub.mName);
						masterParams.put("%PAGENUM%", page);
						// This recomputes the same display string getEditionParams stored, for
						// example "Morning - " followed by the translated word and "4&5" for page
						// "4-5".
						masterParams.put("%PAGESTRING%", editionStub.mName + " - " + mApplication.getTranslatedString(R.string.page) + " " + page.replace("-", "&"));
						// The event name depends on wholeEdition: true gives "ShareEdition", false
						// gives "ShareEditionPage".
						String eventTitle = "ShareEditionPage";
						if(wholeEdition) {
							eventTitle = "ShareEdition";
						}
						trackingSystem.trackEvent(activity, eventTitle, masterParams);
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * editionStub may be null here: the Segment and GA branches check it before reading, and the
	 * OmniturePro branch never reads it.
	 */
	public void trackViewReaderBookmarks(Activity activity, EditionStub editionStub) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("pageName","bookmarks");
						data.put("pageType","bookmarks");
						trackingSystem.trackState(activity, "bookmarks", data);
					} else if(trackingSystem instanceof SegmentTrackingSystem) {
						data.put("%SCREEN%", "ReaderBookmarks");
						if(editionStub != null) {
							data.put("%EDNAME%", editionStub.mName);
							// %EDDATE% is added only when the tracker's convertTimestamp returns a
							// non-empty string. An unparseable date reaches it as -1.
							String date = trackingSystem.convertTimestamp(convertDateToTimestamp(editionStub.mDate, "dd/MM/yyyy"));
							if(!TextUtils.isEmpty(date)) data.put("%EDDATE%", date);
						}
						if(defaultParams != null) data.putAll(defaultParams);
						trackingSystem.trackState(activity, "OpenContent", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%APP_SECTION%", mSectionApp);
						if(editionStub != null) {
							data.put("%PUBNAME%", editionStub.mPubName);
							data.put("%EDNAME%", editionStub.mName);
						}
						if(defaultParams != null) data.putAll(defaultParams);
						trackingSystem.trackState(activity, "Bookmarks", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * OmniturePro receives exactly the same "bookmarks" state and fields as
	 * trackViewReaderBookmarks. Segment gets the screen "Downloads", and GA and Firebase get the
	 * "Downloads" state with the app label but no edition names.
	 */
	public void trackViewSavedEditions(Activity activity, EditionStub editionStub) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("pageName","bookmarks");
						data.put("pageType","bookmarks");
						trackingSystem.trackState(activity, "bookmarks", data);
					} else if(trackingSystem instanceof SegmentTrackingSystem) {
						data.put("%SCREEN%", "Downloads");
						if(editionStub != null) {
							data.put("%EDNAME%", editionStub.mName);
							String date = trackingSystem.convertTimestamp(convertDateToTimestamp(editionStub.mDate, "dd/MM/yyyy"));
							if(!TextUtils.isEmpty(date)) data.put("%EDDATE%", date);
						}
						if(defaultParams != null) data.putAll(defaultParams);
						trackingSystem.trackState(activity, "OpenContent", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GANALYTICS + FIREBASE
						data.put("%APP_SECTION%", mSectionApp);
						if(defaultParams != null) data.putAll(defaultParams);
						trackingSystem.trackState(activity, "Downloads", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Only OmniturePro hears about this, under "searchItemTapped", with the headline stored under
	 * "title".
	 */
	public void trackArticleLoadFromSearched(Activity activity, Article article) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("title",article.Headline);
						trackingSystem.trackEvent(activity, "searchItemTapped", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * The keyword is sent unchanged. An empty or null term still produces the event.
	 */
	public void trackArticleSearch(Activity activity, String searchKeyword) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("searchTerm",searchKeyword);
						trackingSystem.trackEvent(activity, "search", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%SEARCHTERM%",searchKeyword);
						data.put("%APP_SECTION%",mSectionApp);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "FeedSearch", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Reports opening the article search screen, not the search itself, which trackArticleSearch
	 * records.
	 */
	public void trackViewArticleSearch(Activity activity) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("pageName","search");
						data.put("pageType","search");
						trackingSystem.trackState(activity, "search", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%APP_SECTION%",mSectionApp);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackState(activity, "ArticleSearch", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * OmniturePro records the pull as an event whose only key and value describe it. GA and
	 * Firebase record it as a "Refresh" state.
	 */
	public void trackContentRefreshPulled(Activity activity) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNI
						data.put("pulledToRefresh", "Pulled To Refresh");
						trackingSystem.trackEvent(activity, "pulledToRefresh", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%APP_SECTION%",mSectionApp);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackState(activity, "Refresh", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * OmniturePro receives the same "pulledToRefresh" event name as a pull, told apart only by its
	 * data key. GA and Firebase get "UserTappedRestart" with the section name.
	 */
	public void trackContentRefreshTapped(Activity activity, String sectionName) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNI
						data.put("Tapped Refresh Button", "Tapped Refresh Button");
						trackingSystem.trackEvent(activity, "pulledToRefresh", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%APP_SECTION%",mSectionApp);
						data.put("%SECTIONNAME%", sectionName);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackState(activity, "UserTappedRestart", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Only GA and Firebase hear about the settings screen.
	 */
	public void trackViewSettings(Activity activity) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%APP_SECTION%",mSectionApp);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackState(activity, "Settings", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * The toggle state is appended to the name. For example, an active section "Sport" is sent as
	 * "Sport - on" and an inactive one as "Sport - off". The same text goes under
	 * sectionToggleState for OmniturePro and under %SECTIONNAME% for GA and Firebase.
	 */
	public void trackContentSectionChanged(Activity activity, Section section) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				String data = section.isActive ? "on" : "off";
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						hashMap.put("sectionToggleState", section.name + " - " + data);
						trackingSystem.trackEvent(activity, "sectionToggled", hashMap);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA  + FIREBASE
						hashMap.put("%SECTIONNAME%",section.name + " - " + data);
						hashMap.put("%APP_SECTION%",mSectionApp);
						if(defaultParams != null)
							hashMap.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "SectionToggled", hashMap);						
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * The GA and Firebase state name is "Sectionreorder", while OmniturePro uses "section-reorder"
	 * for the state and both page fields.
	 */
	public void trackViewSectionsReorder(Activity activity) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("pageName","section-reorder");
						data.put("pageType","section-reorder");
						trackingSystem.trackState(activity, "section-reorder", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%APP_SECTION%",mSectionApp);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackState(activity, "Sectionreorder", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Reports the weather screen, with no location or forecast keys.
	 */
	public void trackViewWeather(Activity activity) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("pageName","weather");
						data.put("pageType","weather");
						trackingSystem.trackState(activity, "weather", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%APP_SECTION%",mSectionApp);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackState(activity, "Weather", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Only OmniturePro hears about a section swipe, with the SectionPage name under "sectionName".
	 */
	public void trackSectionSwipe(Activity activity, SectionPage section) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("sectionName",section.name);
						trackingSystem.trackEvent(activity, "sectionSwipe", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Sends the same event names and keys as trackOpenUrl, with the external subscription URL as
	 * the address.
	 */
	public void trackViewExternalSubscriptions(Activity activity, String externalUrl) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("url", externalUrl);
						trackingSystem.trackEvent(activity, "openedURL", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%URL%",externalUrl);
						data.put("%APP_SECTION%",mSectionApp);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "URLTapped", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * OmniturePro records the login screen as a state, while GA and Firebase record it through
	 * trackEvent as "LoginPage".
	 */
	public void trackViewLogin(Activity activity) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("pageName","login");
						data.put("pageType","login");
						trackingSystem.trackState(activity, "login", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%APP_SECTION%",mSectionApp);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "LoginPage", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	public void trackNoContent(Activity activity, String screenName) {
		// Passing a null stub and an empty page means no %EDNAME%, %EDDATE% or %PAGENUM% is added,
		// because TextUtils.isEmpty treats "" as empty.
		trackNoContent(activity, screenName, null, "");
	}

	/**
	 * Only SegmentTrackingSystem trackers hear about empty screens. screenName is always sent as
	 * %SCREEN%, and the edition keys are added only when the stub and page are present.
	 */
	public void trackNoContent(Activity activity, String screenName, EditionStub editionStub, String editionPage) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();

					if(trackingSystem instanceof SegmentTrackingSystem) {
						if(editionStub != null) {
							data.put("%EDNAME%", editionStub.mName);
							String date = trackingSystem.convertTimestamp(convertDateToTimestamp(editionStub.mDate, "dd/MM/yyyy"));
							if(!TextUtils.isEmpty(date)) data.put("%EDDATE%", date);
						}

						if(!TextUtils.isEmpty(editionPage)) {
							data.put("%PAGENUM%", editionPage);
						}

						data.put("%SCREEN%", screenName);
						if(defaultParams != null) data.putAll(defaultParams);
						trackingSystem.trackState(activity, "NoContent", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * editionStub is read in both branches, so a null throws for whichever tracker matches first.
	 * OmniturePro gets the publication name under "publication", and GA and Firebase get it under
	 * %PUBNAME%.
	 */
	public void trackViewEditionArchive(Activity activity, EditionStub editionStub) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("pageName","archive");
						data.put("publication",editionStub.mPubName);
						trackingSystem.trackState(activity, "archive", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%PUBNAME%", editionStub.mPubName);
						data.put("%APP_SECTION%",mSectionReader);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackState(activity, "Archive", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Neither payload carries edition or publication keys. OmniturePro and GA differ only in the
	 * capitalisation of the state name.
	 */
	public void trackViewEditionSupplements(Activity activity, EditionStub editionStub, String publicationName) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("pageName","supplements");
						data.put("pageType","supplements");
						trackingSystem.trackState(activity, "supplements", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%APP_SECTION%",mSectionReader);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackState(activity, "Supplements", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Segment records the sections screen as an "OpenContent" state, while GA and Firebase get a
	 * "ReaderSections" event.
	 */
	public void trackViewEditionSections(Activity activity, EditionStub editionStub) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof SegmentTrackingSystem) {
						data.put("%SCREEN%", "ReaderSections");
						if(editionStub != null) {
							data.put("%EDNAME%", editionStub.mName);
							String date = trackingSystem.convertTimestamp(convertDateToTimestamp(editionStub.mDate, "dd/MM/yyyy"));
							if(!TextUtils.isEmpty(date)) data.put("%EDDATE%", date);
						}
						if(defaultParams != null) data.putAll(defaultParams);
						trackingSystem.trackState(activity, "OpenContent", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%APP_SECTION%",mSectionReader);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "ReaderSections", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Here Segment receives "OpenContent" through trackEvent, unlike trackViewEditionSections,
	 * which uses trackState for the same name.
	 */
	public void trackViewEditionSearch(Activity activity, EditionStub editionStub) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof SegmentTrackingSystem) {
						data.put("%SCREEN%", "ReaderSearch");
						if(editionStub != null) {
							data.put("%EDNAME%", editionStub.mName);
							String date = trackingSystem.convertTimestamp(convertDateToTimestamp(editionStub.mDate, "dd/MM/yyyy"));
							if(!TextUtils.isEmpty(date)) data.put("%EDDATE%", date);
						}
						if(defaultParams != null) data.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "OpenContent", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%APP_SECTION%",mSectionReader);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "ReaderSearch", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * The search term inside an edition is sent with the reader label, so it can be told apart
	 * from the feed search "FeedSearch" in trackArticleSearch.
	 */
	public void trackEditionSearch(Activity activity, String term) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				HashMap<String,Object> defaultParams = getDefaultGAParams();
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%SEARCHTERM%",term);
						data.put("%APP_SECTION%",mSectionReader);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "EditionSearch", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Uses the same OmniturePro event name as the start branch of trackEditionDownloadStart, but
	 * stores the name under "editionName" instead of "label".
	 */
	public void trackEditionDownloaded(Activity activity, EditionStub editionStub) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("editionName",editionStub.mName);
						trackingSystem.trackEvent(activity, "downloadedEdition", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The three values are joined into one string as "<pageData> -- <edition name> -- <publication
	 * name>". A null in any part appears as the text "null".
	 */
	public void trackEditionPageSwipe(Activity activity, String pageData, EditionStub editionStub) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					if(trackingSystem instanceof OmniturePro) {
						//OMNITURE
						data.put("pageData", pageData + " -- " + editionStub.mName + " -- " + editionStub.mPubName);
						trackingSystem.trackEvent(activity, "pageLoaded", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The key is the mixed-case "%itemName%", unlike the upper-case keys elsewhere. A matching
	 * default key would replace it.
	 */
	public void trackBottomTabSelected(Activity activity, String name) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					HashMap<String,Object> defaultParams = getDefaultGAParams();
					if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%itemName%", name);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "TabBarItemTapped", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * GA and Firebase get a "MenuOpened" event holding only the default keys, which is an empty
	 * map while getDefaultGAParams returns null.
	 */
	public void trackMenuOpened(Activity activity) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					HashMap<String,Object> defaultParams = getDefaultGAParams();
					if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "MenuOpened", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void trackMenuClosed(Activity activity) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					HashMap<String,Object> defaultParams = getDefaultGAParams();
					if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						if(defaultParams != null)
							data.putAll(defaultParams);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Uses the same "%itemName%" key as trackBottomTabSelected, under the event
	 * "MenuItemSelected".
	 */
	public void trackMenuItemSelected(Activity activity, String name) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					HashMap<String,Object> defaultParams = getDefaultGAParams();
					if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%itemName%", name);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "MenuItemSelected", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Both Segment and GA/Firebase receive "AppLaunched". Only Segment adds %TIME%, which its own
	 * convertTimestamp derives from the current time in milliseconds and which is kept only when
	 * non-empty.
	 */
	public void trackAppLaunch(Activity activity) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					HashMap<String,Object> defaultParams = getDefaultGAParams();
					if(trackingSystem instanceof SegmentTrackingSystem) {
						String time = trackingSystem.convertTimestamp(System.currentTimeMillis());
						if(!TextUtils.isEmpty(time)) data.put("%TIME%", time);
						if(defaultParams != null) data.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "AppLaunched", data);
					} else if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "AppLaunched", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * GA and Firebase receive only the default keys under "AppRestart".
	 */
	public void trackAppRestart(Activity activity) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					HashMap<String,Object> defaultParams = getDefaultGAParams();
					if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "AppRestart", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void trackPopupArticleOpen(Activity activity, EditionStub editionStub, Popover popover, int pageNumber) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					HashMap<String,Object> defaultParams = getDefaultGAParams();
					if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%PUBNAME%", editionStub.mPubName);
						data.put("%EDNAME%", editionStub.mName);
						// The page number is sent as given, so 4 becomes "4". This differs from
						// the Segment branch of trackEditionLoaded, which adds one.
						data.put("%PAGENUM%", "" + pageNumber);
						data.put("%HEADLINE%", popover.headline);
						if(defaultParams != null)
							data.putAll(defaultParams);
						// editionStub and popover are both read before this call, so a null in
						// either throws and no later tracker receives the event.
						trackingSystem.trackEvent(activity, "PopupArticle", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void trackPopupArticlePrint(Activity activity, EditionStub editionStub, Popover popover, int pageNumber) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					HashMap<String,Object> defaultParams = getDefaultGAParams();
					if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						data.put("%PUBNAME%", editionStub.mPubName);
						data.put("%EDNAME%", editionStub.mName);
						// Same payload as trackPopupArticleOpen; only the event name
						// "PrintPopupArticle" differs.
						data.put("%PAGENUM%", "" + pageNumber);
						data.put("%HEADLINE%", popover.headline);
						if(defaultParams != null)
							data.putAll(defaultParams);
						trackingSystem.trackEvent(activity, "PrintPopupArticle", data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void trackTextFontChanged(Activity activity, boolean fontIncreased) {
		try {
			if(mTrackingSystems != null && mTrackingSystems.size() > 0) {
				for(TrackingSystem trackingSystem : mTrackingSystems) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					HashMap<String,Object> defaultParams = getDefaultGAParams();
					if(trackingSystem instanceof GAnalyticsTrackingSystem || trackingSystem instanceof FirebaseTrackingSystem) {
						//GA + FIREBASE
						if(defaultParams != null)
							data.putAll(defaultParams);
						// The name defaults to a decrease and is switched only when fontIncreased
						// is true, so false gives "FontDecrease" and true gives "FontIncrease".
						String title = "FontDecrease";
						if(fontIncreased) {
							title = "FontIncrease";
						}
						trackingSystem.trackEvent(activity, title, data);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Parses datetime with a new SimpleDateFormat in the device's default time zone and returns
	 * epoch milliseconds. The parser is lenient by default, so an out-of-range day rolls into the
	 * next month instead of failing. Any failure, including a null datetime or a string that does
	 * not match, prints the error and returns -1.
	 */
	protected long convertDateToTimestamp(String datetime, String format) {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			Date date = dateFormat.parse(datetime);
			return date.getTime();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Returns null here, so every "defaultParams != null" merge in this class is skipped. A
	 * subclass can override it to supply shared keys. Most methods merge them after their own
	 * keys, so a default replaces any same-named key the method set.
	 */
	public HashMap<String,Object> getDefaultGAParams() {
		return null;
	}
}
