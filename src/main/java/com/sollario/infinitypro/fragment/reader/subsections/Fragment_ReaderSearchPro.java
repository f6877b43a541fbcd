/*
 * Runs reader searches in either the open edition or the whole publication, restyles the scope
 * toggle, and builds a results adapter with the app's colours and font. doSearch reads the scope
 * from the checked radio button id, builds the URL and shows flipper child 0. It then queues the
 * download on the shared request queue. The listener parses the JSON reply and shows child 1 for
 * no results or child 2 for results, creating the adapter on the first results and refreshing it
 * after that. A search started on the main thread is wrapped in a runnable for the reader thread
 * pool, and onDestroy cancels that runnable.
 */
package com.sollario.infinitypro.fragment.reader.subsections;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.downloads.components.DownloadErrorHolder;
import com.sollario.downloads.interfaces.Listeners;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.reader.Adapter_V3SearchPro;
import com.sollario.readersdk.components.statics.ReaderThreadPoolManager;
import com.sollario.readersdk.fragments.subsections.search.Fragment_ReaderV3Search;
import com.sollario.readersdkv3.activities.sections.reader.search.V3_SearchAdapter;
import com.sollario.readersdkv3.json.PS_JSONParser;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResults;

public class Fragment_ReaderSearchPro extends Fragment_ReaderV3Search {
	protected TextView mNoResults;
	public Typeface mTypeface;
	protected InfinityProApplication proApplication;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		try {
			// The later use in onActivityCreated checks mNoResults for null, so a layout without
			// this id only skips that styling.
			mNoResults = view.findViewById(R.id.noresults);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try {
			proApplication = (InfinityProApplication) InfinityProApplication.getInstance();
			// Archive editions hide the whole scope toggle; otherwise both buttons get translated
			// labels, the typeface if set, and tab colours.
			if (proApplication.mIsArchiveEdition) {
				RadioGroup rg = getView().findViewById(R.id.search_rg);
				if (rg != null) rg.setVisibility(View.GONE);
			} else {
				RadioButton  rb1 = getView().findViewById(R.id.edition_rb);
				if (mEdition == null)  {
					rb1.setText(proApplication.getTranslatedString(getResources().getString(R.string.reader_search_edition)));
				} else {
					rb1.setText(proApplication.getTranslatedString(getResources().getString(R.string.reader_search_edition)));
				}
				RadioButton rb2 = getView().findViewById(R.id.archive_rb);
				if (rb2 != null) rb2.setText(proApplication.getTranslatedString(getResources().getString(R.string.reader_search_publication)));

				if (mTypeface != null) {
					rb1.setTypeface(mTypeface);
					rb2.setTypeface(mTypeface);
				}
				// Each tab gets the header background and foreground colours, each paired with a
				// darker variant, passed as dark then normal.
				int colour1 = proApplication.mStyleHandler.getHeaderBackgroundColour();
				int darkcolour1 = proApplication.mStyleHandler.getDarkerColour(colour1);
				int colour2 = proApplication.mStyleHandler.getHeaderForegroundColour();
				int darkcolour2 = proApplication.mStyleHandler.getDarkerColour(colour2);
				proApplication.mStyleHandler.applyTabColour(rb1, darkcolour1, colour1, darkcolour2, colour2);
				proApplication.mStyleHandler.applyTabColour(rb2, darkcolour1, colour1, darkcolour2, colour2);
			}
			if (mNoResults != null) {
				mNoResults.setTextColor(proApplication.mStyleHandler.getTintColour());
				mNoResults.setTypeface(mTypeface);
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	@Override
	protected V3_SearchAdapter getAdapter(PS_SearchResults searchResults) {
		try {
			// The adapter is built and configured only once; later searches reach it through
			// updateData in onSuccess. The casts hold because getSearchAdapter is declared to
			// return Adapter_V3SearchPro.
			if (adapter == null) {
				adapter = getSearchAdapter(searchResults);
				((Adapter_V3SearchPro)adapter).application = proApplication;
				((Adapter_V3SearchPro)adapter).normalCol = proApplication.mStyleHandler.getAppFontColour();
				((Adapter_V3SearchPro) adapter).mTypeface = mTypeface;
			}
			// The update listener is told about the current results on every call, not only when
			// the adapter is first made.
			if (adapter != null) {
				if (mSearchUpdateListener != null) {
					mSearchUpdateListener.searchResultsChanged(adapter.getResults(), pubSearch);
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
		
		return adapter;
	}
	
	protected Adapter_V3SearchPro getSearchAdapter(PS_SearchResults searchResults) {
		return new Adapter_V3SearchPro(parseResults(searchResults.results), getActivity());
	}
	
	private Runnable mSearchRunner;
	
	@Override
	protected void doSearch(int resId) {
		try {
			// Reset per search so that only the first failure of this search changes the view.
			alreadyErrored = false;
			
			pubSearch = false;
			
			// resId 0 keeps edition scope. Any other id switches to publication scope only when it
			// is the archive button, so edition_rb also keeps edition scope.
			switch (resId) {
			case 0:
				
				break;
			default:
				if (resId == R.id.archive_rb) {
					pubSearch = true;
				} 
			}
			
			final String url = buildSearchUrl(query, editionGuid, pubSearch);
			
			// An empty query does nothing at all. A non-empty query that yields no URL goes
			// straight to the empty-results child.
			if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(url)) {
				setViewflipperChild(0);

				Listeners.DownloadListener listener = new Listeners.DownloadListener() {
					@Override
					public void onSuccess(String url, boolean fromCache, final Cache.Entry networkResponse) {
						try {

							// Replies can arrive after the fragment is detached, so they are
							// ignored then.
							if (isAdded() && getActivity() != null && networkResponse != null) {
								// The body is decoded with the charset named in the response
								// headers.
								String response = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.responseHeaders));
								if (!TextUtils.isEmpty(response)) {
									PS_JSONParser jParser = new PS_JSONParser();
									final PS_SearchResults results = jParser.parseSearchResultsResponse(response);

									// A reply reporting zero results shows the empty child and, if
									// a tracking handler exists, logs a no-content event.
									if (results.count == 0) {
										setViewflipperChild(1);
										if (proApplication.mTrackingHandler != null) proApplication.mTrackingHandler.trackNoContent(getActivity(), "ReaderSearch", mEdition, "");
									} else {
										setViewflipperChild(2);

										// The first results create the adapter and attach it
										// through the list view's message queue; later results
										// only replace the data of the existing adapter.
										if (adapter == null) {
											getAdapter(results);
											getListView().post(new Runnable() {
												public void run() {
													try {
														getListView().setAdapter(adapter);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});
										} else {
											getListView().post(new Runnable() {
												public void run() {
													try {
														adapter.updateData(parseResults(results.results));
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});
										}
									}
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String url, DownloadErrorHolder.DownloadError error) {
						try {
							// alreadyErrored makes only the first failure act. An UNKNOWN error
							// leaves the flipper where it is.
							if (isAdded() && !alreadyErrored) {
								alreadyErrored = true;
								if (error != DownloadErrorHolder.DownloadError.UNKNOWN) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												setViewflipperChild(1);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onAddedToDownloadQueue() {

					}

				};

				// On the main thread the download is handed to the reader thread pool, and the
				// runnable removes itself from the pool once the download is queued. Off the main
				// thread it is queued directly.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					mSearchRunner = new Runnable() {
						@Override
						public void run() {
							try {
								RequestQueueSingleton.getInstance().download(url, true, listener);
								ReaderThreadPoolManager.getInstance().removeRunnable(this);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					ReaderThreadPoolManager.getInstance().addRunnable(mSearchRunner);
				} else {
					RequestQueueSingleton.getInstance().download(url, true, listener);
				}
			} else if (!TextUtils.isEmpty(query)) { //String Contains something, but invalid
				setViewflipperChild(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		try {
			// Only the runnable from the most recent main-thread search is kept, so only that one
			// is cancelled.
			if (mSearchRunner != null) ReaderThreadPoolManager.getInstance().cancelTask(mSearchRunner);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
}
