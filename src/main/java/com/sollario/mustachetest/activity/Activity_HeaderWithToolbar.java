/*
 * Abstract base activity that finds a toolbar inside the app bar layout, makes it the support
 * action bar, hides the title and default up button, and puts a back-arrow drawable on it whose
 * navigation click goes to onBackPressed. applyTheme colours the arrow, toolbar background and
 * title through the mixed style handler, keyed by getHeaderType, which subclasses can override.
 * Nothing in this class calls applyTheme; it only tints the arrow if setupHomeIcon has already
 * created it, so it belongs after onCreate. setToolbarHeightToDefault resets the toolbar to the
 * theme's action bar height and turns the up button back on.
 */
package com.sollario.mustachetest.activity;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.sollario.mustachetest.R;

public abstract class Activity_HeaderWithToolbar extends Activity_Basic {

    protected AppBarLayout mAppBarLayout;
    protected Toolbar mToolbar;

    protected Typeface mTypeface;

    /**
     * Stays 0 until applyTheme sets it from the style handler.
     */
    protected int mNavTint = 0;
    /**
     * Created once in setupHomeIcon and mutated, so the colour filter from applyTheme does not
     * change other uses of the same resource.
     */
    protected Drawable mHomeDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mAppBarLayout = findViewById(R.id.appBarLayout);
            if (mAppBarLayout != null) {
                mToolbar = mAppBarLayout.findViewById(R.id.toolbar);

                if (mToolbar != null)
                    setSupportActionBar(mToolbar);
            }

            // Reads getSupportActionBar, so it has to follow setSupportActionBar.
            setupActionBar();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setupActionBar() {
        ActionBar actionBar = null;
        try {
            //Get the action bar
            actionBar = getSupportActionBar();

            if (actionBar != null) {
                //Disable the action bar title
                actionBar.setDisplayShowTitleEnabled(false);

                //Disable the default back click.
                actionBar.setDisplayHomeAsUpEnabled(false);
                // The up indicator set by setupHomeIcon stays hidden until
                // setToolbarHeightToDefault enables the up button.
                actionBar.setDisplayShowHomeEnabled(false);

                //Hook replacement home click
                setupHomeIcon(actionBar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setToolbarHeightToDefault() {

        try
        {
            if (mToolbar != null) {
                // Stays 0 if the theme lacks actionBarSize, which would collapse the toolbar to
                // zero height.
                int actionBarHeight = 0;

                //Calculate ActionBar height
                int[] attr = new int[] {android.R.attr.actionBarSize};
                TypedArray array = obtainStyledAttributes(attr);

                if(array != null)
                {
                    // Index 0 is the only attribute requested; the array is recycled right after
                    // reading.
                    actionBarHeight = array.getDimensionPixelSize(0,0);
                    array.recycle();
                }

                ViewGroup.LayoutParams layoutParams = mToolbar.getLayoutParams();
                layoutParams.height = actionBarHeight;
                mToolbar.setLayoutParams(layoutParams);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    protected void setupHomeIcon(ActionBar actionBar)
    {
        try
        {
            //Grab the drawable
            if(mHomeDrawable == null)
                mHomeDrawable = getResources().getDrawable(R.drawable.ic_arrow_back).mutate();

            actionBar.setHomeAsUpIndicator(mHomeDrawable);
            //Set a click listener to hand off to the back press
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        onBackPressed();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try
        {
            // Only the home item is handled here; every other item goes to the superclass.
            if (item.getItemId() == android.R.id.home) {
                //Back button clicked finish the activity
                finish();
                return true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return super.onOptionsItemSelected(item);
    }

    protected void applyTheme() {
        try {
            mTypeface = mApplication.mStyleHandler.mAppTypeface;

            //Configure the home bubble
            mNavTint = mApplication.getMixedStyleHandler().getHeaderForegroundColour(getHeaderType());

            if(mHomeDrawable != null)
                mHomeDrawable.setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);

            if (mToolbar != null) {
                //Configure the style
                int bgColor = mApplication.getMixedStyleHandler().getHeaderBackgroundColour(getHeaderType());
                mToolbar.setBackgroundColor(bgColor);
                mToolbar.setTitleTextColor(mNavTint);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Key passed to the style handler to choose the header colours; subclasses return another type
     * to get different ones.
     */
    protected String getHeaderType()
    {
        return "Default";
    }

}
