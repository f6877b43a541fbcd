package com.sollario.mustachetest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sollario.mustachetest.activity.Activity_Mixed_Splashscreen;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.ContentServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the app's start against the stand-in content server, as a user starts it: the launcher
 * (splash) downloads the config from the server and starts the screen it chooses, which is then built with
 * that intent. The server serves a copy of stubs/server/content whose config/app.json a test may adjust.
 */
public final class AppStart
{
    /** The port the res URL strings name. */
    private static final int PORT = 8765;

    public interface Edit
    {
        void edit(JSONObject appJson) throws Exception;
    }

    private AppStart()
    {
    }

    /** Starts the server on a copy of the sample content, with app.json adjusted by edit (may be null). */
    public static ContentServer serve(Edit edit) throws Exception
    {
        Path copy = Files.createTempDirectory("content");
        Path source = new File("stubs/server/content").toPath();
        try (Stream<Path> files = Files.walk(source))
        {
            for (Path p : (Iterable<Path>) files::iterator)
            {
                Path target = copy.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(target);
                else
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        if (edit != null)
        {
            File appJson = copy.resolve("config/app.json").toFile();
            JSONObject json = new JSONObject(new String(Files.readAllBytes(appJson.toPath()), StandardCharsets.UTF_8));
            edit.edit(json);
            Files.write(appJson.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Other test runs on this machine may hold the port for a while: wait for it.
        long deadline = System.currentTimeMillis() + 120000;
        while (true)
        {
            try
            {
                return ContentServer.start(PORT, copy.toFile());
            }
            catch (BindException ex)
            {
                if (System.currentTimeMillis() > deadline)
                    throw ex;
                Thread.sleep(200);
            }
        }
    }

    /** Runs the launcher until it starts the next screen, and builds that screen with the intent it got. */
    public static <T extends Activity> ActivityController<T> start(Class<T> expected) throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        // The privacy consent was given on an earlier run.
        app.getSharedPreferences("userPreferences", Context.MODE_PRIVATE).edit().putBoolean("GDPR_dialog_response", true).commit();
        Robolectric.buildActivity(Activity_Mixed_Splashscreen.class).setup();
        final Intent[] next = new Intent[1];
        waitFor(60000, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, next[0]).setup();
    }

    /** Starts an edition-only app on the edition home of the template; returns the home fragment once it shows text. */
    public static androidx.fragment.app.Fragment startEditionHome(final String template, String text) throws Exception
    {
        com.sollario.mustachetest.activity.MixedMainActivity main = start(com.sollario.mustachetest.activity.MixedMainActivity.class).get();
        final androidx.fragment.app.Fragment[] home = new androidx.fragment.app.Fragment[1];
        try
        {
            waitFor(20000, () -> {
                for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments())
                    if (f instanceof com.sollario.mustachetest.fragment.content.Fragment_MixedContent_Edition)
                        home[0] = f.getChildFragmentManager().findFragmentById(R.id.editionFragment_content);
                return home[0] != null && home[0].getView() != null && findText(home[0].getView(), text) != null;
            });
        }
        catch (AssertionError e)
        {
            throw new AssertionError(template + ": " + home[0] + " shows no '" + text + "'", e);
        }
        return home[0];
    }

    /** The edition-only config with the template for phone and tablet. */
    public static Edit editionOnly(final String template)
    {
        return json -> {
            json.getJSONObject("Settings").put("isEditionOnlyApp", true);
            json.getJSONObject("Templates").put("phone", template).put("tablet", template);
        };
    }

    /** The first shown TextView under v whose text contains text. */
    public static android.widget.TextView findText(android.view.View v, String text)
    {
        return findText(v, text, true);
    }

    /** The first TextView under v whose text is text (or contains it, for shown ones only). */
    public static android.widget.TextView findText(android.view.View v, String text, boolean shown)
    {
        String t0 = v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText().toString() : null;
        if (t0 != null && (shown ? t0.contains(text) && v.isShown() : t0.equals(text)))
            return (android.widget.TextView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
            {
                android.widget.TextView t = findText(((android.view.ViewGroup) v).getChildAt(i), text, shown);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** The first shown view under v tagged with the edition of this name (the views an edition home makes tappable). */
    public static android.view.View findEdition(android.view.View v, String name)
    {
        Object stub = v.getTag(R.id.tag_editionStub);
        if (stub instanceof com.sollario.readersdk.components.objects.EditionStub
                && name.equals(((com.sollario.readersdk.components.objects.EditionStub) stub).mName) && v.isShown() && v.hasOnClickListeners())
            return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
            {
                android.view.View t = findEdition(((android.view.ViewGroup) v).getChildAt(i), name);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** The first fragment of the class in the activity's fragment tree. */
    public static <F extends androidx.fragment.app.Fragment> F findFragment(androidx.fragment.app.FragmentManager fm, Class<F> type)
    {
        for (androidx.fragment.app.Fragment f : fm.getFragments())
        {
            if (type.isInstance(f))
                return type.cast(f);
            if (f.isAdded())
            {
                F child = findFragment(f.getChildFragmentManager(), type);
                if (child != null)
                    return child;
            }
        }
        return null;
    }

    /** Plays the system DownloadManager for the requests made so far: fetches each from the server, reports it done. */
    public static void serveSystemDownloads(java.util.Set<Long> served) throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        android.app.DownloadManager dm = (android.app.DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager host = shadowOf(dm);
        for (long id = 0; id < 500; id++)
        {
            android.app.DownloadManager.Request request = host.getRequest(id);
            if (request == null || !served.add(id))
                continue;
            File local = new File(app.getCacheDir(), "dm-" + id + ".download");
            try (java.io.InputStream in = new java.net.URL(shadowOf(request).getUri().toString()).openStream())
            {
                Files.write(local.toPath(), in.readAllBytes());
            }
            request.setDestinationUri(android.net.Uri.fromFile(local));
            shadowOf(request).setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /** The next screen started, passing over the data capture form the main screen opens at its start. */
    public static Intent nextStarted() throws InterruptedException
    {
        final Intent[] next = new Intent[1];
        waitFor(10000, () -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && !com.sollario.mustachetest.fragment.datacapture.Fragment_DataCaptureForm.class.getName()
                    .equals(next[0].getStringExtra("loadThisFragment"));
        });
        return next[0];
    }

    /** Lets the main looper and the background threads run until done, or fails at the deadline. */
    public static void waitFor(long millis, BooleanSupplier done) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
