/*
 * Hosts a single fragment and styles its screen from intent extras and the application's header
 * colour. preContentSetup reads the close-button and transparent-toolbar flags, and onCreate and
 * setupToolbar then use them to change the layout and toolbar. Activity results go to the billing
 * purchase helper first, and then to the login request codes 1008 and 1009. After each resume, a
 * login check runs unless a login-type fragment is shown. A failed check opens the login screen
 * with code 1009, which leads back into onActivityResult. The application-wide showing-login flag
 * is cleared when a login-type fragment's activity finishes.
 */
package com.sollario.mustachetest.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.infinitypro.activity.Activity_FragmentHolderPro;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionLogin;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionLogin_AlreadySubscribed;
import com.sollario.mustachetest.fragment.subscription.Fragment_Subscription_NoLogin;
import com.sollario.mustachetest.fragment.subscription.thirdparty.Fragment_WebViewLogin_PianoSdk;
import com.sollario.mustachetest.fragment.subscription.thirdparty.Fragment_WebViewLogin_MG2;
import com.sollario.mustachetest.fragment.subscription.thirdparty.oauth.Fragment_Oauth;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

public class Activity_Mixed_FragmentHolderPro extends Activity_FragmentHolderPro
{
    /**
     * Boolean extra key: when true, setupToolbar clears the toolbar and container backgrounds.
     */
    public static final String ARGS_TRANSPARENT_TOOLBAR = "transparentToolbar";
    /**
     * Boolean extra key, read again from the intent on every setupToolbar call rather than stored
     * in a field.
     */
    public static final String ARGS_SUPPRESS_BACKBUTTON = "suppressBackButton";
    /**
     * Boolean extra key: when true, onCreate shows the closeButton view and wires it to finish().
     */
    public static final String ARGS_SHOW_CLOSE = "showCloseButton";

    protected MustacheApplication application;
    protected Button mCloseButton;
    /**
     * Both flags default to false and are only set from intent extras in preContentSetup, so an
     * intent without extras shows no close button and an opaque toolbar.
     */
    protected boolean mShowCloseButton, mTransparentToolbar;

    //////////////////////////////////////////////
    //////////////////////////////////////////////
    ////////////////////////////////////// Overrides
    //////////////////////////////////////////////
    //////////////////////////////////////////////
    public Activity_Mixed_FragmentHolderPro()
    {
        // Captured at construction and shared by every method here; only onPostResume checks it
        // for null, and the other uses sit inside try blocks.
        application = MustacheApplication.getInstance();
    }

