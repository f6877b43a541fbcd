package com.sollario.infinitypro.component.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.feed.Downloader_LastUpdated;
import com.sollario.infinitypro.component.feed.Downloader_Sections;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.SectionPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the sections feed. Downloads go to mSectionsListener, which keeps the sections, applies the
 * user's saved order and choice and tells every listener in mSectionsListeners. The last-updated
 * check goes to mLastUpdatedListener: changed sections are downloaded, unchanged ones reported as
 * no update. An update found by the background refresh reaches mSectionsListener.updateAvailable
 * and is passed on to mSectionsListeners.
 */
public class SectionsHandler {

	protected static final String PREFS_SECTIONS = "sectionsPrefs";

	protected InfinityProApplication mApplication;

	/** Every section of the feed, and those the user keeps active, in the user's order. */
	public ArrayList<Section> mSections = new ArrayList<Section>();
	public ArrayList<Section> mAvailableSections = new ArrayList<Section>();
	/** The sections of the last update that came in while the app ran. */
	public ArrayList<Section> mUpdatedContent = new ArrayList<Section>();
	public SparseArray<SectionPage> mSectionPages = new SparseArray<SectionPage>();
	public HashMap<String, Integer> mSectionColours = new HashMap<String, Integer>();

	/** Listeners may remove themselves while being told. */
	public List<Listeners.Listener_Sections> mSectionsListeners = new CopyOnWriteArrayList<Listeners.Listener_Sections>();

	public Listeners.Listener_Sections mSectionsListener;
	public Listeners.Listener_LastUpdated mLastUpdatedListener;

	public Downloader_Sections mSectionsDownloader;
	public Downloader_LastUpdated mLastUpdatedDownloader;

	protected String mUserId;

	public SectionsHandler(InfinityProApplication application) {
		mApplication = application;

		mSectionsListener = new Listeners.Listener_Sections() {
			@Override
			public void downloadComplete(ArrayList<Section> sections, boolean autoUpdate) {
				try {
					boolean isUpdate = mSections != null && mSections.size() > 0;
					mSections = sections;
					applySavedState();
					mUpdatedContent = isUpdate ? new ArrayList<Section>(sections) : new ArrayList<Section>();
					notifySectionsChanged(isUpdate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void downloadFailed() {
				for (Listeners.Listener_Sections listener : mSectionsListeners) {
					listener.downloadFailed();
				}
			}

			@Override
			public void noUpdate() {
				for (Listeners.Listener_Sections listener : mSectionsListeners) {
					listener.noUpdate();
				}
			}

			@Override
			public void updateAvailable() {
				for (Listeners.Listener_Sections listener : mSectionsListeners) {
					listener.updateAvailable();
				}
			}
		};

		mLastUpdatedListener = new Listeners.Listener_LastUpdated() {
			@Override
			public void updateRequired() {
				downloadSections(false, mUserId);
			}

			@Override
			public void noUpdate() {
				mSectionsListener.noUpdate();
			}

			@Override
			public void downloadFailed() {
				mSectionsListener.downloadFailed();
			}
		};
	}

	/**
	 * @param checkLastUpdated true asks the last-updated feed first; false downloads the sections
	 */
	public void downloadSections(boolean checkLastUpdated, String userId) {
		try {
			mUserId = userId;
			String appId = mApplication.getString(R.string.config_applicationId);
			if (checkLastUpdated) {
				if (mLastUpdatedDownloader == null) {
					mLastUpdatedDownloader = new Downloader_LastUpdated();
				}
				mLastUpdatedDownloader.mAppPlatId = appId;
				mLastUpdatedDownloader.download(mApplication, mLastUpdatedListener);
			} else {
				if (mSectionsDownloader == null) {
					mSectionsDownloader = new Downloader_Sections();
				}
				mSectionsDownloader.mAppPlatId = appId;
				mSectionsDownloader.mUserId = userId;
				if (InfinityProApplication.mImageHandler != null && InfinityProApplication.mImageHandler.mPlaceHolderPath != null) {
					mSectionsDownloader.mPlaceholder = "file://" + InfinityProApplication.mImageHandler.mPlaceHolderPath;
				}
				mSectionsDownloader.download(mApplication, mSectionsListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Rebuilds the available sections, colours and pages, saves the state and tells the listeners. */
	public void notifySectionsChanged(boolean isUpdate) {
		try {
			mSectionColours.clear();
			mAvailableSections = new ArrayList<Section>();
			mSectionPages.clear();
			for (Section section : mSections) {
				mSectionColours.put(section.name, section.sectionColour);
				if (section.isActive) {
					SectionPage page = new SectionPage();
					page.name = section.name;
					page.articles = section.Articles != null ? section.Articles : new ArrayList<Article>();
					mSectionPages.put(mAvailableSections.size(), page);
					mAvailableSections.add(section);
				}
			}
			saveSectionsIndex();
			saveSectionsActive();
			for (Listeners.Listener_Sections listener : mSectionsListeners) {
				listener.downloadComplete(mAvailableSections, isUpdate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The section's colour, 0 when there is no such section or it has none. */
	public int getSectionColour(String sectionName) {
		if (sectionName != null && mSections != null) {
			for (Section section : mSections) {
				if (sectionName.equals(section.name)) {
					return section.sectionColour == -2 ? 0 : section.sectionColour;
				}
			}
		}
		return 0;
	}

	/** The user's choice of sections, kept by section id. */
	protected void saveSectionsActive() {
		SharedPreferences.Editor editor = mApplication.getSharedPreferences(PREFS_SECTIONS, Context.MODE_PRIVATE).edit();
		for (Section section : mSections) {
			editor.putBoolean("active_" + section.sectionId, section.isActive);
		}
		editor.apply();
	}

	/** The user's order of sections, kept by section id. */
	protected void saveSectionsIndex() {
		SharedPreferences.Editor editor = mApplication.getSharedPreferences(PREFS_SECTIONS, Context.MODE_PRIVATE).edit();
		for (Section section : mSections) {
			editor.putInt("index_" + section.sectionId, section.index);
		}
		editor.apply();
	}

	/** Sections the user switched off stay off; the saved order wins over the feed's. */
	protected void applySavedState() {
		SharedPreferences prefs = mApplication.getSharedPreferences(PREFS_SECTIONS, Context.MODE_PRIVATE);
		for (Section section : mSections) {
			section.isActive = prefs.getBoolean("active_" + section.sectionId, section.isActive);
			section.index = prefs.getInt("index_" + section.sectionId, section.index);
		}
		Collections.sort(mSections, new Comparator<Section>() {
			@Override
			public int compare(Section a, Section b) {
				return a.index - b.index;
			}
		});
	}
}
