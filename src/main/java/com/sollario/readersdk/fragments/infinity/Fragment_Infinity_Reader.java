/*
 * Shows a downloaded edition as a horizontal pager of PDF page groups, with a thumbnail strip kept
 * in step. onActivityCreated reads the edition or saved page from the arguments and calls
 * loadContent, which loads the edition through mReaderHelper. verifyIsDoublePaged and
 * updateAdapter then build the groups: one page each in portrait, spreads in landscape, with
 * advert groups optionally mixed in. Each page selection updates thumbnails, stores a timestamped
 * position and, after a short settle delay, downloads the page files of the current and next five
 * groups one at a time from mWaitingPages. mReaderHelper is public and is not assigned here, so it
 * must be set before onActivityCreated runs.
 */
package com.sollario.readersdk.fragments.infinity;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.InfinityHorizontalAdapter;
import com.sollario.readersdk.adapters.InfinityThumbnailGroupAdapter;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.AdvertReaderPage;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.InfinityReaderSection;
import com.sollario.readersdk.components.objects.ReaderAdvert;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.objects.ZipDownloadStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.components.statics.ReaderThreadPoolManager;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.widgets.CustomViewPager;
import com.sollario.readersdk.widgets.ThumbnailsView;
import com.sollario.utilities.Consts;
import com.sollario.utilities.ThreadUtils;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Action;
import com.pdftron.pdf.ActionParameter;
import com.pdftron.pdf.PDFNet;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.Page;
import com.pdftron.pdf.utils.ActionUtils;
import com.pdftron.sdf.Obj;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

public class Fragment_Infinity_Reader extends Fragment_Basic {

	/**
	 * Created in setupViews and hidden there; updateAdapter gives it its adapter and groups, and
	 * updateThumbnails moves its selection.
	 */
	protected ThumbnailsView mThumbnailContainer;
	protected CustomViewPager mViewPager;

	/**
	 * URLs of page PDFs still to fetch. checkPagesAround refills it while holding its lock, and
	 * downloadWaitingPage pops the most recently added URL first.
	 */
	protected Stack<String> mWaitingPages;
	/**
	 * folderPath is set in updateAdapter to filesDir/pdfs/<pubGuid>/<editionGuid>/ and ends with a
	 * slash, so a hashed URL can be appended directly. activeDownloadUrl is the URL popped last,
	 * which checkSwipeSpeed cancels when the user has moved on.
	 */
	protected String folderPath, activeDownloadUrl;
	protected Handler swipeCheckHandler;

	/**
	 * mHorizontalPageNumber is the pager index of the selected group, advert groups included.
	 * mTotalPages stays -1 until the helper's load completes and is used to reverse page labels.
	 */
	public int mHorizontalPageNumber = 0, mTotalPages = -1;
	public boolean isDoublePaged, isReversePaged = false, useInternalMenu = false, useProgressiveDownload = false,
			mIsFromSearch = false;

	/**
	 * Pager index to select once the edition has loaded; -1 means no jump is pending.
	 */
	public int postLoadPageJump = -1;

	public EditionStub mEdition;
	public SavedReaderPage mSavedPage;

	/**
	 * Not read or written by any method in this class.
	 */
	protected int mVerticalPageNumber = 0;

	/**
	 * Set only at the end of a successful load callback; onResume checks downloads again only once
	 * this is true.
	 */
	protected boolean isEditionParsed = false;

	protected int previousPage = -1;

	public Listeners.ReaderAdvertInterface mAdvertInterface;
	public ReaderHelper mReaderHelper;

	public Listeners.EditionDownloadListener mEditionDownloadListener;
	public Listeners.ProgressiveDownloadListener mProgressiveListener;
	public Listeners.EditionLoadedListener mEditionLoadedListener;
	public Listeners.PageChangeListener mPageChangeListener;
	public ArrayList<InfinityReaderSection> mPageSections;
	/**
	 * Filled by getInterstitialAds. A null or empty array makes updateAdapter, getPageNumber and
	 * getAdvert treat the edition as having no adverts.
	 */
	public ReaderAdvert[] mAdverts;
	protected boolean mHideToolbars = false;

	/**
	 * Set when the configuration changes; updateThumbnails clears it again on the next page
	 * update.
	 */
	protected boolean doNotTrack = false;

