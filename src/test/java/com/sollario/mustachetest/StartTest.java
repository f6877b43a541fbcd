package com.sollario.mustachetest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import standin.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start in its host: the stand-in content server on 127.0.0.1:8765 (the address the app's URL strings
 * name), then the launcher activity the manifest names, with the application the manifest names. The start-up runs as
 * on a device; the host only does what a user would: it answers each dialog shown with its positive button, and opens
 * each activity the screen on top starts. Each screen reached is printed (class and visible texts) and saved as a PNG
 * under target/screens/.
 *
 * Run: mvn -o test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real drawing (text included) for the screenshots
public class StartTest {

    static final int PORT = 8765;
    static final String MAIN_SCREEN = "com.sollario.mustachetest.activity.MixedMainActivity";
    static final File SCREENS = new File("target/screens");

    ContentServer mServer;
    final List<Activity> mActivities = new ArrayList<>();
    final Set<Dialog> mAnswered = new LinkedHashSet<>();
    int mShots;

    @After
    public void tearDown() {
        for (Activity activity : mActivities) {
            if (!activity.isFinishing())
                activity.finish();
        }
        idle();
        if (mServer != null)
            mServer.stop();
    }

    /** The start reaches the main screen, which shows the sections the server sent (and not the one it left out). */
    @Test
    public void startReachesTheMainScreenShowingTheServersSections() throws Exception {
        mServer = startServer();

        Activity main = run("start", 90_000, a -> MAIN_SCREEN.equals(a.getClass().getName())
                && shows(a, "News") && shows(a, "Sport"));

        System.out.println("[start] requests to the server:");
        for (String request : new ArrayList<>(mServer.mRequests))
            System.out.println("    " + request);
        assertNotNull("the start did not reach the main screen showing the sections", main);
        assertEquals(MAIN_SCREEN, main.getClass().getName());
        assertTrue(visibleTexts(main).toString(), shows(main, "News") && shows(main, "Sport"));
        assertFalse("a section the zone leaves inactive was shown: " + visibleTexts(main), shows(main, "Business"));
        assertTrue(mServer.mRequests.toString(), mServer.mRequests.stream().anyMatch(r -> r.contains("config.zip")));
    }

    /** Offline on a first start (no server, no kept config), the splash shows its offline page with the retry button. */
    @Test
    public void offlineTheSplashShowsItsOfflinePageWithTheRetryButton() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        Activity splash = run("offline", 20_000, a -> retryButton(a) != null);

        assertNotNull(splash);
        View retry = retryButton(splash);
        assertNotNull("no retry button shown: " + visibleTexts(splash), retry);
        assertTrue(retry.isShown());
    }

    // ---------------------------------------------------------------------------------------------------------------

    /** The server on the port the app's URLs name; while another run on this machine holds that port, it waits. */
    static ContentServer startServer() throws Exception {
        for (long deadline = System.currentTimeMillis() + 120_000; ; Thread.sleep(500)) {
            try {
                return ContentServer.start(PORT, new File("stubs/server/content"));
            } catch (java.net.BindException inUse) {
                if (System.currentTimeMillis() > deadline)
                    throw inUse;
            }
        }
    }

    /**
     * Launches the manifest's launcher and follows the start until done holds for a screen reached (or the deadline),
     * then lets it settle and returns that screen.
     */
    Activity run(String name, long millis, java.util.function.Predicate<Activity> done) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = pm.resolveActivity(launch, 0);
        assertNotNull("the manifest names no launcher activity", launcher);
        System.out.println("[" + name + "] application " + app.getClass().getName() + ", launcher " + launcher.activityInfo.name);
        launch.setClassName(app, launcher.activityInfo.name);
        // every permission the manifest asks for is granted, as a user accepting them would
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        open(launch);

        long deadline = System.currentTimeMillis() + millis;
        Activity reached = null;
        int settle = 0;
        while (System.currentTimeMillis() < deadline && (reached == null || settle++ < 100)) {
            idle();
            Intent next = null;
            for (int i = mActivities.size() - 1; next == null && i >= 0; i--) {
                next = shadowOf(mActivities.get(i)).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    show(name, mActivities.get(i));
                    open(next);
                }
            }
            if (next != null)
                continue;
            Activity top = top();
            if (top == null)
                break;
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && mAnswered.add(dialog)) {
                show(name, dialog);
                View positive = dialog.findViewById(android.R.id.button1);
                if (positive != null)
                    positive.performClick();
                continue;
            }
            for (int i = 0; reached == null && i < mActivities.size(); i++) {
                Activity a = mActivities.get(i);
                if (!a.isFinishing() && done.test(a))
                    reached = a;
            }
        }
        Activity top = top();
        if (top != null)
            show(name + (reached == null ? " (deadline)" : ""), top);
        return reached;
    }

    void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        mActivities.add(Robolectric.buildActivity(type, intent).setup().get());
    }

    Activity top() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (!mActivities.get(i).isFinishing() && !mActivities.get(i).isDestroyed())
                return mActivities.get(i);
        }
        return null;
    }

    /** Runs what is due on the main thread, and lets 10 ms pass there (the start's timers run on that clock). */
    static void idle() {
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static View retryButton(Activity splash) {
        int id = splash.getResources().getIdentifier("button", "id", splash.getPackageName());
        View button = id == 0 ? null : splash.findViewById(id);
        return button != null && button.isShown() ? button : null;
    }

    /** Prints the screen's class and visible texts, and saves it as a PNG. */
    void show(String name, Object screen) throws Exception {
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : ((Dialog) screen).getWindow().getDecorView();
        String title = screen.getClass().getName();
        System.out.println("[" + name + "] screen " + title);
        for (String text : visibleTexts(root))
            System.out.println("    " + text.replace('\n', ' '));
        SCREENS.mkdirs();
        File png = new File(SCREENS, String.format("%s-%02d-%s.png", name.replaceAll("\\W+", "_"), ++mShots, screen.getClass().getSimpleName()));
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("    -> " + png.getPath());
        }
    }

    /** Whether the screen shows the text (as a whole text, in any letter case: tabs show their titles in capitals). */
    static boolean shows(Activity activity, String text) {
        return visibleTexts(activity).stream().anyMatch(t -> t.equalsIgnoreCase(text));
    }

    static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown text views, and the text of the pages loaded in shown web views, in view order. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0)
                texts.add(text.toString().trim());
        } else if (view instanceof WebView) {
            String data = shadowOf((WebView) view).getLastLoadData() != null ? shadowOf((WebView) view).getLastLoadData().data
                    : shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null ? shadowOf((WebView) view).getLastLoadDataWithBaseURL().data : null;
            if (data != null) {
                String page = Html.fromHtml(data.replaceAll("(?s)<(script|style)[^>]*>.*?</\\1>", ""), Html.FROM_HTML_MODE_COMPACT).toString();
                for (String line : page.split("\n")) {
                    if (line.trim().length() > 0)
                        texts.add(line.trim());
                }
            } else if (shadowOf((WebView) view).getLastLoadedUrl() != null) {
                texts.add("[web page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
