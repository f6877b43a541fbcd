/*
 * Downloads an edition for offline reading in two phases: first its popovers, then a single stack
 * of work holding assets, page PDFs, per-page content URLs and popover URLs. downloadPages starts
 * a PopoverDownloader whose completion or failure both lead to downloadContent, which fills the
 * stack and calls downloadPage. downloadPage pops one item per call and is re-entered from the
 * download manager listener, the asset listener, or directly when the target file already exists.
 * Progress is items taken against totalDownloads, and at the end successCount equal to
 * totalDownloads chooses complete over failed. cancel sets a flag that stops the chain at its next
 * step.
 */
package com.sollario.readersdk.components.downloads;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.manager.SollarioDownloadManager;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.objects.ZipDownloadStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.components.V3_Listeners;
import com.sollario.utilities.Consts;
import com.sollario.utilities.FileManipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

public class ProgressiveDownloader {

	public static final String TAG = "ProgressiveDownloader";
	
	/**
	 * Must be set before downloadPages; it supplies the URL template string, the download title
	 * and the popover downloader's context.
	 */
	public Application mApplication;
	public Listeners.ProgressiveDownloadListener mListener;
	protected V3_Listeners.ProgressListener mAssetListener;
	protected Listeners.ManagedDownloadListener mPageListener;
	/**
	 * folderPath is joined to a URL hash with no separator added, so it must end with one for
	 * files to land inside the folder.
	 */
	public String folderPath, editionGuid, publicationGuid;
    /**
     * Nested as groups, then pages, then ReaderPage items; downloadContent reverses the outer list
     * in place, so a second call would flip it back.
     */
    public ArrayList<ArrayList<ArrayList<ReaderPage>>> pageGroups;
	/**
	 * Set only by cancel and never reset, so a cancelled instance cannot be restarted.
	 */
	protected boolean isCancelled = false;
	protected SollarioDownloadManager downloadManager;
	protected String currentUrl;
	/**
	 * Holds ReaderPage items, whose pdfUrl goes to the download manager, and String URLs, which go
	 * to AssetDownloader; the element type alone picks the route.
	 */
	protected Stack<Object> downloads;
	protected AssetDownloader assetDownloader;
	/**
	 * Stack size right after filling, used as the denominator for every progress value and for the
	 * final success check.
	 */
	protected int totalDownloads;
	protected PopoverDownloader mPopoverDownloader;
    /**
     * activeCount counts back-to-back recursive calls for files already on disk; successCount
     * counts items finished, already present or with an empty URL.
     */
    protected int activeCount = 0, successCount = 0;
    protected long timeStamp;

