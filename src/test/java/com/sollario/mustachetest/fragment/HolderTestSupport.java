/*
 * Starts the fragment holder activity under Robolectric for a given fragment class, and polls the
 * main looper until a test's condition holds. A test calls open first, then waitFor for anything
 * the screen loads later.
 */
package com.sollario.mustachetest.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sollario.mustachetest.activity.Activity_Mixed_FragmentHolderPro;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opens a screen the way the app does: the fragment holder with "loadThisFragment" (and extras).
 */
public class HolderTestSupport
{
    public static ActivityController<Activity_Mixed_FragmentHolderPro> open(Class<? extends Fragment> fragment, Bundle extras)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Mixed_FragmentHolderPro.class);
        intent.putExtra("loadThisFragment", fragment.getName());
        intent.putExtra("fragmentTitle", "");
        if(extras != null)
            intent.putExtras(extras);
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // whatever those steps posted to the main looper.
        ActivityController<Activity_Mixed_FragmentHolderPro> controller = Robolectric.buildActivity(Activity_Mixed_FragmentHolderPro.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Runs the main looper until the condition holds (or 5 s pass). */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + 5000;
        while(!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Checked once more so the caller learns whether the condition held or the 5000 ms ran
        // out.
        return condition.getAsBoolean();
    }
}
