/*
 * Adds a Fragment_Basic to a fully set-up AppCompatActivity and removes it again. It passes if the
 * removal throws nothing and the fragment ends up detached or no longer added.
 */
package com.sollario.infinitypro.fragment;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.sollario.infinitypro.BaseTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A screen of the layer leaves its activity cleanly.
 */
public class Fragment_BasicTest extends BaseTestCase {

	@Test
	public void aFragmentIsRemovedWithoutFailing() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		Fragment_Basic fragment = new Fragment_Basic();
		// commitNow runs each transaction at once, so the fragment's lifecycle runs inside the
		// test and the check after removal sees the final state.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
		assertTrue(fragment.isDetached() || !fragment.isAdded());
	}
}
