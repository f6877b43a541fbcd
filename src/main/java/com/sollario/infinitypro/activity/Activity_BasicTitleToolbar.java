package com.sollario.infinitypro.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sollario.infinitypro.R;

/**
 * A screen with the toolbar (R.id.toolbar inside R.id.appBarLayout) and its centred title
 * (R.id.toolbar_title), in the header colours; the home button goes back.
 */
public abstract class Activity_BasicTitleToolbar extends Activity_Basic {

	public Toolbar mToolbar;
	public TextView mTitle;
	/** Colour of the toolbar's text and icons. */
	public int mNavTint;

	@Override
	protected void setupViews() {
		super.setupViews();
		try {
			mToolbarContainer = findViewById(R.id.appBarLayout);
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			mTitle = (TextView) findViewById(R.id.toolbar_title);
			if (mToolbar != null) {
				mToolbar.setTitle("");
				setSupportActionBar(mToolbar);
			}
			setupColours();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** The toolbar is set up once every setupViews override has found its views (a reader's page bar). */
	@Override
	protected void setupComponents() {
		setupToolbar();
		super.setupComponents();
	}

	protected void setupColours() {
		try {
			mNavTint = proApplication.mStyleHandler.getHeaderForegroundColour();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Screens set their toolbar's buttons and title here, after BasicActivity's defaults. */
	protected void setupToolbar() {
	}

	@Override
	protected void applyTheme() {
		super.applyTheme();
		try {
			if (mToolbar != null) {
				mToolbar.setBackgroundColor(proApplication.mStyleHandler.getHeaderBackgroundColour());
				Drawable navigation = mToolbar.getNavigationIcon();
				if (navigation != null) {
					navigation.mutate().setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);
				}
			}
			if (mToolbarContainer != null) {
				mToolbarContainer.setBackgroundColor(proApplication.mStyleHandler.getHeaderBackgroundColour());
			}
			if (mTitle != null) {
				mTitle.setTextColor(mNavTint);
				proApplication.mStyleHandler.applyAppFont(mTitle);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
