/*
 * Lists the sections of one edition and returns the chosen section to the calling activity.
 * onActivityCreated applies the typeface and tint, then reads the edition and publication GUIDs
 * from the arguments. It creates the adapter with a click listener, finds the matching EditionStub
 * in ReaderManager's cached stubs, fades in a loading overlay and asks the application to download
 * the sections. A successful download gives the list to the adapter and swaps the overlay for the
 * list; a failure swaps it for the no-sections text. A tap finishes the activity with RESULT_OK,
 * the edition GUID and the row position.
 */
package com.sollario.infinitypro.fragment.reader.subsections;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.reader.Adapter_ReaderSections;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.Fragment_Basic;
import com.sollario.infinitypro.object.EditionSection;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.utilities.Consts;

import java.util.ArrayList;

public class Fragment_ReaderSections extends Fragment_Basic {

	protected EditionStub mEdition;
	protected RecyclerView mReaderSectionRecyclerView;
	protected Adapter_ReaderSections mReaderSectionsAdapter;
	protected String mEditionGuid;
	protected String mPublicationGuid;
	protected TextView mNoSections;
	protected Typeface mTypeface;

	/**
	 * Stays true until the first onResume that finds a tracking handler, so the view event is sent
	 * at most once per fragment instance.
	 */
	protected boolean firstTime = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		try {
			mReaderSectionRecyclerView = view.findViewById(R.id.readersections_recyclerView);
			mNoSections = view.findViewById(R.id.readersections_none);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try {
			// mTypeface stays null unless the style handler has an app typeface, and each later
			// setTypeface call checks for that.
			if (application.mStyleHandler != null && application.mStyleHandler.mAppTypeface != null) mTypeface = application.mStyleHandler.mAppTypeface;

			// The layout manager is set before any adapter is attached.
			setupLayout();

			if (mNoSections != null) {
				mNoSections.setTextColor(application.mStyleHandler.getTintColour());
				if (mTypeface != null) mNoSections.setTypeface(mTypeface, Typeface.BOLD);
			}

			if (getArguments() != null) {
				if (getArguments().containsKey("eGuid")) mEditionGuid = getArguments().getString("eGuid");
				if (getArguments().containsKey("PUBLICATIONGUID")) mPublicationGuid = getArguments().getString("PUBLICATIONGUID");

				// Both GUIDs are required. Without them no adapter is attached, no download starts
				// and the overlay is never shown.
				if (mEditionGuid != null && mPublicationGuid != null) {
					mReaderSectionsAdapter = getAdapter();
					mReaderSectionsAdapter.mButtonClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								// The tag is expected to hold the row position as an Integer; taps
								// on views without a tag are ignored.
								if (isAdded() && getActivity() != null && view != null && view.getTag() != null) {
									onSectionClicked(view);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					mReaderSectionRecyclerView.setAdapter(mReaderSectionsAdapter);
					mReaderSectionRecyclerView.setHasFixedSize(true);
					
					// This is a linear search over the publication's cached stubs. If none
					// matches, mEdition stays null and onResume tracks the view with null.
					ArrayList<EditionStub> editions = ReaderManager.mEditionStubs.get(mPublicationGuid);
					if (editions != null && !editions.isEmpty()) {
						for (EditionStub edition : editions) {
							if (edition.mEditionGuid.equals(mEditionGuid)) {
								mEdition = edition;
								break;
							}
						}
					}
					
					if (isAdded()) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								try {
									showLoadingSpinner();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						
						// Both outcomes make their view changes through runOnUiThread.
						application.downloadEditionSections(new Listeners.Listener_EditionSections() {
							@Override
							public void downloadComplete(ArrayList<EditionSection> editionSections, boolean fromCache) {
								try {
									if (Consts.isDebug) Log.e("Morgan", "fromCache: " + fromCache);
									onDownloadComplete(editionSections, fromCache);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							@Override
							public void downloadFailed() {
								try {
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											try {
												hideLoadingSpinner(true);
												if (mNoSections != null) mNoSections.setVisibility(View.VISIBLE); 
												if (mReaderSectionRecyclerView != null) mReaderSectionRecyclerView.setVisibility(View.GONE);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, mEditionGuid, mPublicationGuid);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the adapter's section list, then refreshes the adapter on the UI thread, fades out
	 * the overlay and shows the list in place of the no-sections text.
	 */
	protected void onDownloadComplete(ArrayList<EditionSection> editionSections, boolean fromCache) {
		try {
			if (isAdded() && getActivity() != null && mReaderSectionsAdapter != null) {
				mReaderSectionsAdapter.mReaderEditionSections = editionSections;
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						try {
							mReaderSectionsAdapter.notifyDataSetChanged();

							hideLoadingSpinner(true);
							if (mNoSections != null) mNoSections.setVisibility(View.GONE);
							if (mReaderSectionRecyclerView != null) mReaderSectionRecyclerView.setVisibility(View.VISIBLE);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void setupLayout() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		mReaderSectionRecyclerView.setLayoutManager(linearLayoutManager);
	}
	
	protected Adapter_ReaderSections getAdapter() {
		return new Adapter_ReaderSections(application, getActivity());
	}
	
	protected void onSectionClicked(View caller) {
		try {
			Integer position = (Integer) caller.getTag();
			// A position of -1 means the row has no target, so the activity stays open.
			if (position != -1) {
				Intent intentData = new Intent();
				intentData.putExtra("eGuid", mEditionGuid);
				intentData.putExtra("position", position);
				// The caller reads "eGuid" and "position" from the result intent.
				getActivity().setResult(Activity.RESULT_OK, intentData);
				getActivity().finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showLoadingSpinner() {
		try {

			View view = getView();
			if (view != null) {
				final FrameLayout fadeOverlay = view.findViewById(R.id.readersections_loadOverlay);
				fadeOverlay.setVisibility(View.VISIBLE);
				// The overlay is made visible at once and faded from alpha 0 to 1 over 1000 ms.
				ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(fadeOverlay, "Alpha", new float[]{0f, 1f});
				alphaAnimation.setDuration(1000);
				alphaAnimation.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void hideLoadingSpinner(boolean fadeOutOverlay) {
		try {

			View view = getView();
			if (view != null) {
				final FrameLayout fadeOverlay = view.findViewById(R.id.readersections_loadOverlay);

				// If the overlay is not visible, there is nothing to hide.
				if (fadeOverlay.getVisibility() == View.VISIBLE) {
					if (fadeOutOverlay) {
						ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(fadeOverlay, "Alpha", new float[]{fadeOverlay.getAlpha(), 0f});
						// The view alpha is at most 1, so this is always 1000 ms; for example,
						// alpha 0.4 gives max(1000, 400) = 1000.
						alphaAnimation.setDuration((long)Math.max(1000f, fadeOverlay.getAlpha() * 1000f));
						// Only the end callback acts, hiding the overlay once the fade finishes.
						alphaAnimation.addListener(new ObjectAnimator.AnimatorListener() {

							@Override
							public void onAnimationEnd(Animator animation) {
								try {
									removeLoadingSpinner(fadeOverlay);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onAnimationCancel(Animator arg0)  {
							}

							@Override
							public void onAnimationRepeat(Animator arg0) {
							}

							@Override
							public void onAnimationStart(Animator arg0) {
							}

						});
						alphaAnimation.start();
					} else {
						// Without fading, the overlay is hidden at once.
						removeLoadingSpinner(fadeOverlay);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void removeLoadingSpinner(ViewGroup view) {
		if (view != null) {
			try {
				view.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
				if (view != null) view.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			if (application.mTrackingHandler != null) {
				// The view event carries mEdition, which is still null if no stub matched in
				// onActivityCreated.
				if (firstTime) {
					application.mTrackingHandler.trackViewEditionSections(getActivity(), mEdition);
					firstTime = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
    protected int getLayout() {
        // The layout this fragment supplies to its base class. It must contain the recycler view,
        // no-sections text and load overlay ids that this class looks up.
        return R.layout.fragment_reader_sections;
    }


}
