package com.sollario.mustachetest.fragment.setting;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.HolderTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MustacheApplication.class)
public class Fragment_SettingTest
{
    @Test
    public void nightModeSwitchTurnsNightModeOnAndKeepsIt()
    {
        MustacheApplication app = MustacheApplication.getInstance();
        Activity activity = HolderTestSupport.open(Fragment_Setting_NightMode.class, null).get();

        Switch nightMode = activity.findViewById(R.id.setting_switch);
        assertFalse(nightMode.isChecked());
        nightMode.performClick();

        assertTrue(app.mIsNightMode);
        assertTrue(app.getSharedPreferences("userPreferences", Context.MODE_PRIVATE).getBoolean("isNightMode", false));
    }

    @Test
    public void clearCacheButtonDeletesTheCachedFilesAfterConfirming() throws Exception
    {
        MustacheApplication app = MustacheApplication.getInstance();
        File cached = new File(app.getCacheDir(), "webcache/page");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();

        Activity activity = HolderTestSupport.open(Fragment_Setting_ClearCache.class, null).get();
        // The start's own set-up (cache helper, config helper, cache folder).
        app.init(activity, null);
        ((Button) activity.findViewById(R.id.setting_button)).performClick();

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(HolderTestSupport.waitFor(() -> !cached.exists()));
    }
}
