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
