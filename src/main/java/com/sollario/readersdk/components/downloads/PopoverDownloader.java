/*
 * Fetches an edition's popover data in two chained HTTP stages: first an assets list, then the
 * popover list, whose URLs it groups by parent page number. A caller sets context, editionGuid and
 * mSuccessListener, then calls downloadPopovers. Each stage sets mDownloadUrl and mListener before
 * doDownload reads them, and the first stage's finished callback starts the second. After a
 * successful parse the shared mDownloader is marked as parsed and set to null; after most failures
 * it is marked as not parsed. Results land in the public assetsList and popoverList fields, and
 * the listener hears complete or failed.
 */
package com.sollario.readersdk.components.downloads;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpRetrieverV25;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.parsers.PopoverListParser;
import com.sollario.readersdk.components.downloads.parsers.PopoverParser;
import com.sollario.readersdk.components.objects.PopoverStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.utilities.Consts;
import com.sollario.utilities.NetworkUtils;

import java.util.ArrayList;

public class PopoverDownloader {

    public static final String TAG = "PopoverDownloader";
    /**
     * Shared by both stages; replaced before each doDownload call and read only there.
     */
    protected PS_HttpRetrieverV25.HttpRetrieverListenerV25 mListener;
    protected PS_HttpRetrieverV25 mDownloader;
    protected String mDownloadUrl;
    public String folderPath;
    public ArrayList<String> assetsList;
    public Context context;
    public SparseArray<ArrayList<String>> popoverList;
    /**
     * Set once per run and written into the debug log lines so messages from one run can be
     * matched up.
     */
    protected long timeStamp;
    protected boolean isCancelled = false;
    public Listeners.CompleteFailedListener mSuccessListener;
    public String editionGuid, publicationGuid;

