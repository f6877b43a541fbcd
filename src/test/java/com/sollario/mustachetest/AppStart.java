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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import standin.ContentServer;

import static org.robolectric.Shadows.shadowOf;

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
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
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
    public static View findText(View view, String text) {
        if (!view.isShown())
            return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim()))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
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
