/*
 * Extends the reader SDK's archive grid adapter so each edition card shows either a Read/Download
 * button or, while ReaderManager reports the edition as downloading, a separate card with a
 * progress bar. getItemViewType picks view type 1 for downloading editions, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder either labels the button or registers a
 * download listener through assignListener. Two maps are shared between binding and the download
 * callbacks: edition GUID to listener, and listener to a ListenerStub holding the latest view
 * holder and position. Callbacks find their stub by listener, post UI changes to the holder's
 * views, and on finish or failure ask the adapter to rebind the item at its current position.
 */
package com.sollario.infinitypro.adapter.reader;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.ListenerStub;
import com.sollario.readersdk.adapters.ArchiveAdapter;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.widgets.VolleyImageView;
import com.sollario.utilities.Consts;

import java.util.HashMap;

public class Adapter_EditionArchivePro extends ArchiveAdapter {
	/**
	 * Typeface applied to card titles and button labels; when null, views keep their own typeface.
	 */
	public Typeface mTypeface;
	/**
	 * Tint handed to the style handler when the one-argument createDrawable builds the downloading
	 * card's progress drawable.
	 */
	public int mTintColour;
    /**
     * One click listener is shared by every row's button; the button tags set during binding tell
     * it which stub and position were clicked.
     */
    public View.OnClickListener mButtonClickListener;
    public boolean mExists = true;
    /**
     * When true, binding replaces the button background with the green (Read) or grey (Download)
     * tintable drawable; set it to false to keep backgrounds styled elsewhere.
     */
    protected boolean applyDefaultBackgrounds = true;
    /**
     * Edition GUID to its download listener, so repeated binds of the same edition reuse one
     * listener as the key into mDownloadListenersMap.
     */
    protected HashMap<String, Object> mDownloadListeners = new HashMap<String, Object>();
    /**
     * Listener to ListenerStub; the listener object stays the same across binds while holders are
     * recycled, so callbacks locate the current holder through this map.
     */
    protected HashMap<Object, ListenerStub> mDownloadListenersMap = new HashMap<Object, ListenerStub>();
    /**
     * Supplies translated strings and the style handler; binding skips all of its own work while
     * this is null.
     */
    public InfinityProApplication mApplication;