    @Override
    protected void preContentSetup()
    {
        super.preContentSetup();

        try
        {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null)
            {
                // getBoolean returns false for an absent key, so each flag can be passed on its
                // own.
                mShowCloseButton = bundle.getBoolean(ARGS_SHOW_CLOSE);
                mTransparentToolbar = bundle.getBoolean(ARGS_TRANSPARENT_TOOLBAR);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // Skips all layout work when the superclass has already begun finishing the activity
            // during its own onCreate.
            if (!isFinishing())
            {
                //Update layout
                if (removeActionBar)
                {
                    if (mToolbarContainer != null)
                    {
                        mToolbarContainer.setVisibility(View.GONE);
                    }
                }
                else
                {
                    //If we have overlay, we need to fix header margin
                    View fragmentHolder = (View) findViewById(R.id.fragmentContainer);
                    // With an overlaid action bar, the fragment container must start at the top
                    // instead of below the toolbar. The cast assumes a RelativeLayout parent; any
                    // ClassCastException is caught by the outer catch.
                    if (actionBarOverlay)
                    {
                        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) fragmentHolder.getLayoutParams());
                        // Passing 0 as the anchor removes the BELOW rule, so the container is no
                        // longer placed under the toolbar.
                        params.addRule(RelativeLayout.BELOW, 0);
                        fragmentHolder.setLayoutParams(params);
                    }
                }

                //Setup close button if required
                if (mShowCloseButton)
                {
                    mCloseButton = (Button) findViewById(R.id.closeButton);
                    // findViewById returns a Button or null, so this instanceof test works as a
                    // null check.
                    if (mCloseButton instanceof View)
                    {
                        mCloseButton.setVisibility(View.VISIBLE);
                        mCloseButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                try
                                {
                                    // Goes through the overridden finish(), which also clears the
                                    // showing-login flag when a login fragment is displayed.
                                    finish();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void setupToolbar()
    {
        super.setupToolbar();

        try
        {
            //Set coloured menu icon
            int foregroundColour = application.getMixedStyleHandler().getHeaderForegroundColour("Default");
            boolean suppressBackButton = false;
            if (getIntent().getExtras() != null)
            {
                suppressBackButton = getIntent().getExtras().getBoolean(ARGS_SUPPRESS_BACKBUTTON);
            }

            // When suppressed, both the up affordance and the home icon are hidden, so no up arrow
            // is tinted.
            if (suppressBackButton && getSupportActionBar() != null)
            {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
            }
            else
            {

                // mutate() gives this drawable its own state, so the colour filter does not tint
                // other users of ic_arrow_back.
                Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back).mutate();
                // SRC_ATOP keeps the arrow's shape (its alpha) and replaces its pixels with the
                // foreground colour.
                upArrow.setColorFilter(foregroundColour, PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
            
            if (mToolbar != null)
            {
                mToolbar.setTitleTextColor(foregroundColour);
            }
            
            mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
            if (mTitle != null)
            {
                // An empty fragmentTitle leaves the layout's existing text in place, but the
                // colour is still applied.
                if (!TextUtils.isEmpty(fragmentTitle))
                {
                    mTitle.setText(fragmentTitle);
                }

                mTitle.setTextColor(foregroundColour);
            }

            if (mTransparentToolbar)
            {
                if (mToolbar != null)
                {
                    mToolbar.setBackgroundColor(Color.TRANSPARENT);
                }

                if (mToolbarContainer != null)
                {
                    mToolbarContainer.setBackgroundColor(Color.TRANSPARENT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        // Removing the outline provider drops the elevation shadow, which would
                        // otherwise show beneath a transparent container. The API only exists from
                        // Lollipop on.
                        mToolbarContainer.setOutlineProvider(null);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleRotation()
    {
        try
        {
            // Only dialog-style hosts get resized. The width is used as stored, and the height is
            // capped at the screen height.
            if (isDialog)
            {
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y;

                // Example: dialogHeight 1200 on a display 800 tall gives a window 800 tall; with
                // dialogHeight 600 it stays 600.
                getWindow().setLayout(dialogWidth,  Math.min(dialogHeight, height));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
            try {
                MustacheApplication application = MustacheApplication.getInstance();
                if (application != null)
                {
                    // If any link from the payments helper down to the purchase helper is missing,
                    // the result goes straight to the superclass.
                    if (application.mPaymentsHelper == null || application.mPaymentsHelper.mSubscriptionManager == null || application.mPaymentsHelper.mSubscriptionManager.getBillingManager() == null || application.mPaymentsHelper.mSubscriptionManager.getBillingManager().getGooglePurchaseHelper() == null)
                    {
                        // Whichever branch runs, the login request-code checks below still run for
                        // the same result.
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                    else
                    {
                        // Pass on the activity result to the helper for handling
                        if (!application.mPaymentsHelper.mSubscriptionManager.getBillingManager().getGooglePurchaseHelper().handleActivityResult(requestCode, resultCode, data))
                        {
                            // not handled, so handle it ourselves (here's where you'd
                            // perform any handling of activity results not related to in-app
                            // billing...
                            super.onActivityResult(requestCode, resultCode, data);
                        } else
                        {
                            // The helper returned true, so it consumed the result and the
                            // superclass is not called.
                            Log.d("AppCore", "onActivityResult handled by IABUtil.");
                        }
                    }

                    /** Check to see if we're handling a login result **/
                    if (requestCode == 1008)
                    {
                        if (resultCode == RESULT_OK)
                        {
                            if (application.mAfterLoginRunner != null)
                            {
                                // The runner is run but not cleared here, so it stays set on the
                                // application afterwards.
                                application.mAfterLoginRunner.run();
                            }
                        }
                        else
                        {
                            if (application.mAfterLoginRunner != null)
                            {
                                // A cancelled or failed login drops the pending runner, so a later
                                // successful 1008 result cannot run stale work.
                                application.mAfterLoginRunner = null;
                            }
                        }
                    }
                    else if (requestCode == 1009) //Main App Login
                    {
                        // Only apps that require login react. If the user still cannot access the
                        // app after this login attempt, the whole app is restarted.
                        if (application.mAppRequiresLogin)
                        {
                            if (!application.mSubscriptionsHelper.canAccessApp())
                            {
                                application.restartApp(this);
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        try
        {
            // Permission results go only to the fragment currently displayed. With no fragment
            // shown, they are dropped.
            if (displayedFragment != null)
            {
                //TODO- IF WE SIMULTANEOUSLY HANDLE PERMISSIONS IN BOTH ACTIVITIES AND FRAGMENTS, NEED A BYTEMASK/ENUM TO CHECK
                displayedFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadByReflection(String fragmentClass, Bundle args)
    {
        // The superclass creates displayedFragment, so the toolbar interface can only be handed
        // over after it returns.
        super.loadByReflection(fragmentClass, args);

        try {
            if (displayedFragment instanceof Fragment_SubscriptionLogin)
            {
                ((Fragment_SubscriptionLogin) displayedFragment).mToolbarInterface = mToolbarInterface;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        try
        {
            // Width and height are swapped on every configuration change, not only on rotation,
            // before the superclass handles it. For example, 600x900 becomes 900x600.
            int dHeight = dialogHeight;
            dialogHeight = dialogWidth;
            dialogWidth = dHeight;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void finish()
    {
        try
        {
            // Must run before super.finish() while displayedFragment is still set, so the shared
            // flag matches the login screen being closed.
            if (isLoginFragment())
            {
                application.mIsShowingLogin = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.finish();
    }

    //////////////////////////////////////////////
    //////////////////////////////////////////////
    ////////////////////////////////////// Util
    //////////////////////////////////////////////
    //////////////////////////////////////////////
    protected boolean isLoginFragment()
    {
        // Counts exactly these six fragment types as login screens. Any other fragment, or null,
        // returns false and triggers validation on resume.
        return displayedFragment instanceof Fragment_SubscriptionLogin
                || displayedFragment instanceof Fragment_SubscriptionLogin_AlreadySubscribed
                || displayedFragment instanceof Fragment_Oauth
                || displayedFragment instanceof Fragment_WebViewLogin_PianoSdk
                || displayedFragment instanceof Fragment_Subscription_NoLogin
                || displayedFragment instanceof Fragment_WebViewLogin_MG2;
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();

        try
        {
            // No check runs while a login screen is showing, so a failed check cannot open a
            // second login over it.
            if (application != null && !isLoginFragment())
            {
                validateLogin();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    protected void validateLogin()
    {
        try
        {
            // The listener receives the outcome: failed() passes the failure reason and message on
            // to loginCheckFailed, and successful() leaves the screen as it is.
            application.checkLoginStillValid(this, new Listeners.Listener_SubscriptionLogin()
            {
                @Override
                public void failed(SubscriptionService.LOGIN_FAILURE loginFailure, String s)
                {
                    loginCheckFailed(loginFailure, s);
                }

                @Override
                public void successful()
                {
                    //Valid login so do nothing
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void loginCheckFailed(SubscriptionService.LOGIN_FAILURE loginFailure, String message)
    {
        try
        {
            // When login is optional, a failed check is ignored. Otherwise login opens with code
            // 1009, and onActivityResult later restarts the app if access is still denied.
            if (application.mAppRequiresLogin)
            {
                application.showLogin(this, null, 1009);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



}
