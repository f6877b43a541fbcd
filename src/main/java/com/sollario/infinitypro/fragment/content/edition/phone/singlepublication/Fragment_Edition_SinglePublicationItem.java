/*
 * Shows one edition as a page item with its cover, title, a download/read/cancel button, a
 * circular progress indicator and prev/next arrows. onCreateView finds the views and sets up the
 * arrows. onActivityCreated builds the progress bars and click listeners, then populateFragment
 * loads the cover and title. Each onResume runs checkEdition, which picks mEditionStatus from
 * ReaderManager, and then downloadStatus, which turns that status into progress visibility, button
 * text and button action. The download listener's callbacks post back to the UI and repeat that
 * check-and-redraw sequence, with mOldProgress shared between them. mStub, mPosition, mTotal and
 * the arrow listeners must be set before the view is created.
 */
package com.sollario.infinitypro.fragment.content.edition.phone.singlepublication;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.activity.Activity_Reader;
import com.sollario.infinitypro.fragment.Fragment_Basic;
import com.sollario.infinitypro.widget.CircularProgressBar;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.sollario.utilities.Consts;

import java.util.HashMap;
import java.util.Map;

public class Fragment_Edition_SinglePublicationItem extends Fragment_Basic  {

	/**
	 * Values for mEditionStatus: checkEdition picks one and downloadStatus switches on it, drawing
	 * any value other than DOWNLOADING or DOWNLOADED as ready to download.
	 */
	protected static final int EDITION_READY = 0;
	protected static final int EDITION_DOWNLOADING = 1;
	protected static final int EDITION_DOWNLOADED = 2;
	protected int mEditionStatus = EDITION_READY;
	/**
	 * Last progress percentage drawn; 0 means nothing to restore and a negative value shows the
	 * waiting spinner; callbacks compare against it to skip redrawing a repeated value.
	 */
	protected int mOldProgress = 0;

	protected View.OnClickListener mItemClickListener;
	protected View.OnClickListener mDownloadClickListener;
	/**
	 * Read during onCreateView by the arrow setup, so they must be assigned before the view is
	 * created or the arrows get a null listener.
	 */
	public View.OnClickListener mPrevClickListener;
	public View.OnClickListener mNextClickListener;
	protected TextView mTitleTxtView;
	protected ImageView mEditionImgView;
	protected TextView mProgressTxtView;
	protected Button mDownloadBtn;
	protected View mBlackCoverall;
	protected RelativeLayout mProgressContainer;
	protected CircularProgressBar mProgressBar;
	protected ProgressBar mProgressBarIndeterminate;

