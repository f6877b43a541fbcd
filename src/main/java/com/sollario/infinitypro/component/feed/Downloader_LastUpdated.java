/*
 * Checks in the background whether the sections feed has changed since the copy kept on the
 * device, and reports the answer on the main thread. download resolves the URL and fetches it with
 * Downloader_Sections.fetch on a new thread. It compares the remote Last_Updated value with the
 * one that Downloader_Sections.saveFeed stored in the prefs, then posts one of three callbacks to
 * the listener.
 */
package com.sollario.infinitypro.component.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Consts;
import com.sollario.infinitypro.component.Listeners;

import org.json.JSONObject;

/**
 * Asks the last-updated feed (R.string.urls_lastUpdated) when the sections last changed and
 * compares that with the Last_Updated value of the sections kept on the device
 * (Downloader_Sections stores it).
 */
public class Downloader_LastUpdated {

    protected String mFeedUrl;
    public String mAppPlatId;

    protected void setFeedUrl() {
        // A null mAppPlatId puts an empty string in place of {APP_ID}. mAppPlatId must be set
        // before download, which rebuilds the URL on every call.
        mFeedUrl = mContext.getString(R.string.urls_lastUpdated).replace("{APP_ID}", mAppPlatId != null ? mAppPlatId : "");
    }

    protected Context mContext;

    public void download(final Context context, final Listeners.Listener_LastUpdated listener) {
        // The worker thread later reads the prefs through this context, so the application context
        // is kept rather than the caller's.
        mContext = context.getApplicationContext();
        setFeedUrl();
        final String url = mFeedUrl;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result;
                try {
                    String body = Downloader_Sections.fetch(url);
                    String remote = new JSONObject(body).optString(Consts.JSON_LAST_UPDATED, "");
                    SharedPreferences prefs = mContext.getSharedPreferences(Consts.FILE_PREFS, Context.MODE_PRIVATE);
                    String local = prefs.getString(Consts.FEED_LAST_UPDATE, "");
                    // 1 means an update is needed, and an empty or missing remote value also
                    // counts as changed. For example, remote "B" against local "A" gives 1, while
                    // equal non-empty values give 0. Any exception while fetching or parsing gives
                    // -1.
                    result = (TextUtils.isEmpty(remote) || !remote.equals(local)) ? 1 : 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = -1;
                }
                final int answer = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener drops the answer without any callback.
                        if (listener == null) {
                            return;
                        }
                        if (answer == 1) {
                            listener.updateRequired();
                        } else if (answer == 0) {
                            listener.noUpdate();
                        } else {
                            listener.downloadFailed();
                        }
                    }
                });
            }
        }).start();
    }
}
