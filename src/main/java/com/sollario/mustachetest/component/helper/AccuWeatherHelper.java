/*
 * init, or any later downloadWeather call, builds the URL on the calling thread. It then fetches
 * and parses on a new thread and posts the outcome to the main thread, where each registered
 * listener gets either the parsed conditions or the exception. destroy sets mDestroyed and empties
 * mListeners, so a post that arrives afterwards does nothing.
 */
package com.sollario.mustachetest.component.helper;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.OnEventListener;
import com.sollario.mustachetest.object.weather.Accuweather_Temperature;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fetches the current conditions (AccuWeather format) for the device's last known location, or
 * for no location when it has none or may not read it, and tells each listener on the main
 * thread. destroy() stops further results.
 */
public class AccuWeatherHelper {

    /**
     * Callers add to this list directly. It is iterated over a copy, so a listener may remove
     * itself during its callback.
     */
    public List<OnEventListener<Accuweather_Temperature>> mListeners = new ArrayList<>();

    /**
     * The conditions URL template (R.string.urls_accuweather_currentConditions).
     */
    public String mUrlTemplate;

    protected MustacheApplication mApplication;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read only inside the posted main-thread runnable and set by destroy.
     */
    protected boolean mDestroyed;

    public AccuWeatherHelper(MustacheApplication application) {
        mApplication = application;
        // Read once here, but it may be replaced before the next downloadWeather call.
        mUrlTemplate = application.getString(R.string.urls_accuweather_currentConditions);
    }

    public void init() {
        downloadWeather();
    }

    public void downloadWeather() {
        // The URL, including the location lookup, is built before the thread starts, so it uses
        // the location at call time.
        final String url = getWeatherUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Accuweather_Temperature result = null;
                Exception error = null;
                try {
                    result = parse(fetch(url));
                } catch (Exception e) {
                    error = e;
                }
                final Accuweather_Temperature temperature = result;
                final Exception failure = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Results that arrive after destroy() are dropped, even when the request
                        // succeeded.
                        if (mDestroyed) return;
                        for (OnEventListener<Accuweather_Temperature> listener : new ArrayList<>(mListeners)) {
                            // temperature is null only when fetch or parse threw, so onFailure
                            // always receives that exception.
                            if (temperature != null) listener.onSuccess(temperature);
                            else listener.onFailure(failure);
                        }
                    }
                });
            }
        }, "AccuWeatherHelper").start();
    }

    public void destroy() {
        mDestroyed = true;
        mListeners.clear();
    }

    /**
     * The conditions URL with {LAT}, {LON} and {LANG} filled (location empty when unknown).
     */
    protected String getWeatherUrl() {
        String lat = "", lon = "";
        try {
            // Without coarse location permission, or with no cached network fix, lat and lon stay
            // empty and the URL carries no location.
            if (mApplication.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationManager manager = (LocationManager) mApplication.getSystemService(MustacheApplication.LOCATION_SERVICE);
                // Only the cached fix is read; no new fix is requested, so the fix may be stale.
                Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    lat = String.valueOf(location.getLatitude());
                    lon = String.valueOf(location.getLongitude());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, locale en_US with a fix at 51.5, -0.12 fills {LANG} with "en-us", {LAT}
        // with "51.5" and {LON} with "-0.12".
        return mUrlTemplate
                .replace("{LAT}", lat).replace("{LON}", lon)
                .replace("{LANG}", Locale.getDefault().toString().toLowerCase().replace("_", "-"));
    }

    protected String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("Weather request failed: " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads the first entry of a current-conditions array: WeatherIcon, Temperature.Imperial
     * {Value, Unit} and MobileLink.
     */
    protected Accuweather_Temperature parse(String json) throws Exception {
        // An empty array makes getJSONObject(0) throw, and listeners then get onFailure.
        JSONObject conditions = new JSONArray(json).getJSONObject(0);
        Accuweather_Temperature temperature = new Accuweather_Temperature();
        // A missing WeatherIcon becomes -1 and a missing MobileLink becomes null.
        temperature.WeatherIcon = conditions.optInt("WeatherIcon", -1);
        temperature.MobileLink = conditions.optString("MobileLink", null);
        // Temperature, Imperial and Value are required; any of them missing throws. Unit defaults
        // to an empty string.
        JSONObject imperial = conditions.getJSONObject("Temperature").getJSONObject("Imperial");
        temperature.Temperature.Imperial.Value = imperial.getDouble("Value");
        temperature.Temperature.Imperial.Unit = imperial.optString("Unit");
        return temperature;
    }
}