	public InfinityHorizontalAdapter pageAdapter;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created on the calling thread, which is the main thread during onCreate, so delayed
		// swipe checks run on the UI thread.
		try {
			swipeCheckHandler = new Handler();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			if (useInternalMenu) {
				setHasOptionsMenu(true);
			}

			// Read here so toggleUi can later hide the action bar in landscape on phones.
			mHideToolbars = container.getContext().getResources().getBoolean(R.bool.buildFlag_reader_hideToolBarInLandscape);

			// The base class inflates the layout returned by getLayout; setupViews then looks up
			// the pager and thumbnails inside it.
			View v = super.onCreateView(inflater, container, savedInstanceState);

			setupViews(v);

			return v;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Setup all of our view
	 * @param view
	 */
	protected void setupViews(View view) {
		// Each view is bound only if its id resolves to the expected widget type, so a layout
		// lacking one leaves that field null.
		try {
			mWaitingPages = new Stack<>();

			View pagerView = view.findViewById(R.id.readerFragment_pager);

			if (pagerView instanceof CustomViewPager) {
				mViewPager = (CustomViewPager) pagerView;
				mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						try {
							// Stored before the calls below because updateThumbnails saves this
							// value and checkSwipeSpeed's delayed check compares against it.
							mHorizontalPageNumber = position;

							updateThumbnails(position);
							checkSelectedZoomState(position);

							if (!doNotTrack)
								trackPageChange(position);

							checkSwipeSpeed(position);

						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
			}

			View thumbView = view.findViewById(R.id.readerFragment_thumbnailsContainer);

			if (thumbView instanceof ThumbnailsView) {
				mThumbnailContainer = (ThumbnailsView) thumbView;
				// A thumbnail tap first lets a subclass react through clickedThumbnail, then moves
				// the pager to the tapped group.
				thumbClickListener = new Listeners.ThumbClickListener() {
					@Override
					public void pageClicked(int horizontalNo, int verticalNo) {
						try {
							clickedThumbnail(horizontalNo, verticalNo);
							jumpToPage(horizontalNo, verticalNo);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};

				mThumbnailContainer.thumbClickListener = thumbClickListener;
				mThumbnailContainer.setVisibility(View.GONE);
			}

			// Initial guess from orientation; verifyIsDoublePaged and setDoublePaged correct it
			// once groups exist.
			isDoublePaged = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

			// Kept as a field so getPagerAdapter can pass the same listener to each adapter it
			// builds; it forwards to scaleUpdated.
			scaleChangeListener = new Listeners.ScaleChangeListener() {
				@Override
				public void scaledChanged(double scale, Boolean showAlert, boolean isFirst) {
					try {
						scaleUpdated(scale, showAlert, isFirst);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Downloads an Edition
	 */
	public void downloadEdition() {
		try {

			// The listener is the public field set by the host; the toast only tells the user that
			// the download has started.
			ReaderManager.downloadEdition(mEdition, mEditionDownloadListener);
			ReaderManager.displayToast(getActivity(),
					getTranslatedString(R.string.reader_downloadingEdition),
					false);
		}  catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected String getTranslatedString(int rsrc) {
		return getString(rsrc);
	}

	/**
	 * Called when the page is changed, after ticking away for a period of time, make sure the user has stopped on the page, if we have, make sure
	 * all other pages aside are queued
	 * @param horizontalNo
	 */
	protected void checkSwipeSpeed(final int horizontalNo) {
		try {

			// The check is skipped once the fragment is detached, because the delayed runnable
			// would touch pager state and downloads.
			if (!isAdded()
					|| getActivity() == null
					|| swipeCheckHandler == null)
				return;

			Runnable check = new Runnable() {
				@Override
				public void run() {
					try {

						// Still on the same group after the delay means the user stopped swiping,
						// so neighbours are queued; a different value means the pager has moved
						// past, so the queue and the running download are dropped.
						if (mHorizontalPageNumber == horizontalNo) {
							checkPagesAround();

						} else {
							if (!mWaitingPages.isEmpty()) {
								mWaitingPages.clear();
							}

							if (!TextUtils.isEmpty(activeDownloadUrl)) {
								ReaderManager.mDownloadManager
										.cancelDownload(activeDownloadUrl, null);
							}
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};

			// Each page selection posts its own check, so fast swiping leaves several pending;
			// only the one whose page matches the current index queues downloads, and the others
			// clear the queue.
			swipeCheckHandler.postDelayed(check, 666);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Queues the current page group and the following groups for download
	 *
	 */
	protected void checkPagesAround() {
		try {

			// File listing and hashing are moved off the UI thread: on the main looper the method
			// re-runs itself on the reader thread pool and returns.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				ReaderThreadPoolManager.getInstance().addRunnable(new Runnable() {
					@Override
					public void run() {
						try {
							checkPagesAround();
							ReaderThreadPoolManager.getInstance().removeRunnable(this);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});

				return;
			}

			// Locks the queue so two pool runs cannot rebuild it at the same time.
			synchronized (mWaitingPages) {

				ArrayList<String> existingPages = null;
				if (!mWaitingPages.isEmpty()) {
					existingPages = new ArrayList<>(mWaitingPages);
					mWaitingPages.clear();
				}

				// Collects URLs for the current group and up to five groups after it. For example
				// with 10 groups at index 7, groups 7, 8 and 9 are added; the lookup for index 10
				// returns null and adds nothing.
				ArrayList<String> groupPages = getPageUrlsForGroup(mHorizontalPageNumber);

				if (groupPages != null)
					mWaitingPages.addAll(groupPages);

				// Add the next group
				int count = mReaderHelper.mPageGroups.size();
				if (mHorizontalPageNumber < count) {
					groupPages = getPageUrlsForGroup(mHorizontalPageNumber + 1);
					if (groupPages != null)
						mWaitingPages.addAll(groupPages);
				}

				if (mHorizontalPageNumber + 1 < count) {
					groupPages = getPageUrlsForGroup(mHorizontalPageNumber + 2);
					if (groupPages != null)
						mWaitingPages.addAll(groupPages);
				}

				if (mHorizontalPageNumber + 2 < count) {
					groupPages = getPageUrlsForGroup(mHorizontalPageNumber + 3);
					if (groupPages != null)
						mWaitingPages.addAll(groupPages);
				}

				if (mHorizontalPageNumber + 3 < count) {
					groupPages = getPageUrlsForGroup(mHorizontalPageNumber + 4);
					if (groupPages != null)
						mWaitingPages.addAll(groupPages);
				}

				if (mHorizontalPageNumber + 4 < count) {
					groupPages = getPageUrlsForGroup(mHorizontalPageNumber + 5);
					if (groupPages != null)
						mWaitingPages.addAll(groupPages);
				}

				if (existingPages != null) {
					for (String existPage : existingPages) {
					}

					// Remove any entries that are still queued
					existingPages.removeAll(mWaitingPages);
				}

				// Drops URLs whose hashed file name already exists in folderPath and is not
				// mid-download, so only missing pages are fetched.
				if (!mWaitingPages.isEmpty()) {
					ArrayList<String> downloaded = new ArrayList<>();

					File pdfDir = new File(folderPath);
					String[] names = pdfDir.list(null);
					ArrayList<String> localFiles = new ArrayList<>(Arrays.asList(names));

					Enumeration<String> waiting = mWaitingPages.elements();
					while (waiting.hasMoreElements()) {
						String pg = waiting.nextElement();
						String hashed = ReaderManager.hash(pg);

						if (localFiles.contains(hashed) && !ReaderManager.mDownloadManager.isDownloading(pg)) {
							downloaded.add(pg);
						}
					}

					if (downloaded.size() > 0)
						mWaitingPages.removeAll(downloaded);

					// Starts one download; its callbacks start the next, so the queue drains
					// serially.
					if (!mWaitingPages.isEmpty())
						downloadWaitingPage();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Flattens one group into a list of its pages' PDF URLs, in list then page order. Returns null
	 * for an index past the end or when groups are missing.
	 */
	protected ArrayList<String> getPageUrlsForGroup(int number) {
		try {

			if (mReaderHelper.mPageGroups == null
					|| number >= mReaderHelper.mPageGroups.size())
				return null;

			ArrayList<ArrayList<ReaderPage>> group = mReaderHelper.mPageGroups.get(number);

			if (group != null) {
				ArrayList<String> pg = new ArrayList<>();

				Iterator<ArrayList<ReaderPage>> groupIterator = group.iterator();
				while (groupIterator.hasNext()) {
					for (ReaderPage rdPage : groupIterator.next()) {
						pg.add(rdPage.pdfUrl);
					}
				}

				pg.trimToSize();

				return pg;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Downloads the latest page on the stack
	 */
	protected void downloadWaitingPage() {
		try {

			// An empty queue ends the chain of downloads started from checkPagesAround.
			if (!mWaitingPages.isEmpty()) {
				activeDownloadUrl = mWaitingPages.pop();

				final String zipHash = ReaderManager.hash(activeDownloadUrl);
				// The local file name is the hash of the URL, the same name checkPagesAround looks
				// for when skipping pages already present.
				final String zipPath = folderPath + zipHash;

				ZipDownloadStub pageStub = new ZipDownloadStub();
				pageStub.mFileName = zipPath;
				pageStub.mZipUrl = activeDownloadUrl;

				// Download the file and move on to the next one on the stack
				ReaderManager.mDownloadManager.download(activeDownloadUrl, zipHash, ReaderManager.getName() + " " + mApplication.getString(R.string.downloadManager_downloadingPage),
						new Listeners.ManagedDownloadListener() {
							@Override
							public void downloadFailed(ZipDownloadStub stub, DownloaderException ex) {
								try {

									// A failed page does not stop the queue: the next URL is tried
									// as long as the fragment is still attached.
									if (!isAdded()
											|| getActivity() == null)
										return;

									downloadWaitingPage();

								} catch (Exception ex2) {
									ex2.printStackTrace();
								}
							}

							@Override
							public void progressUpdate(int progress, ZipDownloadStub stub) {

							}

							@Override
							public void downloadComplete(long downloadId, String fileDestination, ZipDownloadStub stub) {
								try {

									// The copy below runs on the thread that delivered this
									// callback.
									ThreadUtils.checkForUiThread();

									if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
										// Use the download path used on Amazon devices
										fileDestination = fileDestination.replace("downloads/all_downloads", "downloads/my_downloads");
									}

									boolean fileExists = false;

									// Opening the content URI read-only is used as an existence
									// test; FileNotFoundException leaves fileExists false and
									// skips the copy.
									try {
										ParcelFileDescriptor newParcelfile = mApplication.getContentResolver()
												.openFileDescriptor(Uri.parse(fileDestination), "r");
										if (newParcelfile != null) {
											newParcelfile.close();
										}

										fileExists = true;

									} catch (FileNotFoundException e) {
										Log.w("InfinityReader", "File not found: " + fileDestination);
									}

									if (fileExists) {
										File srcFile = new File(Uri.parse(fileDestination).getPath());

										if (srcFile.exists()) {
											File destFile = new File(stub.mFileName);
											// mkdirs creates the target path as a directory, along
											// with its parents; the delete below removes that
											// empty directory, leaving the parent folders for the
											// copy.
											destFile.mkdirs();

											if (destFile.exists()) {
												destFile.delete();
											}

											InputStream in = new FileInputStream(srcFile);
											try {
												OutputStream out = new FileOutputStream(destFile);
												try {
													// Transfer bytes from in to out
													byte[] buf = new byte[1024];
													int len;
													while ((len = in.read(buf)) > 0) {
														out.write(buf, 0, len);
													}
													out.flush();
												} finally {
													out.close();
												}
											} finally {
												in.close();
											}

										} else {
											if (Consts.isDebug)
												Log.w("InfinityReader", "file not found: " + fileDestination);
										}
									}

									// Whether or not the copy succeeded, the download manager is
									// told the source file can be released, and the chain moves
									// on.
									if (ReaderManager.mDownloadManager != null) {
										String zipUrl = stub.mZipUrl;
										ReaderManager.mDownloadManager.fileNoLongerNeeded(zipUrl);
									}

									if (isAdded())
										downloadWaitingPage();

								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}, pageStub);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			if (!isAdded())
				return;

			// The PDF library is initialised once per process; later fragments skip this.
			if (!PDFNet.hasBeenInitialized()) {
				// Initialize PDFNet with the license key and the resource file in the res/raw folder
				PDFNet.initialize(getActivity(), R.raw.pdfnet,
						"YOUR_PDFNET_LICENSE_KEY");
			}

			PDFNet.setViewerCache(0, false);

			// Loads the saved per-edition positions once; updateThumbnails later adds to and
			// rewrites this map.
			if (ReaderManager.mEditionPageTimeStamp == null) {
				ReaderManager.mEditionPageTimeStamp = SavedReaderContentIO.loadTimeStamps(getActivity());
			}

			Bundle args = getArguments();

			if (args != null) {
				// A saved page takes priority over a plain edition argument. Only the name and
				// guid fields are copied into a new stub.
				Serializable serialObj = args.getSerializable("savedPage");

				if (serialObj instanceof SavedReaderPage) {
					mSavedPage = (SavedReaderPage) serialObj;

					mEdition = new EditionStub();
					mEdition.mName = mSavedPage.editionName;
					mEdition.mEditionGuid = mSavedPage.editionGuid;
					mEdition.mPubGuid = mSavedPage.publicationGuid;
					mEdition.mPubName = mSavedPage.publicationName;

					// In double-page mode the jump is left unset here because loadContent later
					// finds the saved page's group index.
					if (!isDoublePaged)
						postLoadPageJump = mSavedPage.pageNumber - 1;

				} else {

					Serializable obj = args.getSerializable("edition");
					if (obj instanceof EditionStub) {
						mEdition = (EditionStub) obj;

						setHorizontalPage(false);
					}
				}
			}

			if (mEdition != null) {
				loadContent();
			} else {
				// Without an edition there is nothing to load, so only the loading spinner is
				// removed.
				if (mReaderHelper.contentLoadedSpinner != null)
					mReaderHelper.contentLoadedSpinner.hideSpinner();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * With useSavedPage, the stored pair [pager index, time] restores the position unless it is
	 * over 30 minutes old. For example index 12 saved 45 minutes ago gives -1. Otherwise the
	 * pending jump is cleared, unless the reader was opened from search, where the caller's jump
	 * is kept.
	 */
	public void setHorizontalPage(boolean useSavedPage) {
		try {

			if (useSavedPage) {
				Object[] timeStamps = ReaderManager.mEditionPageTimeStamp.get(mEdition.mEditionGuid);
				if (timeStamps != null) {
					postLoadPageJump = (Integer) timeStamps[0];

					long time = (Long) timeStamps[1];

					// Don't continue if we've been out of the edition for over 30 mins
					if (System.currentTimeMillis() - time > (30 * 60 * 1000))
						postLoadPageJump = -1;

					return;
				}
			}

			if (!mIsFromSearch) {
				postLoadPageJump = -1;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void loadContent() {
		try {

			// Cleared first so onResume does not check downloads during a reload.
			isEditionParsed = false;

			if (mEditionLoadedListener != null) {
				int index = 0;

				// This runs before the helper loads, so the index comes from whatever groups the
				// helper already holds.
				if (mSavedPage != null)
					index = findPageIndexByNumber(mSavedPage.pageNumber);

				mEditionLoadedListener.editionLoaded(mEdition, index);
			}

			mReaderHelper.loadContent(mEdition, new Listeners.CompleteFailedListener() {
				@Override
				public void complete() {
					try {
						if (!isAdded()
								|| getActivity() == null)
							return;

						// Copies results from the helper; mTotalPages is needed before any page
						// label is reversed.
						mTotalPages = mReaderHelper.mTotalPages;
						mEdition.sectionString = mReaderHelper.sectionString;

						if (mReaderHelper.mPageGroups != null && mReaderHelper.mPageGroups.size() > 0) {
							if (mSavedPage != null) {
								// The saved page is resolved only now, when groups exist, and
								// cleared so a later reload does not jump again.
								postLoadPageJump = findPageIndexByNumber(mSavedPage.pageNumber);
								mSavedPage = null;
							}

							// Builds or rebuilds the adapter before jumping, since jumpToPage acts
							// on the pager's current adapter.
							verifyIsDoublePaged();

							if (postLoadPageJump != -1) {
								jumpToPage(0, postLoadPageJump);

								// Selecting index 0 on a pager already at 0 does not change the
								// item, so no page-selected event would track it; it is tracked
								// explicitly.
								if (postLoadPageJump == 0)
									trackPageChange(0);

								postLoadPageJump = -1;
							}

						} else {
							onEditionLoadError();
						}

						isEditionParsed = true;
						mReaderHelper.checkIsDownloading(true);

						// The spinner is hidden whether section download succeeds or fails.
						mReaderHelper.downloadSections(new Listeners.CompleteFailedListener() {
							@Override
							public void complete() {
								try {

									if (mReaderHelper.contentLoadedSpinner != null)
										mReaderHelper.contentLoadedSpinner.hideSpinner();

								} catch (Exception ex2) {
									ex2.printStackTrace();
								}
							}

							@Override
							public void failed() {
								try {

									if (mReaderHelper.contentLoadedSpinner != null)
										mReaderHelper.contentLoadedSpinner.hideSpinner();

								} catch (Exception ex2) {
									ex2.printStackTrace();
								}
							}
						});

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void failed() {
					onEditionLoadError();
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the index of the first group holding a page whose pageNum text equals pageNo,
	 * scanning every list in each group. For example with groups [1],[2,3],[4,5], page 5 gives 2.
	 */
	public int findPageIndexByNumber(int pageNo) {
		try {

			int count = 0;
			String pageStr = Integer.toString(pageNo);

			for (ArrayList<ArrayList<ReaderPage>> group : mReaderHelper.mPageGroups) {
				for (ArrayList<ReaderPage> pages : group) {
					for (ReaderPage page : pages) {
						if (pageStr.equals(page.pageNum))
							return count;
					}
				}

				count++;
			}

			return count;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return -1;
	}

	/**
	 * Make sure we know if the edition is double paged or not
	 */
	protected void verifyIsDoublePaged() {
		try {

			int orientation = getResources().getConfiguration().orientation;

			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// setDoublePaged calls updateAdapter itself when it regroups, so the adapter is
				// updated directly only in the other cases.
				if (!isDoublePaged)
					setDoublePaged(true, orientation);
				else
					updateAdapter();
			} else {
				updateAdapter();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Rebuilds both adapters from mReaderHelper.mPageGroups and sets folderPath. With adverts, a
	 * new list is built with advert groups inserted; otherwise the helper's list is used directly.
	 */
	protected void updateAdapter() {
		try {

			if (!isAdded()
					|| getActivity() == null)
				return;

			getInterstitialAds();

			ArrayList<ArrayList<ArrayList<ReaderPage>>> pageGroups = null;

			if (mAdverts != null && mAdverts.length > 0) {

				if (Consts.isDebug) {
					Log.w("InfinityReader", "Adverts available: " + mAdverts.length);
				}

				// Adverts are keyed by their pageNumber so each group's running count can be
				// looked up directly.
				SparseArray<ReaderAdvert> adverts = new SparseArray<>();
				for (ReaderAdvert advert : mAdverts) {
					adverts.append(advert.pageNumber, advert);
				}

				pageGroups = new ArrayList<>();

				int count = 0;
				for (ArrayList<ArrayList<ReaderPage>> group : mReaderHelper.mPageGroups) {

					// The advert for a count is inserted after the group at that count. For
					// example, in single mode, an advert with pageNumber 2 follows the third
					// group.
					pageGroups.add(group);

					if (Consts.isDebug)
						Log.w("InfinityReader", "Index: " + count);

					ReaderAdvert advert = adverts.get(count, null);

					if (advert != null) {

						if (Consts.isDebug)
							Log.e("InfinityReader", "Adding advert at: " + count);

						ArrayList<ArrayList<ReaderPage>> advertPages = new ArrayList<>();

						ArrayList<ReaderPage> pgs = new ArrayList<>();
						AdvertReaderPage rPage = new AdvertReaderPage();
						rPage.isAdvert = true;
						rPage.readerAdvert = advert;
						pgs.add(rPage);

						advertPages.add(pgs);
						advertPages.trimToSize();

						pageGroups.add(advertPages);
					}

					// In landscape double mode the count steps by 2 per group, so advert numbers
					// match the counts 0, 2, 4 and so on.
					int countInc = 1;
					if (isDoublePaged && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
						countInc = 2;

					count += countInc;
				}

				pageGroups.trimToSize();

			} else {

				if (Consts.isDebug)
					Log.e("InfinityReader", "No adverts available");
			}

			folderPath = getActivity().getFilesDir()
					+ "/pdfs/"
					+ mEdition.mPubGuid + "/"
					+ mEdition.mEditionGuid + "/";

			if (pageGroups == null)
				pageGroups = mReaderHelper.mPageGroups;

			mThumbnailContainer.setAdapter(getThumbnailGroupAdapter());
			mThumbnailContainer.setThumbnails(folderPath, pageGroups, mEdition.mEditionGuid, isDoublePaged, isReversePaged);

			pageAdapter = getPagerAdapter();
			// The pager adapter shares the list built above; getAdvert and setDoublePaged read it
			// back through pageAdapter.
			pageAdapter.pageGroups = pageGroups;
			pageAdapter.mEdition = mEdition;
			pageAdapter.isDoublePaged = isDoublePaged;
			pageAdapter.allowDoubleTapZoom = HasDoubleTapZooming();
			pageAdapter.notifyDataSetChanged();

			if (mViewPager != null) {
				// The adapter is attached in a post to the pager, so the new groups show on a
				// later UI pass.
				mViewPager.post(new Runnable() {
					@Override
					public void run() {
						try {
							mViewPager.setAdapter(pageAdapter);

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}

			// Refreshes thumbnails and saves the position for the current index after a rebuild.
			updateThumbnails(mHorizontalPageNumber);

			setupClickHandler();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected InfinityThumbnailGroupAdapter getThumbnailGroupAdapter() {
		return new InfinityThumbnailGroupAdapter();
	}

	protected InfinityHorizontalAdapter getPagerAdapter() {
		try {

			// A new adapter is built on each updateAdapter call, using the child fragment manager
			// so its pages belong to this fragment.
			InfinityHorizontalAdapter adapter = new InfinityHorizontalAdapter(getChildFragmentManager());

			// Vertical scrolling inside a group also moves the thumbnail selection, using the
			// vertical index.
			adapter.verticalPageChangeListener = new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int i, float v, int i2) {

				}

				@Override
				public void onPageSelected(int vertPageNo) {
					try {
						if (!isAdded()
								|| getActivity() == null)
							return;

						updateThumbnails(vertPageNo);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onPageScrollStateChanged(int i) {

				}
			};

			adapter.scaleChangeListener = scaleChangeListener;

			return adapter;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Reports the displayed page label, for example "4 - 5" or "Advert", to the global tracking
	 * listener; nothing happens when no listener is set.
	 */
	protected void trackPageChange(int horizontalPageNumber) {
		try {

			if (ReaderManager.mTrackingListener == null)
				return;

			String pageNo = getPageNumber(horizontalPageNumber);

			ReaderManager.mTrackingListener.trackPageChange(getActivity(), mEdition, pageNo);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Despite the parameter name, callers pass either the pager index or a vertical index; the
	 * thumbnails use it, while the saved position always uses mHorizontalPageNumber.
	 */
	protected void updateThumbnails(int verticalNo) {
		try {

			mThumbnailContainer.updateThumbnails(verticalNo);

			// Every page change stores the pager index with the current time. The whole map is
			// written to file each time.
			Object[] timeStamps = new Object[] {
					mHorizontalPageNumber, // Page index
					System.currentTimeMillis()
			};

			ReaderManager.mEditionPageTimeStamp.put(mEdition.mEditionGuid, timeStamps);

			// Each call rewrites the whole timestamp map to file, on the calling thread.
			SavedReaderContentIO.saveToFile(getActivity(), ReaderManager.mEditionPageTimeStamp, "editionPageTimeStamp");

			if (mPageChangeListener != null)
				mPageChangeListener.pageChangedTo(verticalNo, getAdvert(verticalNo));

			previousPage = verticalNo;

			// Clears the flag set by onConfigurationChanged.
			doNotTrack = false;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Flips the thumbnail strip between visible and gone based on its current visibility.
	 */
	public void toggleThumbnails(boolean show) {
		try {

			if (mThumbnailContainer.getVisibility() == View.VISIBLE) {
				mThumbnailContainer.setVisibility(View.GONE);
			} else {
				mThumbnailContainer.setVisibility(View.VISIBLE);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Moves by a relative number of groups, for example -1 or +1, and ignores moves past either
	 * end of mReaderHelper.mPageGroups.
	 */
	public void moveDirection(int direction) {
		try {

			if (!isAdded()
					|| getActivity() == null)
				return;

			if (mReaderHelper.mPageGroups == null
					|| mHorizontalPageNumber + direction < 0
					|| mHorizontalPageNumber + direction >= mReaderHelper.mPageGroups.size())
				return;
			else
				jumpToPage(0, mHorizontalPageNumber + direction);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void moveStart() {
		try {

			jumpToPage(0, 0);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void moveEnd() {
		try {

			if (mReaderHelper.mPageGroups == null)
				return;
			else
				jumpToPage(0, mReaderHelper.mPageGroups.size() - 1);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only verticalNo, a pager index, is used. The change is posted to the pager, and
	 * mHorizontalPageNumber is updated only when that post runs.
	 */
	public void jumpToPage(final int horizontalNo, final int verticalNo) {
		try {
			Log.w("InfinityReader", "Jump requested: " + verticalNo);

			if (!isAdded()
					|| getActivity() == null)
				return;

			if (mViewPager != null) {
				mViewPager.post(new Runnable() {
					@Override
					public void run() {
						try {
							mViewPager.setCurrentItem(verticalNo);
							mHorizontalPageNumber = verticalNo;

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the label for a pager index. Advert groups return "Advert"; otherwise adverts before
	 * the index are subtracted to find the group index pageNo.
	 */
	public String getPageNumber(int verticalNo) {
		try {

			String pageNumber = null;

			if (mReaderHelper.mPageGroups != null) {

				int extraPages = 0;

				if (mAdverts != null
						&& mAdverts.length > 0) {
					ReaderAdvert adv = getAdvert(verticalNo);

					if (adv != null)
						return "Advert";

					// Counts advert groups before this index. For example at index 5 with adverts
					// at 2 and 4, pageNo is 3.
					for (int i = 0; i < verticalNo; i++) {
						if (getAdvert(i) != null)
							extraPages++;
					}
				}

				int pageNo = verticalNo - extraPages;

				if (pageNo < mReaderHelper.mPageGroups.size()) {

					ArrayList<ArrayList<ReaderPage>> pgGroup = mReaderHelper.mPageGroups.get(pageNo);

					StringBuilder sb = null;
					// In landscape double mode, group 0 is page 1 and group n is pages 2n and
					// 2n+1. For example group 2 gives "4 - 5" when it holds two lists, matching
					// the 1, 2-3, 4-5 grouping made by setDoublePaged.
					if (isDoublePaged && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

						if (pageNo != 0)
							sb = new StringBuilder(Integer.toString(pageNo * 2));
						else
							sb = new StringBuilder("1");

						if (pgGroup.size() > 1) {
							if (pageNo != 0)
								sb.append(" ").append(ReaderHelper.PAGE_SEPARATOR).append(" ").append(pageNo * 2 + 1);
							else
								sb.append(" ").append(ReaderHelper.PAGE_SEPARATOR).append(" 2");
						}
					} else {
						sb = new StringBuilder(Integer.toString(pageNo + 1));
					}

					// Reversed editions count from the end. With mTotalPages 10, "4 - 5" becomes
					// "7 - 6" and a single "4" becomes "7".
					if (isReversePaged) {
						if (isDoublePaged && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							String[] split = sb.toString().replace(" ", "").split(ReaderHelper.PAGE_SEPARATOR);

							sb = new StringBuilder();

							int count = 0;
							for (String page : split) {
								int no = Integer.parseInt(page) - 1;

								if (count == 0)
									sb = new StringBuilder(Integer.toString(mTotalPages - no));
								else
									sb.append(" ").append(ReaderHelper.PAGE_SEPARATOR).append(" ").append(mTotalPages - no);

								count++;
							}

						} else {
							int no = Integer.parseInt(sb.toString()) - 1;
							sb = new StringBuilder(Integer.toString(mTotalPages - no));
						}
					}

					pageNumber = sb.toString();

					if (Consts.isDebug) {
						Log.w("InfinityReader", "[" + verticalNo + "] : " + pageNo + " : " + sb);
					}

				} else if (pageNo == 1) {
					pageNumber = "1";
				}
			}

			return pageNumber;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Looks in the adapter's groups rather than the helper's, since only the adapter's list holds
	 * advert groups. An index past the end throws and is caught, returning null.
	 */
	protected ReaderAdvert getAdvert(int pageNumber) {
		try {

			if (mAdverts == null
					|| mAdverts.length <= 0)
				return null;

			PagerAdapter adapter = mViewPager.getAdapter();

			if (adapter instanceof InfinityHorizontalAdapter) {
				ArrayList<ArrayList<ReaderPage>> pages = ((InfinityHorizontalAdapter) adapter).pageGroups.get(pageNumber);

				if (pages != null && pages.size() > 0) {

					ArrayList<ReaderPage> pagesInner = pages.get(0);

					if (pagesInner != null && pagesInner.size() > 0) {
						ReaderPage page = pagesInner.get(0);

						if (page instanceof AdvertReaderPage) {
							return ((AdvertReaderPage) page).readerAdvert;
						}
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Indexes the helper's groups, not the pager's, so advert groups are not counted: horizontalNo
	 * picks the group, secondPage picks its first or second list, and verticalNo picks a page in
	 * that list. Any index out of range returns null.
	 */
	public ReaderPage getReaderPage(int horizontalNo, int verticalNo, boolean secondPage) {
		try {

			if (mReaderHelper.mPageGroups != null
					&& mReaderHelper.mPageGroups.size() > 0) {

				ArrayList<ArrayList<ReaderPage>> pgs = mReaderHelper.mPageGroups.get(horizontalNo);

				// secondPage selects the second list in the group, which then needs at least
				// two lists.
				if (pgs != null
						&& pgs.size() > 0
						&& pgs.size() > (secondPage ? 1 : 0)) {

					ArrayList<ReaderPage> page = pgs.get(secondPage ? 1 : 0);

					if (page != null
							&& page.size() > 0
							&& page.size() > verticalNo) {
						return page.get(verticalNo);
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Set before the base call so the page events fired while regrouping see the flag.
		doNotTrack = true;
		super.onConfigurationChanged(newConfig);

		try {

			// Stored zoom levels are discarded because page sizes change with the new layout.
			ReaderManager.mEditionZooms = new HashMap<>();

			updateDps(newConfig.orientation);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void updateDps(int orientation) {
		try {

			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setDoublePaged(true, orientation);

			} else {
				setDoublePaged(false, orientation);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Regroups the pages for single or double paging and keeps the current page selected
	 * @param isDoublePaged
	 * @param orientation
	 */
	public void setDoublePaged(boolean isDoublePaged, final int orientation) {
		try {

			if (this.isDoublePaged != isDoublePaged) {

				this.isDoublePaged = isDoublePaged;

				if (mReaderHelper.mPageGroups != null && mViewPager != null) {
					int position = mViewPager.getCurrentItem();

					ReaderPage selectedPage = null;
					if (pageAdapter != null && pageAdapter.pageGroups != null) {
						// Remembers the first page of the group now shown, so the same page can be
						// found after regrouping.
						selectedPage = pageAdapter.pageGroups.get(position).get(0).get(0);
					}

					ArrayList<ArrayList<ArrayList<ReaderPage>>> pages = new ArrayList<>();

					ArrayList<ArrayList<ReaderPage>> allPages = new ArrayList<>();
					// Flattens all groups into one list of pages, then regroups them from scratch.
					for (ArrayList<ArrayList<ReaderPage>> pageGroup : mReaderHelper.mPageGroups) {
						allPages.addAll(pageGroup);
					}

					allPages.trimToSize();

					int pageCount = allPages.size();
					ArrayList<ArrayList<ReaderPage>> currentGroup = new ArrayList<>();
					int index = 0;
					for (ArrayList<ReaderPage> readerPages : allPages) {

						currentGroup.add(readerPages);

						if (orientation == Configuration.ORIENTATION_PORTRAIT) {
							currentGroup.trimToSize();
							pages.add(currentGroup);
							currentGroup = new ArrayList<>();

							// No need to see if the group should end
							continue;

						} else {
							// In landscape double mode a group closes after each even index,
							// except the last, which always closes. With 5 pages this gives
							// [1],[2,3],[4,5]; with 4 pages it gives [1],[2,3],[4].
							if (this.isDoublePaged && index < pageCount - 1) {
								if (index % 2 == 0) {
									currentGroup.trimToSize();
									pages.add(currentGroup);
									currentGroup = new ArrayList<>();
								}
							} else {
								currentGroup.trimToSize();
								pages.add(currentGroup);
								currentGroup = new ArrayList<>();
							}
						}

						index++;
					}

					pages.trimToSize();

					mReaderHelper.mPageGroups = pages;

					// Rebuilds the adapters, adding adverts again, before searching for the
					// remembered page in them.
					updateAdapter();

					if (pageAdapter != null && pageAdapter.pageGroups != null && selectedPage != null) {
						AdvertReaderPage selectedAdvert = null;

						if (selectedPage instanceof AdvertReaderPage)
							selectedAdvert = (AdvertReaderPage) selectedPage;

						index = 0;

						// Finds the index of the group holding the remembered page, matching
						// adverts by their pageNumber and other pages by pageNum. If none matches,
						// the index ends at the group count.
						gotPage:
						for (ArrayList<ArrayList<ReaderPage>> pageList : pageAdapter.pageGroups) {
							for (ArrayList<ReaderPage> readerPages : pageList) {
								for (ReaderPage readerPage : readerPages) {

									if (selectedAdvert != null) {
										if (readerPage instanceof AdvertReaderPage
												&& ((AdvertReaderPage) readerPage).readerAdvert.pageNumber == selectedAdvert.readerAdvert.pageNumber)
											break gotPage;

									} else {
										if (readerPage.pageNum != null
												&& readerPage.pageNum.equals(selectedPage.pageNum))
											break gotPage;
									}
								}
							}

							index++;
						}

						jumpToPage(0, index);
					}
				}
			}

			// The action bar must be changed on the UI thread, so calls from other threads post to
			// the fragment's view.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				toggleUi(orientation);
			} else {
				getView().post(new Runnable() {
					@Override
					public void run() {
						try {
							toggleUi(orientation);

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void toggleUi(int orientation) {
		try {

			if (!isAdded()
					|| !ReaderManager.mIsPhone)
				return;

			// Applies only on phones; on other devices the action bar is left unchanged.
			ActionBar actionBar = getActivity().getActionBar();

			// On phones the action bar is shown in portrait or when the flag is false. It is
			// hidden only in landscape with the flag set.
			if (orientation != Configuration.ORIENTATION_LANDSCAPE || !mHideToolbars) {
				if (actionBar != null)
					actionBar.show();
			} else {
				if (actionBar != null)
					actionBar.hide();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		try {

			if (mEdition != null
					&& mEditionDownloadListener != null
					&& mReaderHelper.mPageGroups != null
					&& isEditionParsed) {
				// When returning to a parsed edition, the helper checks download state again, with
				// false where loadContent passes true.
				mReaderHelper.checkIsDownloading(false);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {

			// Stops progressive downloading and drops pending swipe checks so no callback reaches
			// a destroyed fragment.
			if (mReaderHelper.mProgressiveDownloader != null) {
				mReaderHelper.mProgressiveDownloader.cancel();
				mReaderHelper.mProgressiveDownloader = null;
			}

			if (swipeCheckHandler != null)
				swipeCheckHandler.removeCallbacksAndMessages(null);

			// Removes the link intercept installed by setupClickHandler, which is held by a shared
			// instance.
			ActionUtils.getInstance().setActionInterceptCallback(null);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		super.onDestroy();
	}

	protected void getInterstitialAds() {
		try {

			// Keeps the previous adverts when the interface returns none.
			if (mAdvertInterface != null) {
				ReaderAdvert[] adverts = mAdvertInterface.getAdverts();
				if (adverts != null && adverts.length > 0) {
					mAdverts = adverts;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Empty hook; subclasses override it to respond to page selection.
	 */
	protected void checkSelectedZoomState(int verticalNo) {

	}

	protected void clickedThumbnail(int horizontalNo, int verticalNo) {

	}

	/**
	 * The Edition has failed to load
	 */
	protected void onEditionLoadError() {

	}

	protected Listeners.ScaleChangeListener scaleChangeListener;
	protected Listeners.ThumbClickListener thumbClickListener;

	protected void scaleUpdated(double newScale, Boolean showAlert, boolean isFirstLoad) {

	}

	/**
	 * Passed to each new pager adapter; subclasses can return false to turn off double-tap zoom.
	 */
	protected boolean HasDoubleTapZooming() {
		return true;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_reader_internals;
	}


	/**
	 * Installed on each adapter rebuild when the handleUriInternally flag is set. URI link actions
	 * on the current page are sent to the helper's URI click handler together with the printed
	 * page number.
	 */
	protected void setupClickHandler() {
		try {

			if (getResources().getBoolean(R.bool.buildFlag_reader_handleUriInternally)) {
				ActionUtils.getInstance().setActionInterceptCallback(new ActionUtils.ActionInterceptCallback() {
					@Override
					public boolean onInterceptExecuteAction(ActionParameter actionParameter, PDFViewCtrl pdfViewCtrl) {

						boolean handled = false;

						if (actionParameter != null && pdfViewCtrl != null) {
							try {
								String pageNumber = getPageNumber(mHorizontalPageNumber);

								if (!TextUtils.isEmpty(pageNumber)) {
									Action uriAction = actionParameter.getAction();

									if (uriAction != null
											&& uriAction.getType() == Action.e_URI) {
										Obj actionObj = uriAction.getSDFObj().findObj("URI");
										if (actionObj != null) {
											String uri = actionObj.getAsPDFText();

											// Check if we have a single page number or a spread
											int pageNumberInt;
											// A single label such as "7" is parsed directly. For a
											// spread such as "4 - 5", the document is searched for
											// the page whose annotation has the same URI.
											if (!pageNumber.contains(ReaderHelper.PAGE_SEPARATOR)) {
												pageNumberInt = Integer.parseInt(pageNumber);
											} else {
												// Defaults to the second number of the spread when
												// no annotation matches.
												int index = 1;

												int pageCount = pdfViewCtrl.getPageCount();

												// Only the inner loop breaks, so a match on a later
												// page replaces an earlier one. For example a link
												// on the document's page 1 gives index 0, so "4 - 5"
												// yields 4.
												for (int i = 1; i < pageCount + 1; i++) {
													Page page = pdfViewCtrl.getDoc().getPage(i);

													int annotCount = page.getNumAnnots();

													for (int c = 0; c < annotCount; c++) {
														Obj annObj = page.getAnnot(c).getSDFObj().findObj("URI");
														if (annObj != null) {
															if (annObj.getAsPDFText().equalsIgnoreCase(uri)) {
																// Store the index of the page holding the link
																index = i - 1;
																break;
															}
														}
													}
												}

												pageNumberInt = Integer.parseInt(pageNumber.split(ReaderHelper.PAGE_SEPARATOR)[index].trim());
											}

											ReaderManager.mReaderHelper.getUriClickHandler()
													.handleUri(mEdition, pageNumberInt, uri, pdfViewCtrl);
											handled = true;
										}
									}
								}

							} catch (PDFNetException e) {
								e.printStackTrace();
							}
						}

						// Returns true only when a URI was passed to the click handler, so other
						// actions run as usual.
						return handled;
					}
				});
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
