package com.sollario.mustachetest.activity;

import android.view.View;

import com.sollario.mustachetest.AppStart;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The per-app config override with a custom launch screen (config-1002 of the sample, served here as this app's
 * override): the start ends on the custom launcher, and each of its buttons opens the screen its action names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Activity_CustomLauncherTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    AppStart mStart;

    @After
    public void tearDown() {
        if (mStart != null)
            mStart.stop();
    }

    @Test
    public void theStartEndsOnTheCustomLauncherWhoseButtonsOpenTheirScreens() throws Exception {
        File content = AppStart.copyOfContent(mFolder.newFolder("content"));
        assertEquals(true, new File(content, "config-1002").renameTo(new File(content, "config-1001")));
        mStart = new AppStart(content);

        Activity_CustomLauncher launcher = mStart.launch(Activity_CustomLauncher.class, 120_000);
        assertNotNull("the start reached no custom launcher", launcher);
        View root = launcher.getWindow().getDecorView();
        assertNotNull(AppStart.findExactText(root, "What would you like to read?"));

        assertEquals("Activity_Mixed_Settings", mStart.tap(AppStart.findExactText(root, "Settings"), 5000));
        assertEquals("Activity_Mixed_FragmentHolderPro/Fragment_Mixed_EditionArchivePro", mStart.tap(AppStart.findExactText(root, "Archive"), 5000));
        // no reader access: the paper and the supplements ask for a login first
        assertEquals("Activity_Mixed_FragmentHolderPro/Fragment_SubscriptionLogin_SollaRioCustom_WithSubs", mStart.tap(AppStart.findExactText(root, "Today's paper"), 15_000));
        assertEquals("Activity_Mixed_FragmentHolderPro/Fragment_SubscriptionLogin_SollaRioCustom_WithSubs", mStart.tap(AppStart.findExactText(root, "Supplements"), 5000));
        assertEquals("MixedMainActivity", mStart.tap(AppStart.findExactText(root, "Latest news"), 5000));
    }
}