	protected Handler mHandler;
	/**
	 * Created once, the first time downloadStatus reaches the downloading case, and then handed to
	 * every later ReaderManager.downloadEdition call from this fragment.
	 */
	protected Listeners.EditionDownloadListener listener;
	public EditionStub mStub;
	protected LinearLayout mPrevBtn;
	protected LinearLayout mNextBtn;
	/**
	 * Zero-based index of this item among mTotal items; for example mTotal 5 and mPosition 4 hides
	 * the next arrow, and mTotal 1 hides both arrows.
	 */
	public int mPosition;
	public int mTotal;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = super.onCreateView(inflater, container, savedInstanceState);
		try {
			application = InfinityProApplication.getInstance();

			mEditionImgView = (ImageView) mView.findViewById(R.id.edition_imageView);

			mTitleTxtView = (TextView) mView.findViewById(R.id.edition_title);
			mDownloadBtn = (Button) mView.findViewById(R.id.edition_downloadbutton);
			mBlackCoverall = (View) mView.findViewById(R.id.edition_imageViewCover);
			mProgressContainer = (RelativeLayout) mView.findViewById(R.id.edition_downloading);
			// The progress container is optional in the layout; without it mProgressTxtView stays
			// null, which the later null checks allow for.
			if (mProgressContainer != null) {
				mProgressTxtView = (TextView) mProgressContainer.findViewById(R.id.edition_downloadingtext);
			}
			mPrevBtn = (LinearLayout) mView.findViewById(R.id.edition_prevarrow);
			// Arrows are optional too, so setup runs only for arrows the layout actually contains.
			if (mPrevBtn != null) {
				setupPreviousButton();
			}
			mNextBtn = (LinearLayout) mView.findViewById(R.id.edition_nextarrow);
			if (mNextBtn != null) {
				setupNextButton();
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return mView;
	}

	protected void setupPreviousButton() {
		try {
			mPrevBtn.setOnClickListener(mPrevClickListener);
			// The first item has no predecessor, so its arrow is removed from layout entirely
			// rather than just hidden.
			if (mPosition == 0) {
				mPrevBtn.setVisibility(View.GONE);
			} else {
				mPrevBtn.setVisibility(View.VISIBLE);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void setupNextButton() {
		try {
			mNextBtn.setOnClickListener(mNextClickListener);
			// The last index is mTotal - 1, so that item loses its next arrow.
			if (mPosition == (mTotal - 1)) {
				mNextBtn.setVisibility(View.GONE);
			} else {
				mNextBtn.setVisibility(View.VISIBLE);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// The no-argument Handler binds to the looper of the thread running this callback, the
			// main thread, so runnables posted through it later touch views safely.
			mHandler = new Handler();

			styleViews();

			// Without a stub, no progress bars, listeners or content are created, so
			// mItemClickListener and mDownloadClickListener stay null.
			if(mStub != null) {
				if(mProgressContainer != null) {
					// Set up progress bar
					mProgressBar = new CircularProgressBar(getActivity(), null);
					application.mStyleHandler.setProgressColor(mProgressBar, 0);
					// The stroke is 8 dp converted to pixels; at density 2.0 that is (int)(8 *
					// 2.0) = 16 px.
					final float scale = getResources().getDisplayMetrics().density;
					mProgressBar.setStrokeWidth((int) (8 * scale));
					mProgressBar.setShowRemaining(false);
					int radius = (int) getResources().getDimension(R.dimen.section_archive_circularProgress_radius);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(radius, radius);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					mProgressBar.setLayoutParams(layoutParams);
					// A maximum of 100 lets progress callbacks be passed straight through as
					// percentages.
					mProgressBar.setMax(100);
					mProgressContainer.addView(mProgressBar);
					mProgressBar.setVisibility(View.VISIBLE);

					// The spinner shares the same centered layout params and starts hidden; it
					// replaces the ring only while progress is negative.
					mProgressBarIndeterminate = new ProgressBar(getActivity());
					mProgressBarIndeterminate.setIndeterminate(true);
					mProgressBarIndeterminate.setIndeterminateDrawable(getResources().getDrawable(R.drawable.circularprogressbar_indeterminate));
					mProgressBarIndeterminate.setLayoutParams(layoutParams);
					mProgressContainer.addView(mProgressBarIndeterminate);
					mProgressBarIndeterminate.setVisibility(View.GONE);
				}

				// Both listeners check isAdded and getActivity so a click arriving after the
				// fragment is detached does nothing.
				mItemClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if(isAdded() && getActivity() != null) {
								onEditionClicked();
							}
						} catch(Exception ex) {
							ex.printStackTrace();
						}
					}
				};

				mDownloadClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if(isAdded() && getActivity() != null) {
								onDownloadClicked();
							}
						} catch(Exception ex) {
							ex.printStackTrace();
						}
					}
				};

				// Called only after the listeners exist, because it attaches mItemClickListener to
				// the cover image.
				populateFragment();
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void populateFragment() {
		try {
			// Request parameters for the cover's first page at the reader's cover width;
			// EncryptionUtils builds the URL from them and the stub's encryption flag.
			Map<String, String> hm = new HashMap<String, String>();
			hm.put("eid", mStub.mEditionGuid);
			hm.put("pbid", mStub.mPubGuid);
			hm.put("pnum", Integer.toString(1));
			hm.put("w", ReaderManager.mEditionCoverSize);
			final String imageURL = EncryptionUtils.getImageURL(mStub.mIsEncrypted, hm);

			if(mEditionImgView != null) {
				if(!TextUtils.isEmpty(imageURL)) {
					// The tag records which URL this view is waiting for, so a callback for some
					// other URL leaves the visibility alone.
					mEditionImgView.setTag(imageURL);
					InfinityProApplication.mImageHandler.loadImage(mEditionImgView, imageURL, true, new com.sollario.images.component.Listeners.Listener_ImageLoader() {
						@Override
						public void complete(String url) {
							try {
								if(mEditionImgView != null) {
									if(mEditionImgView.getTag().equals(url)) {
										mEditionImgView.setVisibility(View.VISIBLE);
									}
								}
								// Success and failure are handled the same way: the view becomes
								// visible and the imageLoaded hook runs either way.
								imageLoaded();
							}
							catch(Exception ex) {
								ex.printStackTrace();
							}
						}

						@Override
						public void failed(String url) {
							try {
								if(mEditionImgView != null) {
									if(mEditionImgView.getTag().equals(url)) {
										mEditionImgView.setVisibility(View.VISIBLE);
									}
								}
								imageLoaded();
							}
							catch(Exception ex) {
								ex.printStackTrace();
							}
						}
					}, EncryptionUtils.getDecryptionKey(mStub.mEditionGuid, mStub.mPubGuid));
				}
				else {
					// With no URL, any old image is cleared but the view is still shown so the
					// item keeps its place and stays clickable.
					mEditionImgView.setImageDrawable(null);
					mEditionImgView.setVisibility(View.VISIBLE);
				}

				mEditionImgView.setOnClickListener(mItemClickListener);
			}

			if (mTitleTxtView != null) {
				mTitleTxtView.setText(mStub.mName);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Hook for subclasses, called after every cover load attempt whether it succeeded or failed;
	 * empty here.
	 */
	protected void imageLoaded() {

	}

	/**
	 * 0 - default
	 * 1 - downloading
	 * 2 - downloaded
	 */

	protected void checkEdition() {
		// Resets to ready first, then tests downloaded before downloading, so a finished edition
		// never shows as in progress; mOldProgress changes only in the downloading branch.
		try {
			mEditionStatus = EDITION_READY;

			// Check if we have already downloaded this edition
			if (ReaderManager.isDownloadedEdition(mStub.mEditionGuid)) {
				mEditionStatus = EDITION_DOWNLOADED;
			}
			else if (ReaderManager.isDownloadingEdition(mStub.mEditionGuid, mStub.mPubGuid)) {
				mEditionStatus = EDITION_DOWNLOADING;

				// check if we won't over write the downloading progress
				if (ReaderManager.mEditionProgress != null && ReaderManager.mEditionProgress.size() > 0) {
					int editionProgress = ReaderManager.mEditionProgress.get(mStub.mEditionGuid);
					// A stored -1 leaves mOldProgress at its current value instead of overwriting
					// it.
					if (editionProgress != -1) {
						mOldProgress = editionProgress;
					}
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void downloadStatus() {
		try {
			// Both mProgressContainer and mDownloadBtn are used without null checks, so any
			// exception falls to the catch below.
			switch(mEditionStatus) {
				// State: Downloading
				case EDITION_DOWNLOADING:
					mProgressContainer.setVisibility(View.VISIBLE);
					// The dark cover is shown only over a visible cover image.
					if (mBlackCoverall != null && mEditionImgView.getVisibility() == View.VISIBLE) {
						mBlackCoverall.setVisibility(View.VISIBLE);
					}
	
					// An mOldProgress of 0 means there is nothing to restore, and the bar stays as
					// blankDownloads left it. Below 0 (size not known yet) shows the waiting
					// spinner, as updateEditionProgress does.
					if (mOldProgress > 0) {
						if (mProgressBar != null) {
							application.mStyleHandler.setProgressColor(mProgressBar, mOldProgress);
							animateProgressBar(mProgressBar, mOldProgress);
							mProgressBar.setVisibility(View.VISIBLE);
						}
						if (mProgressTxtView instanceof TextView) {
							mProgressTxtView.setText(mOldProgress + "%");
							mProgressTxtView.setVisibility(View.VISIBLE);
						}
						if (mProgressBarIndeterminate != null) {
							mProgressBarIndeterminate.setVisibility(View.GONE);
						}
					} else if (mOldProgress < 0) {
						if (mProgressBarIndeterminate != null) {
							mProgressBarIndeterminate.setVisibility(View.VISIBLE);
						}
						if (mProgressBar != null) {
							mProgressBar.setVisibility(View.GONE);
						}
						if (mProgressTxtView != null) {
							mProgressTxtView.setVisibility(View.GONE);
						}
					}
	
					// Created lazily once so later passes reuse the same listener object.
					if (listener == null) {
						listener = new Listeners.EditionDownloadListener() {
	
							@Override
							public void editionInQueue() {
								Log.w("Simon", "SinglePublicationItem: edition queued");
							}
	
							@Override
							public void updateEditionProgress(final Integer progress) {
								try {
									Log.w("Simon", "EditionProgress: " + progress);
									// mOldProgress is updated on the calling thread right away,
									// while every view change is posted with View.post so it runs
									// on the UI thread whatever thread delivers progress.
									if (progress != mOldProgress) {
										mOldProgress = progress;
										//If progress is less than 0, means that it hasn't started downloading yet
										if (progress < 0) {
											if (mProgressBarIndeterminate != null) {
												mProgressBarIndeterminate.post(new Runnable() {
													public void run() {
														try {
															if (mProgressBarIndeterminate != null) {
																mProgressBarIndeterminate.setVisibility(View.VISIBLE);
															}
														} catch(Exception ex) {
															ex.printStackTrace();
														}
													}
												});
											}
											if (mProgressBar != null) {
												mProgressBar.post(new Runnable() {
													public void run() {
														try {
															if (mProgressBar != null) {
																mProgressBar.setVisibility(View.GONE);
															}
														} catch(Exception ex) {
															ex.printStackTrace();
														}
													}
												});
											}
											if (mProgressTxtView != null) {
												mProgressTxtView.post(new Runnable() {
													public void run() {
														try {
															if (mProgressTxtView != null) {
																mProgressTxtView.setVisibility(View.GONE);
															}
														}
														catch(Exception ex) {
															ex.printStackTrace();
														}
													}
												});
											}
										}
										else {
											if (mProgressBarIndeterminate != null) {
												mProgressBarIndeterminate.post(new Runnable() {
													public void run() {
														try {
															if (mProgressBarIndeterminate != null) {
																mProgressBarIndeterminate.setVisibility(View.GONE);
															}
														}
														catch(Exception ex) {
															ex.printStackTrace();
														}
													}
												});
											}
											if (mProgressBar != null) {
												mProgressBar.post(new Runnable() {
													public void run() {
														try {
															if (mProgressBar instanceof CircularProgressBar) {
																application.mStyleHandler.setProgressColor(mProgressBar, progress);
																animateProgressBar(mProgressBar, progress);
																mProgressBar.setVisibility(View.VISIBLE);
															}
														}
														catch(Exception ex) {
															ex.printStackTrace();
														}
													}
												});
											}
											if (mProgressTxtView != null) {
												mProgressTxtView.post(new Runnable() {
													public void run() {
														try {
															if (mProgressTxtView instanceof TextView) {
																mProgressTxtView.setText(String.valueOf(progress) + "%");
																mProgressTxtView.setVisibility(View.VISIBLE);
															}
														}
														catch(Exception ex) {
															ex.printStackTrace();
														}
													}
												});
											}
										}
									}
								} catch(Exception ex) {
									ex.printStackTrace();
								}
							}
	
							@Override
							public void editionDownloadFinished() {
								try {
									// Redraw order is check, then blank, then draw: blankDownloads
									// resets mOldProgress to 0 after checkEdition, so a finished
									// edition redraws as downloaded with the bar at zero.
									mHandler.post(new Runnable() {
										public void run() {
											try {
												if(isAdded() && getActivity() != null) {
													checkEdition();
													blankDownloads();
													downloadStatus();
												}
											} catch(Exception ex) {
												ex.printStackTrace();
											}
										}
									});
									
									// If the stored in-progress edition is this one, a per-edition
									// marker keyed by the guid plus "firstEdition" is written and
									// the in-progress key removed; commit writes synchronously.
									final SharedPreferences prefs = application.getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
									if(prefs.contains("prefsFileDownloadingEdition")) {
										if(prefs.getString("prefsFileDownloadingEdition", null) != null) {
											if(prefs.getString("prefsFileDownloadingEdition", null).equals(mStub.mEditionGuid)) {
												final SharedPreferences.Editor editor = prefs.edit();
												editor.putString(mStub.mEditionGuid + "firstEdition", mStub.mEditionGuid);
												editor.remove("prefsFileDownloadingEdition");
												editor.commit();
											}
										}
									}
								} catch(Exception ex) {
									ex.printStackTrace();
								}
							}
	
							@Override
							public void editionDownloadFailed(final DownloaderException exception) {
								try {
									if(Consts.isDebug) {
										Log.w("Simon", "Exception: " + exception.error().name());
									}
									mHandler.post(new Runnable() {
										public void run() {
											try {
												if(isAdded() && getActivity() != null) {
													// A cancelled request shows no failure toast; every
													// other error code does.
													if(exception != null && !exception.error().equals(DownloaderException.ERROR.REQUEST_CANCELLED)) {
														Toast.makeText(getActivity(), application.getTranslatedString(R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT).show();
													}
													// Blanking before checkEdition lets checkEdition
													// restore a stored progress value if ReaderManager
													// still reports this edition as downloading.
													blankDownloads();
													checkEdition();
													downloadStatus();
												}
											} catch(Exception ex) {
												ex.printStackTrace();
											}
										}
									});
									
									final SharedPreferences prefs = application.getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
									if(prefs.contains("prefsFileDownloadingEdition")) {
										if(prefs.getString("prefsFileDownloadingEdition", null) != null) {
											if(prefs.getString("prefsFileDownloadingEdition", null).equals(mStub.mEditionGuid)) {
												// On failure only the in-progress key is cleared; no
												// marker is written.
												prefs.edit().remove("prefsFileDownloadingEdition").commit();
											}
										}
									}
								} catch(Exception ex) {
									ex.printStackTrace();
								}
							}
						};
					}
					// Runs on every pass through the downloading state, including each onResume
					// while this edition downloads, and then turns the button into a cancel
					// control.
					ReaderManager.downloadEdition(mStub, listener);
					mDownloadBtn.setText(application.getTranslatedString(R.string.Cancel));
					mDownloadBtn.setOnClickListener(mDownloadClickListener);
				break;
	
				// State: Downloaded
				case EDITION_DOWNLOADED:
					// Downloaded: progress is hidden and the button opens the reader through
					// mItemClickListener.
					mProgressContainer.setVisibility(View.INVISIBLE);
					if (mBlackCoverall != null) {
						mBlackCoverall.setVisibility(View.INVISIBLE);
					}
					mDownloadBtn.setText(application.getTranslatedString(R.string.Read));
					mDownloadBtn.setOnClickListener(mItemClickListener);
				break;
	
				// State: Ready to download
				default:
					// Ready: progress is hidden and the button starts a download through
					// onDownloadClicked.
					mProgressContainer.setVisibility(View.INVISIBLE);
					if (mBlackCoverall != null) {
						mBlackCoverall.setVisibility(View.INVISIBLE);
					}
					mDownloadBtn.setText(application.getTranslatedString(R.string.Download));
					mDownloadBtn.setOnClickListener(mDownloadClickListener);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void onDownloadClicked() {
		// If any download is active, the click cancels it only when it belongs to this edition and
		// otherwise shows a warning; a new download starts only when nothing is downloading and
		// this edition is not stored yet.
		try {
			if(isAdded() && getActivity() != null) {
				if (ReaderManager.isDownloadingEdition()) {
					if (ReaderManager.isDownloadingEdition(mStub.mEditionGuid, mStub.mPubGuid)) {
						ReaderManager.cancelEditionDownload(mStub.mEditionGuid, mStub.mPubGuid);
						// After cancelling, progress is blanked before checkEdition so the redraw
						// does not restore the cancelled percentage.
						blankDownloads();
						checkEdition();
						downloadStatus();
					}
					else {
						// A toast must be shown from the main thread, so off it the warning is
						// posted through mHandler with a fresh attachment check.
						if (Looper.myLooper() == Looper.getMainLooper()) {
							Toast.makeText(getActivity(), application.getTranslatedString(R.string.reader_downloadingwarning), Toast.LENGTH_SHORT).show();
						} else {
							mHandler.post(new Runnable() {
								public void run() {
									try {
										if(isAdded() && getActivity() != null) {
											Toast.makeText(getActivity(), application.getTranslatedString(R.string.reader_downloadingwarning), Toast.LENGTH_SHORT).show();
										}
									} catch(Exception ex) {
										ex.printStackTrace();
									}
								}
							});
						}
					}
				} else if (!ReaderManager.isDownloadedEdition(mStub.mEditionGuid)) {
					application.downloadEdition(getActivity(), mStub, null, false, false);
					// Re-checking right after starting lets downloadStatus switch the item into
					// the downloading state and attach the listener.
					checkEdition();
					downloadStatus();
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void onEditionClicked() {
		try {
			// Opens the reader with the stub as the "edition" extra; the cast needs EditionStub to
			// be Parcelable, otherwise the exception is caught and nothing opens.
			final Intent intent = new Intent(getActivity(), Activity_Reader.class);
			intent.putExtra("edition", (Parcelable) mStub);
			getActivity().startActivity(intent);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private void animateProgressBar(CircularProgressBar progressBar, int progress) {
		try {
			// Below 50 the bar animates from its current value over 333 ms with a linear
			// interpolator, so 30 becomes 30.0f; 50 and above jump directly, so 75 sets 75 at
			// once.
			if (progress < 50) {
				ObjectAnimator anim =  ObjectAnimator.ofFloat(progressBar, "progress", Float.parseFloat(Integer.toString(progress)));
				anim.setDuration(333);
				anim.setInterpolator(new TimeInterpolator() {
					@Override
					public float getInterpolation(float input) {
						return input;
					}
				});
				anim.start();
			} else {
				progressBar.setProgress(progress);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Resets the text to "0%", the bar to 0 with its zero-progress color, and mOldProgress to 0 so
	 * a later downloadStatus restores nothing.
	 */
	protected void blankDownloads() {
		try {
			if (mProgressTxtView != null) {
				mProgressTxtView.setText("0%");
			}
			if (mProgressBar != null) {
				application.mStyleHandler.setProgressColor(mProgressBar, 0);
				mProgressBar.setProgress(0f);
			}
			mOldProgress = 0;
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Re-syncs each time the fragment is resumed, picking up downloads started or finished
			// while it was not visible.
			checkEdition();
			downloadStatus();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		try {
			// Blanks progress before the base class tears down the view.
			blankDownloads();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroyView();
	}

	@Override
	protected int getLayout() {
		// Layout resource that must contain the edition view ids looked up in onCreateView.
		return R.layout.fragment_edition_singlepublicationitem;
	}

	/**
	 * Hook for subclasses, called from onActivityCreated before the progress bars are created;
	 * empty here.
	 */
	protected void styleViews() {

	}
	
}
