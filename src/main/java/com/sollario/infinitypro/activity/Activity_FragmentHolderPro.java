/*
 * Hosts one fragment built by reflection and fits the toolbar, window and back handling around it.
 * preContentSetup copies the intent extras into the public fields. onCreate then hides the toolbar
 * or shows the close button, sizes a dialog window, and either creates the fragment or, on
 * recreation, takes back the one the fragment manager restored. The menu, activity-result and back
 * handling all read displayedFragment, so it has to point at whatever the container holds.
 */
package com.sollario.infinitypro.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.reader.subsections.Fragment_SearchContainerPro;

/**
 * Shows one fragment, named by the extra "loadThisFragment" (a class name), with the intent's
 * extras as its arguments and "fragmentTitle" in the toolbar. Extras: "removeActionBar",
 * "actionBarOverlay", "isDialog" with "dialogWidth"/"dialogHeight" (a window of that size),
 * "allowRotation", "showCloseButton" (the layout's close button, which finishes) and
 * "suppressBackButton" (no up arrow).
 */
public class Activity_FragmentHolderPro extends Activity_BasicTitleToolbar {

	public static final String ARGS_FRAGMENT = "loadThisFragment";
	public static final String ARGS_TITLE = "fragmentTitle";

	/**
	 * Each of these flags is false unless its extra is present and true, including when the intent
	 * has no extras at all.
	 */
	public boolean removeActionBar = false;
	public boolean actionBarOverlay = false;
	public boolean isDialog = false;
	public boolean showCloseButton = false;
	public boolean suppressBackButton = false;
	public String fragmentTitle;
	/**
	 * These are passed to Window.setLayout only when both are above 0; a missing extra leaves 0,
	 * and the window then keeps its own size.
	 */
	public int dialogWidth;
	public int dialogHeight;
	/**
	 * The fragment in R.id.fragmentContainer; it is null until a load succeeds.
	 */
	public Fragment displayedFragment;

