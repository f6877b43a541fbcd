/*
 * A stand-in for the AT Internet Tracker SDK's Tracker, because no registry serves the SDK. It keeps the
 * collector settings it is given (site, log, secured log, domain, secure mode, storage) and sends each screen
 * view as a GET to <http|https>://<log>[.<domain>]/hit.xiti. With storage "required" or "always", a hit that
 * can't be sent is kept offline until dispatch().
 */
package com.atinternet.tracker;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tracker {

    private final HashMap<String, Object> mConfig = new HashMap<>();
    private final Offline mOffline = new Offline(this);
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    Tracker() {
        mConfig.put("secure", false);
        mConfig.put("storage", "never");
    }

    public Tracker setSiteId(int siteId, SetConfigCallback callback, boolean sync) {
        return setConfig("site", siteId, callback);
    }

    public Tracker setLog(String log, SetConfigCallback callback, boolean sync) {
        return setConfig("log", log, callback);
    }

    public Tracker setSecuredLog(String log, SetConfigCallback callback, boolean sync) {
        return setConfig("logSSL", log, callback);
    }

    public Tracker setDomain(String domain, SetConfigCallback callback, boolean sync) {
        return setConfig("domain", domain, callback);
    }

    public Tracker setSecureModeEnabled(boolean enabled, SetConfigCallback callback) {
        return setConfig("secure", enabled, callback);
    }

    public synchronized Tracker setConfig(String key, Object value, SetConfigCallback callback) {
        mConfig.put(key, value);
        if (callback != null) {
            callback.setConfigEnd();
        }
        return this;
    }

    public Screens Screens() {
        return new Screens(this);
    }

    public Offline Offline() {
        return mOffline;
    }

    /** The hit URL for a screen view, on the collector the settings name. */
    synchronized String buildHit(String name, String customObjects) throws Exception {
        boolean secure = Boolean.TRUE.equals(mConfig.get("secure"));
        String log = String.valueOf(mConfig.get(secure ? "logSSL" : "log"));
        String domain = (String) mConfig.get("domain");
        String host = TextUtils.isEmpty(domain) ? log : log + "." + domain;
        String hit = (secure ? "https://" : "http://") + host + "/hit.xiti?s=" + mConfig.get("site")
                + "&p=" + java.net.URLEncoder.encode(name, "UTF-8");
        if (customObjects != null) {
            hit += "&stc=" + java.net.URLEncoder.encode(customObjects, "UTF-8");
        }
        return hit;
    }

    void send(final String hit) {
        final boolean keep = !"never".equals(mConfig.get("storage"));
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!get(hit) && keep) {
                    mOffline.store(hit);
                }
            }
        });
    }

    void runInOrder(Runnable task) {
        mExecutor.execute(task);
    }

    static boolean get(String hit) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(hit).openConnection();
            int code = connection.getResponseCode();
            connection.disconnect();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        }
    }
}