    @Override
    public int getItemViewType(int position) {
        // Any exception, such as a position outside editionStubs, falls through to the superclass
        // type.
        try {
            EditionStub stub = editionStubs.get(position);
            // Type 1 is the only type this adapter adds; onCreateViewHolder treats every other
            // value with the superclass layout.
            if (ReaderManager.isDownloadingEdition(stub.mEditionGuid, stub.mPubGuid)) {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            RecyclerView.ViewHolder toReturn = null;
            if (viewType != 1) {
                //Default viewholder behavior
                toReturn = super.onCreateViewHolder(parent, viewType);
                // Only holders of this class get the button and image container wired; any other
                // holder from the superclass is returned as built.
                if (toReturn instanceof EditionProViewHolder) {
                    EditionProViewHolder viewHolder = (EditionProViewHolder)toReturn;
                    viewHolder.mDownloadButton = (Button) viewHolder.itemView.findViewById(R.id.grid_item_button);
                    // The listener is attached once at creation; row identity comes from tags
                    // rewritten on each bind, so recycled holders need no new listener.
                    viewHolder.mDownloadButton.setOnClickListener(mButtonClickListener);
                    viewHolder.mImageContainer = (View) viewHolder.itemView.findViewById(R.id.card_edition_imageContainer);
                    applyTypeface(viewHolder.textView);
                    mApplication.mStyleHandler.applyBackground(viewHolder.mImageContainer ,false,false);
                }
            }
            else {
                //Edition is currently downloading
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_edition_downloading, parent, false);
                toReturn = new Adapter_EditionArchivePro.EditionDownloadingViewHolder(v);
                Adapter_EditionArchivePro.EditionDownloadingViewHolder viewHolder = (Adapter_EditionArchivePro.EditionDownloadingViewHolder)toReturn;
                viewHolder.imageView = (VolleyImageView) v.findViewById(R.id.grid_item_icon);
                viewHolder.textView = (TextView) v.findViewById(R.id.grid_item_tv);
                viewHolder.mProgress = (ProgressBar) v.findViewById(R.id.grid_item_progress);
                // The progress drawable is built with mTintColour; a failure there leaves the
                // bar's layout drawable in place only if createDrawable returns null without
                // throwing.
                viewHolder.mProgress.setProgressDrawable(createDrawable(mApplication));
                viewHolder.mImageContainer = (View) viewHolder.itemView.findViewById(R.id.card_edition_imageContainer);
                mApplication.mStyleHandler.applyBackground(viewHolder.mImageContainer ,false,false);
            }
            return toReturn;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected EditionViewHolder getViewHolder(View v) {
        // Makes holders built through this hook EditionProViewHolder instances, so the instanceof
        // checks in onCreateViewHolder and onBindViewHolder match them.
        return new EditionProViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The superclass binds first, so the extra button and progress work here is layered on top
        // of its binding.
        super.onBindViewHolder(holder,position);
        try {
            if (mApplication != null) {
                EditionStub stub = editionStubs.get(position);
                if (holder instanceof EditionProViewHolder) {
					EditionProViewHolder viewHolder = (EditionProViewHolder) holder;
					if (viewHolder.mDownloadButton != null) {
						final Button button = viewHolder.mDownloadButton;
						// Tags are rewritten on every bind because holders are recycled; whatever
						// reads them on click gets this row's stub and position.
						button.setTag(R.id.tag_editionStub, stub);
						button.setTag(R.id.tag_recyclerPosition, position);
						// The label is chosen when the posted runnable runs, so it reflects the
						// downloaded state at that moment rather than at bind time.
						button.post(new Runnable() {
							@Override
							public void run() {
								try {
									if (mTypeface != null) {
										button.setTypeface(mTypeface);
									}
									// Downloaded editions read "Read" with a green background;
									// anything else reads "Download" with a grey one.
									if (ReaderManager.isDownloadedEdition(stub.mEditionGuid)) {
										button.setText(mApplication.getTranslatedString(R.string.Read));
										if (applyDefaultBackgrounds) {
											button.setBackgroundResource(R.drawable.button_green_tintable);
										}
									} else {
										button.setText(mApplication.getTranslatedString(R.string.Download));
										if (applyDefaultBackgrounds) {
											button.setBackgroundResource(R.drawable.button_grey_tintable);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
                else if (holder instanceof EditionDownloadingViewHolder) {
                    EditionDownloadingViewHolder viewHolder = (EditionDownloadingViewHolder)holder;
                    // For files dir F, publication P and edition E this builds F/pdfs/P/E/, the
                    // edition's local folder passed along with the cover URL to the image loader.
                    String pdfBaseDir = viewHolder.itemView.getContext().getFilesDir().toString() + "/pdfs/";
                    String pubPre = pdfBaseDir + stub.mPubGuid + "/";
                    String editionBasePath = pubPre + stub.mEditionGuid + "/";
                    String coverUrl = getEditionCoverUrl(viewHolder.mImageContainer.getContext(), stub);
                    loadImageUrl(viewHolder.imageView, coverUrl, editionBasePath);
                    applyTypeface(viewHolder.textView);
                    // Re-registering on every bind points the edition's stub at this holder, so
                    // progress callbacks update the card now on screen.
                    assignListener(stub, viewHolder, position);
                    mApplication.mStyleHandler.applyBackground(viewHolder.imageView ,false,false);
                    // The failure handler tints these drawables red; clearing the filters here
                    // stops a rebound or recycled bar from keeping that tint.
                    viewHolder.mProgress.getIndeterminateDrawable().clearColorFilter();
                    viewHolder.mProgress.getProgressDrawable().clearColorFilter();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Its fields are assigned in onCreateViewHolder after construction and stay null until then.
     */
    public static class EditionProViewHolder extends EditionViewHolder {
    	public Button mDownloadButton;
        public View mImageContainer;
    	public EditionProViewHolder(View v) {
			super(v);
		}
    }

    /**
     * Used only for view type 1; progress bar, text, image and container are looked up after
     * construction in onCreateViewHolder.
     */
    public static class EditionDownloadingViewHolder extends EditionViewHolder {
    	public ProgressBar mProgress;
        public View mImageContainer;
        public EditionDownloadingViewHolder(View v) {
			super(v);
		}
    }

    /*
    * Convenience method to create progressbar drawable w/ current color.
    * */
    public Drawable createDrawable(Context context) {
        try {
        	// Any exception from the style handler is printed and null is returned instead of
        	// propagating.
        	return mApplication.mStyleHandler.createDrawable(context, mTintColour);
        }catch (Exception e) {
			e.printStackTrace();
		}
        return null;
    }

    public Drawable createDrawable(Context context, int tint) {
    	try {
    		// Same as the overload above but with a caller-chosen tint in place of mTintColour.
    		return mApplication.mStyleHandler.createDrawable(context, tint);
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }

    /*
    * Assigns TypeFace to TextViews.
    * */
    protected void applyTypeface(final TextView tv) {
        try {
            if( tv != null) {
            	// The change is posted to the view's queue, so it runs on the UI thread after the
            	// current pass.
            	tv.post(new Runnable() {
					
					@Override
					public void run() {
						try {
		                    // Even with a null typeface the text is still re-set below.
		                    if (mTypeface != null) {
		                        tv.setTypeface(mTypeface);
		                    }
		                    //Re-apply the text so it is rendered with the new typeface
		                    tv.setText(tv.getText());
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
    * Assigns a delegate listener to the ViewHolder that forwards the download's
    * queued, progress, finished and failed events to this Adapter.
    * */
    protected void assignListener(EditionStub stub, final RecyclerView.ViewHolder itemView, final int position) {
        try {
            // A new delegate is built on each call, but the four-argument overload keeps the first
            // listener stored for the edition; later delegates only end up in the stub's mListener
            // field.
            assignListener(stub, position, itemView, new Listeners.EditionDownloadListener() {
                @Override
                public void editionInQueue() {
                    try {
                        // this is the delegate itself, the same object used as the key in
                        // mDownloadListenersMap, which is how the notify methods find the stub.
                        notifyEditionDownloadQueued(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void updateEditionProgress(Integer progress) {
                    try {
                        notifyEditionDownloadProgress(this, progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void editionDownloadFinished() {
                    try {
                        notifyEditionDownloadFinished(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void editionDownloadFailed(DownloaderException ex) {
                    try {
                        notifyEditionDownloadFailed(this, ex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * Notifies ViewHolder that an Edition Download has been queued.
    * */
    protected void notifyEditionDownloadQueued(Listeners.EditionDownloadListener mListener) {
        try {
            if (mDownloadListenersMap != null) {
                // The stub is found by listener identity, not by position, so list changes since
                // binding do not matter.
                ListenerStub packet = mDownloadListenersMap.get(mListener);
                if (packet.mViewHolder instanceof EditionDownloadingViewHolder) {
                    final ProgressBar progressBar = ((EditionDownloadingViewHolder) packet.mViewHolder).mProgress;
                    if (progressBar != null) {
                        // View.post runs the change on the UI thread whichever thread delivered
                        // the callback.
                        progressBar.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (progressBar != null) {
                                        // A queued download has no percentage yet, so the bar
                                        // shows indeterminate motion.
                                        progressBar.setIndeterminate(true);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * Updates the ViewHolder's progress bar with the current download progress.
    * */
    protected void notifyEditionDownloadProgress(Listeners.EditionDownloadListener mListener, final int progress) {
        try {
            if (mDownloadListenersMap != null) {
                ListenerStub packet = mDownloadListenersMap.get(mListener);
                if (packet.mViewHolder instanceof EditionDownloadingViewHolder) {
                    final ProgressBar progressBar = ((EditionDownloadingViewHolder) packet.mViewHolder).mProgress;
                    if (progressBar != null) {
                        progressBar.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (progressBar != null) {
                                        // For example, progress 0 or -1 keeps the bar
                                        // indeterminate, while 45 switches it to determinate and
                                        // sets the value to 45.
                                        if (progress <= 0) {
                                            progressBar.setIndeterminate(true);
                                        } else {
                                            progressBar.setIndeterminate(false);
                                            progressBar.setProgress(progress);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * Run code on UI thread that notifies download is complete.
    * */
    protected void notifyEditionDownloadFinished(Listeners.EditionDownloadListener mListener) {
        try {
            if (mDownloadListenersMap != null) {
                final ListenerStub packet = mDownloadListenersMap.get(mListener);
                if (packet != null) {
                    // Entries are found by listener, so a shifted list does not affect them.
                    mDownloadListenersMap.remove(mListener);
                    // Removes the GUID entry whose value is this listener, so the next bind of
                    // that edition registers a fresh listener.
                    mDownloadListeners.values().remove(mListener);
                    if (packet.mViewHolder instanceof EditionDownloadingViewHolder) {
                        ProgressBar progressBar = ((EditionDownloadingViewHolder) packet.mViewHolder).mProgress;
                        if (progressBar != null) {
                            progressBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The position is read when the runnable runs; NO_POSITION
                                        // means the holder is no longer attached, and nothing is
                                        // rebound.
                                        int currentPosition = packet.mViewHolder.getAdapterPosition();
                                        if (currentPosition != RecyclerView.NO_POSITION) {
                                            // Rebinding makes getItemViewType run again, which
                                            // returns the normal type once ReaderManager no longer
                                            // reports the edition downloading.
                                            notifyItemChanged(currentPosition);
                                        }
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

    /*
    * Tints the progress bar red, shows a failure message unless the download was cancelled,
    * and notifies the Adapter to rebind the item.
    * */
    protected void notifyEditionDownloadFailed(Listeners.EditionDownloadListener mListener, final DownloaderException exception) {
        try {
            if (Consts.isDebug) {
                // In debug builds, logs the error kind, or "null" when no exception was supplied.
                Log.w("ArchiveDebug", "Exception: " + (exception != null ? exception.error().name() : "null"));
            }
            if (mDownloadListenersMap != null) {
                final ListenerStub packet = mDownloadListenersMap.get(mListener);
                if (packet != null) {
                    if (packet.mViewHolder instanceof EditionDownloadingViewHolder) {
                        final ProgressBar progressBar = ((EditionDownloadingViewHolder) packet.mViewHolder).mProgress;
                        if (progressBar != null) {
                            progressBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        final int color = progressBar.getResources().getColor(R.color.red_dark);
                                        // mutate() gives this bar its own drawable state so the
                                        // red filter does not spread to other bars sharing the
                                        // drawable; onBindViewHolder clears it again.
                                        progressBar.getIndeterminateDrawable().mutate().setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
                                        progressBar.getProgressDrawable().mutate().setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
                                        // No message is shown for a null exception or for a
                                        // request that was cancelled.
                                        if (exception != null && !exception.error().equals(DownloaderException.ERROR.REQUEST_CANCELLED)) {
                                            Toast.makeText(progressBar.getContext(), mApplication.getTranslatedString(R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT).show();
                                        }
                                        int currentPosition = packet.mViewHolder.getAdapterPosition();
                                        if (currentPosition != RecyclerView.NO_POSITION) {
                                            notifyItemChanged(currentPosition);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    // Only the listener-to-stub entry is dropped here; the GUID entry remains, so
                    // a later bind reuses the same listener and builds a new stub for it.
                    mDownloadListenersMap.remove(mListener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * This method is used to assign delegate listeners for downloads.
    * Basically, we are keeping a reference here in the Adapter to keep us in tune with whats
    * currently being rendered on screen across our RecyclerView.
    *
    * Taking this approach allows us to update the UI (ie: progress) properly,
    * without having to reload our entire view each time a state changes.
    * */
    protected void assignListener(EditionStub stub, int position, RecyclerView.ViewHolder viewHolder, Listeners.EditionDownloadListener mListener) {
        try {
            // Trace: first bind of edition E stores delegate L1 and creates its stub; a rebind
            // with L2 finds L1, updates L1's stub with the new holder and position and L2, and
            // keeps L1 as the key.
            Listeners.EditionDownloadListener currentListener = (Listeners.EditionDownloadListener) mDownloadListeners.get(stub.mEditionGuid);
            /*
                If a listener has not been assigned to this issue,
                assign it a new one and add (position and listener) to our map.
            */
            if (currentListener == null) {
                mDownloadListeners.put(stub.mEditionGuid, mListener);
                currentListener = mListener;
            }

            //Update the current position
            ListenerStub packet = mDownloadListenersMap.get(currentListener);
            if (packet == null) {
                packet = new ListenerStub();
            }
            // The position and holder are overwritten on every call, so the stub always describes
            // the most recent bind of the edition.
            packet.mPosition = position;
            packet.mListener = mListener;
            packet.mViewHolder = viewHolder;
            mDownloadListenersMap.put(currentListener, packet);
            // Called on every bind of a downloading card, always with the edition's first stored
            // listener rather than the delegate just passed in.
            ReaderManager.downloadEdition(stub, currentListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void blankAdapter() {
        try {
            //Drop references to listeners so ViewHolders are no longer held and can't leak memory
            mDownloadListeners = null;
            mDownloadListenersMap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
