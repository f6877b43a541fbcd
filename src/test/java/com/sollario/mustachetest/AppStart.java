package com.sollario.mustachetest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.sollario.mustachetest.activity.Activity_Mixed_Splashscreen;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.ContentServer;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/**
 * Test support: the program's start in its host against the stand-in content server on 127.0.0.1:8765 (the address
 * the app's URL strings name). It launches the manifest's launcher and does only what a user would: opens each
 * activity the screen on top starts and answers each dialog with its positive button, until a screen is reached.
 */
public class AppStart {

    public static final int PORT = 8765;

    public ContentServer mServer;
    public final List<Activity> mActivities = new ArrayList<>();
    public final Set<Dialog> mAnswered = new HashSet<>();

    public interface Edit {
        void edit(JSONObject appJson) throws Exception;
    }

    /** Starts the server on a copy of the sample content, with app.json adjusted by edit (may be null). */
    public static ContentServer serve(Edit edit) throws Exception {
        File copy = copyOfContent(Files.createTempDirectory("content").toFile());
        if (edit != null) {
            File appJson = new File(copy, "config/app.json");
            JSONObject json = new JSONObject(new String(Files.readAllBytes(appJson.toPath()), StandardCharsets.UTF_8));
            edit.edit(json);
            Files.write(appJson.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new AppStart(copy).mServer;
    }

    /** Runs the launcher until it starts the next screen, and builds that screen with the intent it got. */
    public static <T extends Activity> ActivityController<T> start(Class<T> expected) throws Exception {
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
    public static void waitFor(long millis, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Starts the server on the sample content (waiting while another run holds the port). */
    public AppStart(File content) throws Exception {
        long deadline = System.currentTimeMillis() + 300_000;
        while (mServer == null) {
            try {
                mServer = ContentServer.start(PORT, content);
                System.out.println("[start] server up");
            } catch (BindException ex) {
                if (System.currentTimeMillis() > deadline)
                    throw ex;
                Thread.sleep(250);
            }
        }
    }

    public AppStart() throws Exception {
        this(new File("stubs/server/content"));
    }

    /** A copy of the sample content a test may adjust. */
    public static File copyOfContent(File target) throws IOException {
        Path from = new File("stubs/server/content").toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path to = target.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(to);
                else
                    Files.copy(p, to);
            }
        }
        return target;
    }

    /** Launches the manifest's launcher and follows the start until a screen of the given class is reached. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Class<T> screen, long millis) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        launch.setClassName(app, pm.resolveActivity(launch, 0).activityInfo.name);
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        open(launch);
        return (T) follow(a -> screen.isInstance(a), millis);
    }

    /** Follows the screens (opening started activities, answering dialogs) until one satisfies done. */
    public Activity follow(Predicate<Activity> done, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        long report = 0;
        while (System.currentTimeMillis() < deadline) {
            idle();
            deliverResults();
            Activity top = top();
            if (System.currentTimeMillis() > report) {
                report = System.currentTimeMillis() + 5000;
                System.out.println("[start] top " + top);
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                continue;
            }
            if (top == null)
                return null;
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && mAnswered.add(dialog)) {
                View positive = dialog.findViewById(android.R.id.button1);
                if (positive != null)
                    positive.performClick();
                continue;
            }
            for (Activity a : mActivities) {
                if (!a.isFinishing() && !a.isDestroyed() && done.test(a))
                    return a;
            }
        }
        return null;
    }

    public Activity open(Intent intent) throws Exception {
        Activity parent = top();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        mActivities.add(activity);
        if (parent != null)
            mParents.put(activity, parent);
        return activity;
    }

    private final java.util.Map<Activity, Activity> mParents = new java.util.HashMap<>();

    /** Hands the result of each screen that has finished back to the screen that started it (as the system would). */
    public void deliverResults() {
        for (Activity child : new ArrayList<>(mParents.keySet())) {
            if (child.isFinishing()) {
                Activity parent = mParents.remove(child);
                try {
                    shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without asking for a result
                }
            }
        }
    }

    public Activity top() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (!mActivities.get(i).isFinishing() && !mActivities.get(i).isDestroyed())
                return mActivities.get(i);
        }
        return null;
    }

    /** Runs the main looper until the condition holds (or the deadline). */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            idle();
            if (condition.getAsBoolean())
                return true;
        }
        return false;
    }

    /** Runs the main looper with its clock moving on as on a device (posted delays fall due). */
    public static void idle() {
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * After the main screen is reached the start goes on: the data capture form (the user backs out of it) and the
     * push opt-in question (answered yes).
     */
    public void passStartQuestions() throws Exception {
        Activity form = follow(a -> String.valueOf(a.getIntent().getStringExtra("loadThisFragment")).endsWith(".Fragment_DataCaptureForm"), 20_000);
        if (form == null)
            throw new AssertionError("no data capture form");
        form.finish();
        if (follow(a -> mAnswered.stream().anyMatch(d -> d instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("notifications")), 20_000) == null)
            throw new AssertionError("no push opt-in question");
    }

    /** What a tap led to: the screen started (with the fragment it hosts), a chooser's inner intent, or a dialog. */
    public String tap(View view, long millis) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || (ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)), millis);
        Intent intent = started[0];
        if (intent == null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == before || dialog == null)
                return "nothing";
            dialog.dismiss();
            return "dialog " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() + "|" + shadowOf((AlertDialog) dialog).getMessage() : dialog.getClass().getSimpleName());
        }
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            return "chooser " + inner.getAction() + (inner.getData() != null ? " " + inner.getData() : "");
        }
        if (intent.getComponent() == null)
            return intent.getAction() + " " + intent.getData();
        String fragment = intent.getStringExtra("loadThisFragment");
        String screen = intent.getComponent().getShortClassName().replaceAll(".*\\.", "")
                + (fragment != null ? "/" + fragment.replaceAll(".*\\.", "") : "");
        // the user sees the screen, then goes back
        Activity opened = open(intent);
        waitFor(() -> false, 300);
        opened.finish();
        waitFor(() -> false, 100);
        deliverResults();
        return screen;
    }

    /** The shown view whose text is the given one. */
    public static View findExactText(View view, String text) {
        if (!view.isShown())
            return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim()))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findExactText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    public void stop() {
        for (Activity activity : mActivities) {
            if (!activity.isFinishing())
                activity.finish();
        }
        idle();
        if (mServer != null)
            mServer.stop();
    }
}
