/*
 * Drives AccuWeatherHelper against a local HTTP server that serves a fixed current-conditions
 * response, then checks what reaches the registered listeners. The helper's URL template has its
 * fixed host and port swapped for the ephemeral server's. Listeners are a Result object that
 * counts callbacks, and waitFor pumps the main looper until one arrives or the time runs out. The
 * second test also checks that calling destroy right after downloadWeather keeps every callback
 * away.
 */
package com.sollario.mustachetest.component.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.OnEventListener;
import com.sollario.mustachetest.object.weather.Accuweather_Temperature;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The header weather: current conditions fetched and handed to the listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MustacheApplication.class)
public class AccuWeatherHelperTest {

    private HttpServer server;
    /**
     * Written by the test and read on the server thread, so a test can switch to 500 between
     * downloads.
     */
    private volatile int status = 200;
    /**
     * Holds the query string of the last request, which the first test inspects.
     */
    private volatile String query;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/weather/currentconditions", exchange -> {
            query = exchange.getRequestURI().getQuery();
            // A one-element JSON array. The fields read back by the first test are WeatherIcon 7,
            // Imperial 72.0 F and the MobileLink.
            byte[] body = ("[{\"WeatherText\":\"Sunny\",\"WeatherIcon\":7,"
                    + "\"Temperature\":{\"Metric\":{\"Value\":22.2,\"Unit\":\"C\"},\"Imperial\":{\"Value\":72.0,\"Unit\":\"F\"}},"
                    + "\"MobileLink\":\"http://127.0.0.1:8765/weather/page\"}]").getBytes(StandardCharsets.UTF_8);
            // With 200 the exact body length is sent. Otherwise -1 sends no body, so the helper
            // gets only the error status.
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            if (status == 200) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private AccuWeatherHelper helper() {
        AccuWeatherHelper helper = new AccuWeatherHelper((MustacheApplication) RuntimeEnvironment.getApplication());
        helper.mUrlTemplate = helper.mUrlTemplate.replace("http://127.0.0.1:8765", "http://127.0.0.1:" + server.getAddress().getPort());
        return helper;
    }

    private static class Result implements OnEventListener<Accuweather_Temperature> {
        Accuweather_Temperature temperature;
        Exception failure;
        /**
         * Counts both success and failure, so waitFor stops on whichever arrives, and a count
         * above 1 would show repeated delivery.
         */
        int calls;

        @Override
        public void onSuccess(Accuweather_Temperature result) {
            temperature = result;
            calls++;
        }

        @Override
        public void onFailure(Exception e) {
            failure = e;
            calls++;
        }
    }

    /**
     * Returns quietly at the deadline without asserting, so a caller can also check that nothing
     * arrived.
     */
    private static void waitFor(Result result, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (result.calls == 0 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void currentConditionsReachTheListener() throws Exception {
        AccuWeatherHelper helper = helper();
        Result result = new Result();
        helper.mListeners.add(result);

        helper.downloadWeather();
        waitFor(result, 10000);

        assertNotNull(result.temperature);
        assertEquals(7, result.temperature.WeatherIcon);
        assertEquals(72.0, result.temperature.Temperature.Imperial.Value, 0.001);
        assertEquals("F", result.temperature.Temperature.Imperial.Unit);
        assertEquals("http://127.0.0.1:8765/weather/page", result.temperature.MobileLink);
        // The query is passed as the assertion message, so a failure shows what the helper
        // actually sent.
        assertTrue(query, query.contains("language="));
    }

    @Test
    public void aServerErrorIsAFailureAndADestroyedHelperTellsNoOne() throws Exception {
        status = 500;
        AccuWeatherHelper helper = helper();
        Result result = new Result();
        helper.mListeners.add(result);
        helper.downloadWeather();
        // With status 500 the helper must call onFailure and leave the temperature unset.
        waitFor(result, 10000);
        assertNull(result.temperature);
        assertNotNull(result.failure);

        status = 200;
        AccuWeatherHelper destroyed = helper();
        Result late = new Result();
        destroyed.mListeners.add(late);
        destroyed.downloadWeather();
        // destroy runs straight after the download starts. The 200 response that follows must then
        // reach no listener.
        destroyed.destroy();
        // Only 1 second is spent here because no callback is expected, and the count is checked
        // afterwards.
        waitFor(late, 1000);
        assertEquals(0, late.calls);
    }
}