	/** Lets a fragment set the toolbar's title and react to taps on it. */
	public Listeners.Listener_ToolBarInterface mToolbarInterface = new Listeners.Listener_ToolBarInterface() {
		@Override
		public void updateTitle(String title) {
			if (mTitle != null) {
				mTitle.setText(title);
			}
		}

		@Override
		public void updateTitleVisibility(boolean visible) {
			if (mTitle != null) {
				mTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}

		@Override
		public int getAvailableWidth() {
			// An unlaid-out toolbar has width 0, so the screen width is returned instead; with
			// toolbar width 0 on a 1080-pixel-wide screen the result is 1080.
			return mToolbar != null && mToolbar.getWidth() > 0 ? mToolbar.getWidth() : getResources().getDisplayMetrics().widthPixels;
		}

		@Override
		public void setOnClickListener(View.OnClickListener listener) {
			if (mTitle != null) {
				mTitle.setOnClickListener(listener);
			}
		}
	};

	@Override
	protected int getLayout() {
		return R.layout.activity_fragmentholder;
	}

	@Override
	protected void preContentSetup() {
		super.preContentSetup();
		try {
			Bundle extras = getIntent().getExtras();
			// With no extras every field keeps its default, and the catch keeps a failing read
			// from stopping the activity.
			if (extras != null) {
				removeActionBar = extras.getBoolean("removeActionBar", false);
				actionBarOverlay = extras.getBoolean("actionBarOverlay", false);
				isDialog = extras.getBoolean("isDialog", false);
				showCloseButton = extras.getBoolean("showCloseButton", false);
				suppressBackButton = extras.getBoolean("suppressBackButton", false);
				dialogWidth = extras.getInt("dialogWidth", 0);
				dialogHeight = extras.getInt("dialogHeight", 0);
				fragmentTitle = extras.getString(ARGS_TITLE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (removeActionBar && mToolbarContainer != null) {
				mToolbarContainer.setVisibility(View.GONE);
			}
			View closeButton = findViewById(R.id.closeButton);
			if (showCloseButton && closeButton != null) {
				closeButton.setVisibility(View.VISIBLE);
				closeButton.setOnClickListener(v -> finish());
			}
			// The dialog window is sized before the fragment is added.
			handleRotation();
			// After recreation the fragment manager has already restored the fragment, so loading
			// again would replace it; only the reference is recovered.
			if (savedInstanceState == null) {
				loadByReflection(getIntent().getStringExtra(ARGS_FRAGMENT), getIntent().getExtras());
			} else {
				displayedFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void setupToolbar() {
		super.setupToolbar();
		try {
			if (getSupportActionBar() != null) {
				// This relies on preContentSetup having read suppressBackButton and fragmentTitle
				// before it runs; otherwise both keep their defaults.
				getSupportActionBar().setDisplayHomeAsUpEnabled(!suppressBackButton);
				getSupportActionBar().setDisplayShowTitleEnabled(false);
			}
			if (mTitle != null && !TextUtils.isEmpty(fragmentTitle)) {
				mTitle.setText(fragmentTitle);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void setRotationLock() {
		// Without allowRotation the base class's lock applies; with it the orientation is left for
		// the system to choose.
		if (!getIntent().getBooleanExtra("allowRotation", false)) {
			super.setRotationLock();
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/** Builds the named fragment with the given arguments and shows it. */
	protected void loadByReflection(String fragmentClass, Bundle args) {
		try {
			// A missing or empty class name leaves the container empty and displayedFragment
			// unchanged.
			if (TextUtils.isEmpty(fragmentClass)) {
				return;
			}
			// The class needs a public no-argument constructor and must extend Fragment; a bad
			// name or type throws, is printed below and leaves displayedFragment as it was.
			Fragment fragment = (Fragment) Class.forName(fragmentClass).newInstance();
			// The whole extras bundle, ARGS_FRAGMENT and ARGS_TITLE included, goes into a new
			// Bundle, so the fragment holds its own arguments object.
			fragment.setArguments(args != null ? new Bundle(args) : new Bundle());
			if (fragment instanceof Fragment_SearchContainerPro) {
				((Fragment_SearchContainerPro) fragment).mToolBarInterface = mToolbarInterface;
			}
			// commitNow runs the transaction at once, so the fragment is attached by the time
			// displayedFragment is set and the options menu asks for it.
			getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commitNow();
			displayedFragment = fragment;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** The shown fragment's own menu (the reader search's field). */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		try {
			if (displayedFragment instanceof com.sollario.readersdk.fragments.Fragment_Basic) {
				com.sollario.readersdk.fragments.Fragment_Basic fragment = (com.sollario.readersdk.fragments.Fragment_Basic) displayedFragment;
				// A value of -1 means the fragment has no menu resource, yet setupMenu is still
				// handed the menu.
				if (fragment.getMenuLayout() != -1) {
					getMenuInflater().inflate(fragment.getMenuLayout(), menu);
				}
				fragment.setupMenu(menu);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	/** A dialog keeps the size it was asked for. */
	protected void handleRotation() {
		try {
			// The size is applied only when both sides are positive; for example, 600 by 0 leaves
			// the window alone.
			if (isDialog && dialogWidth > 0 && dialogHeight > 0) {
				getWindow().setLayout(dialogWidth, dialogHeight);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The dialog size is applied again after each configuration change the activity handles
		// without being recreated.
		handleRotation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Each result is passed on to the shown fragment, if there is one.
			if (displayedFragment != null) {
				displayedFragment.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// A fragment of this type can block back by returning false from canGoBack; any other
		// fragment, including the reader SDK's Fragment_Basic, gets the default back.
		if (displayedFragment instanceof com.sollario.infinitypro.fragment.Fragment_Basic
				&& !((com.sollario.infinitypro.fragment.Fragment_Basic) displayedFragment).canGoBack()) {
			return;
		}
		super.onBackPressed();
	}
}