    /**
     * Does nothing without a context. The URL joins two string resources and replaces the
     * {EDITION_GUID} placeholder with editionGuid; a null editionGuid makes replace throw, which
     * the outer catch only prints.
     */
    public void downloadPopovers() {
        try {
            if (context != null) {
                timeStamp = System.currentTimeMillis();
                //First download the assets list
                mDownloadUrl = (context.getString(R.string.dns_root) + context.getString(R.string.urls_readerPopover_assets));
                mDownloadUrl = mDownloadUrl.replace("{EDITION_GUID}", editionGuid);
                mListener = new PS_HttpRetrieverV25.HttpRetrieverListenerV25() {

                    @Override
                    public void finished(String textResult, boolean fromCache) {
                        try {
                            parseAssetList(textResult, fromCache);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void cancelled() {
                        try {
                            if (mSuccessListener != null) {
                                mSuccessListener.failed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(DownloaderException ex) {
                        try {
                            if (!ex.error().equals(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE)) {
                                if (mDownloader != null) {
                                    mDownloader.fileDidNotParse(context, mDownloadUrl, "feeds", false, true, false);
                                    mDownloader = null;
                                }
                            } else {
                                if (mSuccessListener != null) {
                                    mSuccessListener.failed();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                doDownload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the retriever form by connection. Wi-Fi gets the five-argument form and no network
     * gets the seven-argument form. On another connection the seven-argument form is used only
     * when ReaderManager.fileExists reports the URL present. The retriever starts with execute and
     * answers through whichever mListener is current.
     */
    protected void doDownload() {
        try {
            if (NetworkUtils.isConnected(context)) {
                if (NetworkUtils.isConnectedWifi(context)) {
                    mDownloader = new PS_HttpRetrieverV25(context, mDownloadUrl, "feeds", Boolean.valueOf(true), mListener);
                } else {
                    boolean exists = ReaderManager.fileExists(mDownloadUrl);
                    if (exists) {
                        mDownloader = new PS_HttpRetrieverV25(context, mDownloadUrl, "feeds", Boolean.valueOf(true), Boolean.valueOf(true), Boolean.valueOf(true), mListener);
                    } else {
                        mDownloader = new PS_HttpRetrieverV25(context, mDownloadUrl, "feeds", Boolean.valueOf(true), mListener);
                    }
                }
            } else {
                mDownloader = new PS_HttpRetrieverV25(context, mDownloadUrl, "feeds", Boolean.valueOf(true), Boolean.valueOf(true), Boolean.valueOf(true), mListener);
            }
            mDownloader.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The assets list is stored, and the downloader marked as parsed, only when parsing gives a
     * non-empty list; otherwise assetsList keeps its old value. The second stage starts in either
     * case.
     */
    protected void parseAssetList(String textResult, boolean fromCache) {
        try {
            ArrayList<String> parsed = PopoverParser.parseAssetsList(textResult);
            if (parsed != null && parsed.size() > 0) {
                if (mDownloader != null) {
                    if (context != null) {
                        // Skipped after cancel, since cancel clears context.
                        mDownloader.fileParsedCorrectly(context, mDownloadUrl, "feeds", fromCache);
                        mDownloader = null;
                    }
                }
                this.assetsList = parsed;
            }

            downloadPopoverContents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses context without a null check, so calling this after cancel throws inside the try and
     * the exception is only printed, with no listener call.
     */
    protected void downloadPopoverContents() {
        try {
            if (Consts.isDebug) {
                Log.e(TAG, "Downloaded all assets, downloading contents");
            }

            mDownloadUrl = (context.getString(R.string.dns_root) + context.getString(R.string.urls_readerPopovers));
            mDownloadUrl = mDownloadUrl.replace("{EDITION_GUID}", editionGuid);
            mListener = new PS_HttpRetrieverV25.HttpRetrieverListenerV25() {

                @Override
                public void finished(String textResult, boolean fromCache) {
                    try {
                        if (Consts.isDebug) {
                            Log.w(TAG, "[" + timeStamp + "] popover content downloaded, parsing");
                        }
                        parsePopoverList(textResult, fromCache);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void cancelled() {
                    try {
                        if (mSuccessListener != null) {
                            mSuccessListener.failed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(DownloaderException ex) {
                    try {
                        if (Consts.isDebug) {
                            Log.e(TAG, "[" + timeStamp + "] popover content failed to download");
                        }
                        // Same split as the first stage, plus a context check before marking the
                        // URL not parsed.
                        if (!ex.error().equals(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE)) {
                            if (mDownloader != null) {
                                if (context != null) {
                                    mDownloader.fileDidNotParse(context, mDownloadUrl, "feeds", false, true, false);
                                    mDownloader = null;
                                }
                            }
                        } else {
                            if (mSuccessListener != null) {
                                mSuccessListener.failed();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            doDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null parse result reports failed. A non-null list is marked parsed; if it has entries,
     * URLs are grouped by parentPageNumber, e.g. stubs (page 2, a), (page 2, b), (page 5, c) give
     * {2: [a, b], 5: [c]}, then complete is called. An empty list calls neither complete nor
     * failed and leaves popoverList as it was.
     */
    protected void parsePopoverList(String textResult, boolean fromCache) {
        try {
            ArrayList<PopoverStub> popoverStubList = PopoverListParser.parsePopoverList(textResult);

            if (popoverStubList != null) {
                if (mDownloader != null) {
                    mDownloader.fileParsedCorrectly(context, mDownloadUrl, "feeds", fromCache);
                    mDownloader = null;
                }
                if (popoverStubList.size() > 0) {
                    // A fresh SparseArray per parse, so an earlier run's results are replaced, not
                    // merged.
                    popoverList = new SparseArray<ArrayList<String>>();
                    for (PopoverStub popover : popoverStubList) {
                        ArrayList<String> currentPageUrls = popoverList.get(popover.parentPageNumber);
                        if (currentPageUrls == null) {
                            currentPageUrls = new ArrayList<String>();
                        }
                        currentPageUrls.add(popover.url);
                        // Keeps each list's capacity equal to its size after every add.
                        currentPageUrls.trimToSize();
                        popoverList.put(popover.parentPageNumber, currentPageUrls);
                    }
                    if (mSuccessListener != null) {
                        mSuccessListener.complete();
                    }
                }
            } else {
                if (Consts.isDebug) {
                    Log.e(TAG, "[" + timeStamp + "] popover list failed to parse");
                }
                if (mSuccessListener != null) {
                    mSuccessListener.failed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing context stops a later downloadPopovers call and the parsed-marking in
     * parseAssetList; nothing is called on mDownloader here.
     */
    public void cancel() {
        isCancelled = true;
        this.context = null;
    }
}