    /**
     * The shared manager is read once here and never refreshed, so ReaderManager.mDownloadManager
     * must exist before construction.
     */
    public ProgressiveDownloader() {

        try {
            this.timeStamp = System.currentTimeMillis();
            this.downloadManager = ReaderManager.mDownloadManager;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Expects mApplication, folderPath, editionGuid, publicationGuid and pageGroups to be set;
     * content downloading starts only from the popover listener below.
     */
    public void downloadPages() {

        try {

            if (Consts.isDebug) {
                Log.w(TAG, "[" + this.timeStamp + "] Progressive download started... " + this.editionGuid);
            }

            File pageFolder = new File(this.folderPath);
            pageFolder.mkdirs();

            mPopoverDownloader = new PopoverDownloader();
            mPopoverDownloader.context = mApplication;
            mPopoverDownloader.editionGuid = this.editionGuid;
            mPopoverDownloader.publicationGuid = this.publicationGuid;
            mPopoverDownloader.folderPath = this.folderPath;

            // Both outcomes continue to downloadContent, so a popover failure never blocks the
            // pages, and cancellation is checked first in each.
            mPopoverDownloader.mSuccessListener = new Listeners.CompleteFailedListener() {
                @Override
                public void complete() {
                    try {
                        if (Consts.isDebug) {
                            Log.w(TAG, "[" + timeStamp + "] Popover download completed");
                        }
                        if (!isCancelled) {
                            downloadContent();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void failed() {
                    try {
                        if (Consts.isDebug) {
                            Log.w(TAG, "[" + timeStamp + "] Popover download failed");
                        }
                        if (!isCancelled) {
                            downloadContent();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            };

            // finished counts a success while interupted does not, yet both move on to the next
            // item; neither touches activeCount.
            mAssetListener = new V3_Listeners.ProgressListener() {
                @Override
                public void finished() {
                    try {
                        successCount++;
                        downloadPage();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void updateProgress(Integer progress) {

                }

                @Override
                public void interupted() {
                    try {
                        downloadPage();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            };

            mPopoverDownloader.downloadPopovers();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void downloadContent() {

        try {

            if (Consts.isDebug) {
                Log.w(TAG, "[" + this.timeStamp + "] downloading content");
            }

            downloads = new Stack<Object>();
            // The template carries {EGUID} and {CACHE_BUSTER} here and {PNUM} per page below; one
            // cache-buster value is shared by every page of this run.
            String refPath = mApplication.getString(R.string.urls_reader_atex);
            refPath = refPath.replace("{EGUID}", editionGuid);
            String cacheBuster = Long.toString(System.currentTimeMillis());
            refPath = refPath.replace("{CACHE_BUSTER}", cacheBuster);
            //ADD ASSETS
            if(mPopoverDownloader != null && mPopoverDownloader.assetsList != null && mPopoverDownloader.assetsList.size() > 0)
                downloads.addAll(mPopoverDownloader.assetsList);

            boolean hasPopovers = mPopoverDownloader != null && mPopoverDownloader.popoverList != null && mPopoverDownloader.popoverList.size() > 0;

            // Only the outer list is reversed: with groups [A, B], B is pushed first so A's items
            // pop first, while pages inside a group are still pushed forward, so later pages of a
            // group pop earlier.
            Collections.reverse(pageGroups);//Reversed because the stack pops the last pushed item first

            //ADD ALL PAGES
            for (ArrayList<ArrayList<ReaderPage>> group : pageGroups) {

                for (ArrayList<ReaderPage> page : group) {

                    for (ReaderPage item : page) {

                        // A page without a PDF URL also gets no content URL, no cache buster and
                        // no popovers.
                        if (!TextUtils.isEmpty(item.pdfUrl)) {//ONLY ADD PAGE IF PDF URL IS NOT MISSING
                            downloads.push(item);

                            //ADD CONTENT URL FOR THIS PAGE
                            final String urlToDownload = refPath.replace("{PNUM}", item.pageNum);

                            // Pushed after the page, so it pops before the PDF; popovers pushed
                            // next pop before both.
                            downloads.push(urlToDownload);

                            ReaderManager.saveCacheBuster(this.editionGuid, item.pageNum, cacheBuster);//Save cache buster for this page

                            //ADD POPOVERS UNDER PAGE
                            if(hasPopovers){
                                // A non-numeric pageNum throws here. The outer catch then ends
                                // downloadContent without starting anything and reports a failure.
                                ArrayList<String> pagePopovers = mPopoverDownloader.popoverList.get(Integer.parseInt(item.pageNum));
                                if (pagePopovers != null && pagePopovers.size() > 0) {
                                    downloads.addAll(pagePopovers);
                                }
                            }
                        }
                    }
                }
            }

            // Counts assets, PDFs, content URLs and popovers alike; duplicates are counted each
            // time.
            totalDownloads = downloads.size();

            mPageListener = new Listeners.ManagedDownloadListener() {

                @Override
                public void progressUpdate(int progress, ZipDownloadStub item) {

                }

                @Override
                public void downloadComplete(long downloadId, String cachedPath, ZipDownloadStub item) {
                    try {
                        if (Consts.isDebug) {
                            Log.i(TAG, "Downloaded: " + cachedPath);
                        }

                        final File file = new File(cachedPath);

                        if (file.exists()) {

                            File gzFile = new File(item.mFileName);
                            // mkdirs also creates the target itself as a directory; deleting that
                            // empty directory leaves the parents in place for the copy.
                            gzFile.mkdirs();

                            if (gzFile.exists()) {
                                gzFile.delete();
                            }

                            FileManipUtils.copy(file, gzFile);

                            final String gUrl = item.mZipUrl;

                            if (ReaderManager.mDownloadManager != null) {
                                ReaderManager.mDownloadManager.fileNoLongerNeeded(gUrl);
                            }
                        }

                        if (mListener != null) {

                            // Example: with 20 items in total and 5 still stacked, (20 - 5) / 20 *
                            // 100 gives 75.
                            int progress = (int) (((double) (totalDownloads - downloads.size()) / (double) totalDownloads) * 100);

                            // If the listener throws, the method returns before downloadPage, so
                            // no further item is taken and no final callback fires.
                            try {
                                mListener.progressiveDownloadUpdate(progress);
                            }catch (Exception ex){
                                ex.printStackTrace();
                                return;
                            }
                        }

                        activeCount--;
                        successCount++;

                        downloadPage();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void downloadFailed(ZipDownloadStub item, DownloaderException e) {
                    try {
                        if (Consts.isDebug) {
                            Log.e(TAG, "Failed to download! " + editionGuid);
                        }

                        if (mListener != null) {
                            int progress = (int) (((double) (totalDownloads - downloads.size()) / (double) totalDownloads) * 100);

                            try {
                                mListener.progressiveDownloadUpdate(progress);
                            }catch (Exception ex){
                                ex.printStackTrace();
                                return;
                            }
                        }

                        activeCount--;
                        // No success is counted, so the final comparison will report the edition
                        // as failed.
                        downloadPage();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            };

            // With an empty stack the edition is reported complete at once without entering
            // downloadPage.
            if (totalDownloads > 0) {
                downloadPage();
            } else {
                if (Consts.isDebug) {
                    Log.w(TAG, "[" + timeStamp + "] No files to download");
                }

                if (mListener != null) {
                    mListener.progressiveDownloadComplete();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Skipped after cancel, which has already reported the failure itself.
            if (mListener != null && !isCancelled) {
                mListener.ProgressiveDownloadFailed();
            }
        }
    }

	/**
	 * Takes exactly one item per call and continues by recursion or through a listener callback;
	 * an empty stack ends the run with one completion or failure callback.
	 */
	protected void downloadPage(){

		try{

			if(isCancelled){
				return;
			}
			
			if(downloads.size() > 0){

				if(mListener != null){
					
					// Computed before the pop, so it reflects items already taken, not the one
					// about to start.
					int progress = (int)((double)(this.totalDownloads - downloads.size()) / (double)this.totalDownloads * 100);

                    try {
                        mListener.progressiveDownloadUpdate(progress);
                    }catch (Exception e){
                        e.printStackTrace();
                        return;
                    }
				}

                Object download = downloads.pop();

				String urlToDownload = "";
				// Any other element type leaves the URL empty and is counted as a success below.
				if (download instanceof ReaderPage) {
					urlToDownload = ((ReaderPage)download).pdfUrl;
				}else if (download instanceof String){
					urlToDownload = (String)download;
				}

                if (Consts.isDebug) {
                    Log.w(TAG, "[" + timeStamp + " checking [" + urlToDownload + "]");
                }

                if (!TextUtils.isEmpty(urlToDownload)) {
                    // The file name is the hash of the unencoded URL, so a URL stacked twice finds
                    // its own earlier file and is treated as present.
                    String urlHash = ReaderManager.hash(urlToDownload);
                    final String pathToSave = folderPath + urlHash;
                    File dFile = new File(pathToSave);

                    if (dFile.exists()) {
                        successCount++;
                        // Present files recurse synchronously; after 10 such steps a 500 ms
                        // delayed retry resets the counter and ends the call stack growth.
                        if (this.activeCount < 10) { //After 10 chained calls, wait before continuing
                            this.activeCount++;
                            downloadPage();
                        } else {
                            try {
                                // new Handler() needs a Looper on the calling thread; if it
                                // throws, the catch recurses immediately instead of waiting.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        try {
                                            if (Consts.isDebug) {
                                                Log.d("PageDownload", "Had to wait for 500ms.");
                                            }
                                            activeCount = 0;
                                            downloadPage();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 500);
                            } catch (Exception e) {
                                e.printStackTrace();
                                activeCount = 0;
                                downloadPage();
                            }
                        }

                    } else {
                        final ZipDownloadStub stub = new ZipDownloadStub();
                        stub.mFileName = pathToSave;
                        stub.mZipUrl = urlToDownload;

                        if (download instanceof ReaderPage) {
                            // A URL the manager is already fetching is passed over without
                            // counting a success, so the run ends as failed unless counts balance
                            // otherwise.
                            if (!this.downloadManager.isDownloading(urlToDownload)) {
                                // Only page PDFs are tracked here, so cancel can stop just the
                                // latest page download through the manager.
                                this.currentUrl = urlToDownload;
                                downloadManager.download(urlToDownload, urlHash, ReaderManager.getName() + " " + mApplication.getString(R.string.downloadManager_downloadingPage), mPageListener, stub);
                            } else {
                                downloadPage();
                            }

                        } else {
                            this.assetDownloader = new AssetDownloader(publicationGuid, editionGuid, ReaderManager.hash(urlToDownload), mApplication, mAssetListener);
                            // Spaces are encoded only for the request; the hash and save name use
                            // the original URL.
                            this.assetDownloader.execute(urlToDownload.replace(" ", "%20"));
                        }
                    }
                }else{
                    // An empty URL counts as done so it does not make the edition fail.
                    successCount++;
                    downloadPage();
                }

			}else{
				
				if(Consts.isDebug){
					Log.w(TAG, "[" + timeStamp + "] All pages downloaded - " + successCount + " / " + this.totalDownloads);
				}

                if(mListener != null){
                    // Equality requires every stacked item to have finished, been present or had
                    // an empty URL; any failed or skipped download gives a failure.
                    if(successCount == this.totalDownloads) {
                        if (Consts.isDebug) {
                            Log.w(TAG, "[" + timeStamp + " edition complete");
                        }
                        mListener.progressiveDownloadComplete();
                    }else{
                        if (Consts.isDebug) {
                            Log.e(TAG, "[" + timeStamp + " edition failed");
                        }
                        mListener.ProgressiveDownloadFailed();
                    }
                }
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Sets the flag first so any callback arriving after this returns at the top of downloadPage,
	 * then stops both downloaders and reports failure once.
	 */
	public void cancel(){

		try{

			if(Consts.isDebug){
				Log.e(TAG, "[" + timeStamp + "] Cancelled");
			}
			
			this.isCancelled = true;
			
			if(this.mApplication != null && ReaderManager.mDownloadManager != null){
				// currentUrl is null if no page PDF has started through the manager yet.
				ReaderManager.mDownloadManager.cancelDownload(this.currentUrl, new DownloaderException(DownloaderException.ERROR.REQUEST_CANCELLED));
			}
			
			if(this.assetDownloader != null){
				// Passing true asks for the running asset task to be interrupted rather than left
				// to finish.
				this.assetDownloader.cancel(true);
			}
			
			if(mListener != null){
				mListener.ProgressiveDownloadFailed();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
