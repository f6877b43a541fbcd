/*
 * Builds a configurable launch screen from the application's custom launch screen config: a
 * background colour, optional selection text, an optional banner image, a list of action buttons
 * and an optional bottom button. Images and icons are read from the cached config assets folder,
 * so onCreate sets the icon size and asset path before setupActions runs, because
 * createActionButton and getPressedDrawable read them. Each button stores its action string as its
 * view tag, and onClick matches that tag to open feeds, an edition, settings, supplements or the
 * archive. Each method catches and prints its own exceptions, so a failure leaves the screen
 * partly built instead of crashing.
 */
package com.sollario.mustachetest.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.sollario.infinitypro.component.PressedEffectStateListDrawable;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.helper.MixedStyleHandler;
import com.sollario.mustachetest.object.config.AppConfig_CustomLaunchButton;
import com.sollario.mustachetest.object.config.AppConfig_CustomLaunchScreen;
import com.sollario.utilities.Listeners;

public class Activity_CustomLauncher extends Activity_Basic implements View.OnClickListener{
    /**
     * Read from the application config root in onCreate and shared with setupActions, which reads
     * its action list and bottom button.
     */
    protected AppConfig_CustomLaunchScreen mLaunchScreen;

    protected TextView mLaunchText;
    protected ViewGroup mButtonContainer;
    protected ViewGroup mBottomContainer;
    protected ImageView mBannerImage;

    /**
     * Ends in a slash, so config file names are appended directly, e.g. a cache dir of "/c" and a
     * banner of "top.png" give "/c/config/assets/top.png".
     */
    protected String mAssetLocation;

    /**
     * Both sizes come from the same dimension, so every button icon is drawn square;
     * getPressedDrawable uses them as the icon bounds.
     */
    protected int mIconWidth;
    protected int mIconHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            //Setup the icon size
            mIconWidth = getResources().getDimensionPixelSize(R.dimen.item_doubleOffset);
            mIconHeight = getResources().getDimensionPixelSize(R.dimen.item_doubleOffset);

            mAssetLocation = mApplication.mCacheDir + "/config/assets/";

            mLaunchScreen = mApplication.mAppConfigRoot.mCustomLaunchScreen;

            // Must follow the mLaunchScreen assignment; if the config is missing, this line throws
            // and the catch skips everything after it, including the buttons and push handling.
            mRootView.setBackgroundColor(mLaunchScreen.mBackgroundColour);

            mLaunchText = findViewById(R.id.customLauncher_selectionText);
            if(mLaunchText != null)
            {
                //Set the selection text if present or hide it if not present
                if(!mLaunchScreen.mSelectionText.isEmpty()) {
                    mLaunchText.setText(mLaunchScreen.mSelectionText);
                    // The font is applied only when text is shown; with no font, the layout's
                    // default size and colour stay.
                    if(mLaunchScreen.mFont != null) {
                        mLaunchText.setTextSize(mLaunchScreen.mFont.mSize);
                        mLaunchText.setTextColor(mLaunchScreen.mFont.mColour);
                    }
                }
                else
                    mLaunchText.setVisibility(View.GONE);
            }

            //Load the banner if present
            mBannerImage = findViewById(R.id.customLauncher_headerImage);
            if(mBannerImage != null)
            {
                if(mLaunchScreen != null && !TextUtils.isEmpty(mLaunchScreen.mBannerImage))
                {
                    //Store the image and load it
                    mBannerImage.setTag(mAssetLocation+mLaunchScreen.mBannerImage);
                    MustacheApplication.mImageHandler.loadBitmap(mAssetLocation+mLaunchScreen.mBannerImage,mBannerImage);
                }
                else
                {
                    //Hide the view when no path is set
                    mBannerImage.setVisibility(View.GONE);
                }

            }

            //Setup the actions
            setupActions();

            //Deal with any push notifications
            handleReceivedPushes();
        }
        catch(Exception e)
        {
            // Any exception here skips the remaining steps, so a failure in the banner setup also
            // leaves the screen without buttons.
            e.printStackTrace();
        }
    }

    protected void setupActions()
    {
        try
        {
            if(mLaunchScreen != null)
            {
                // One spacing value is reused three ways: as the bottom margin between list
                // buttons, as each button's side padding and as the gap between icon and text.
                int buttonSpacing = getResources().getDimensionPixelSize(R.dimen.item_offset);
                MixedStyleHandler mixedStyleHandler = mApplication.getMixedStyleHandler();
                //Check for any action buttons to create
                if(mLaunchScreen.mActions != null && mLaunchScreen.mActions.size() > 0)
                {
                    //Create the action buttons
                    mButtonContainer = findViewById(R.id.customLauncher_buttonContainer);
                    if(mButtonContainer != null)
                    {
                        // One params object is shared by every list button, so they all get full
                        // width and the same bottom margin.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.bottomMargin = buttonSpacing;

                        //Loop through and create each button
                        for(AppConfig_CustomLaunchButton configButton : mLaunchScreen.mActions)
                        {
                            // Text is kept as written (allCaps false); a null result means that
                            // entry failed to build and is skipped, so the other buttons still
                            // appear.
                            Button button = createActionButton(false, layoutParams, configButton, buttonSpacing, mixedStyleHandler);
                            if(button != null)
                            {
                                //Add to the container
                                mButtonContainer.addView(button);
                            }
                        }
                    }
                }

                //Check for the action button
                if(mLaunchScreen.mActionButton != null)
                {
                    mBottomContainer = findViewById(R.id.customLauncher_bottomContainer);
                    if(mBottomContainer != null)
                    {
                        // The bottom button gets its own params with no bottom margin, unlike the
                        // list buttons.
                        Button button = createActionButton(false, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT), mLaunchScreen.mActionButton, buttonSpacing, mixedStyleHandler);
                        if(button != null)
                        {
                            //Add to the container
                            mBottomContainer.addView(button);
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns a full-width, styled button tagged with its action, or null if any step throws.
     */
    protected Button createActionButton(boolean allCaps, ViewGroup.LayoutParams layoutParams,AppConfig_CustomLaunchButton configButton, int buttonSpacing, MixedStyleHandler mixedStyleHandler)
    {
        Button retBut = null;

        try
        {
            //Create the button and assign the layout parameters
            retBut = new Button(this);
            retBut.setAllCaps(allCaps);
            retBut.setLayoutParams(layoutParams);
            if(!TextUtils.isEmpty(configButton.text))
                retBut.setText(configButton.text);

            //Configure the background and font
            int bgColour = configButton.bgColor;
            if(mixedStyleHandler != null)
            {
                mixedStyleHandler.applyBackground(retBut, true, false);

                //Get and apply the text colour selector
                ColorStateList colorStateList = mixedStyleHandler.selectorText(configButton.mFont.mColour, bgColour);
                // If the handler gives no selector, the text keeps its default colour rather than
                // falling back to the font colour.
                if(colorStateList != null)
                    retBut.setTextColor(colorStateList);
            }
            else
            {
                // Without a style handler, the text gets the plain font colour with no pressed
                // variation.
                retBut.setTextColor(configButton.mFont.mColour);
            }

            // The font is read without a null check, so a button config with no font ends in the
            // catch below and is dropped by the callers.
            retBut.setTextSize(configButton.mFont.mSize);

            //Load the icon if available
            if(!TextUtils.isEmpty(configButton.icon)) {
                //Grab the icon into a bitmap
                Bitmap iconBitmap = BitmapFactory.decodeFile(mAssetLocation+configButton.icon);

                Drawable iconDrawable;

                // The icon is tinted with the font colour and paired with the background colour in
                // a state list drawable.
                iconDrawable = getPressedDrawable(iconBitmap, configButton.mFont.mColour, bgColour);

                if(iconDrawable != null)
                {
                    // setCompoundDrawables draws with the drawable's existing bounds, which
                    // getPressedDrawable has already set to the icon size; a null drawable leaves
                    // the button without an icon.
                    retBut.setCompoundDrawables(iconDrawable, null,null,null);
                }

                //Pad the icon from the button text by the margin
                retBut.setCompoundDrawablePadding(buttonSpacing);
            }

            //Add some padding to squish the text a little
            retBut.setPadding(buttonSpacing,0, buttonSpacing, 0);

            //Store the action for use later and attach the listener
            retBut.setTag(configButton.action);
            // The activity is the listener for every button, and onClick reads the tag set just
            // above.
            retBut.setOnClickListener(this);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            retBut = null;
        }

        return retBut;
    }

    /**
     * Returns a state list drawable for the icon, or null on failure. The icon is tinted to the
     * font colour with SRC_ATOP, so its opaque pixels take that colour while transparent areas
     * stay clear. The bounds depend on mIconWidth and mIconHeight already being set.
     */
    protected Drawable getPressedDrawable(Bitmap iconBitmap, int fontcolour, int backgroundColour)
    {
        Drawable retDrawable = null;

        try
        {
            Drawable iconDrawable = new BitmapDrawable(iconBitmap);
            iconDrawable =  DrawableCompat.wrap(iconDrawable);
            DrawableCompat.setTint(iconDrawable, fontcolour);
            DrawableCompat.setTintMode(iconDrawable, PorterDuff.Mode.SRC_ATOP);
            iconDrawable = iconDrawable.mutate();

            retDrawable = new PressedEffectStateListDrawable(iconDrawable,backgroundColour,fontcolour);
            retDrawable.setBounds(0, 0, mIconWidth, mIconHeight);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return retDrawable;
    }


    /**
     * Forwards any "pushNotification" bundle from the launching intent to the feed screen, then
     * finishes so back does not return to this launcher.
     */
    protected void loadFeeds()
    {
        try
        {
            Bundle pushNotificationBundle = null;
            if(getIntent()!= null && getIntent().getExtras() != null)
                pushNotificationBundle = getIntent().getExtras().getBundle("pushNotification");
            //Launch the feed screen
            Intent intent = new Intent(this, MixedMainActivity.class);
            if(pushNotificationBundle != null)
                intent.putExtra("pushNotification", pushNotificationBundle);

            startActivity(intent);
            finish();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * When the config root exists, loads the publication whose GUID is in the string resources.
     * Otherwise, it shows a loading dialog and waits for the config helper; on either success or
     * failure, it dismisses the dialog and calls loadPublication, which uses the default
     * publication instead of the resource GUID.
     */
    protected void loadEdition()
    {
        try
        {
            if(mApplication.mAppConfigRoot != null)
                mApplication.loadPublication(this, getString(R.string.publicationGuid));
            else
            {
                //Show a progress dialog while we wait for the config to be loaded
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(mApplication.getTranslatedString(R.string.str_loading));
                mApplication.mConfigHelper.mConfigCompletionListeners.add(new Listeners.CompleteFailedListener() {
                    @Override
                    public void complete() {
                        try
                        {
                            dialog.dismiss();
                            //Config loaded successfully, so show the publication
                            loadPublication();
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed() {
                        try
                        {
                            dialog.dismiss();
                            //Config failed to load, still try to show the publication
                            loadPublication();
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

                dialog.show();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when there is no default publication.
     */
    protected void loadPublication()
    {
        try
        {
            AppConfig_Publication pub = mApplication.getDefaultInfinityPublication();
            if(pub != null)
                mApplication.loadPublication(this, pub.mPublicationGuid);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void loadSettings()
    {
        try
        {
            mApplication.showSettings(this);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    protected void loadSupplements()
    {
        try
        {
            mApplication.showSupplements(this, true, null , null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Like loadPublication, this skips silently when there is no default publication.
     */
    protected void loadArchive()
    {
        try
        {
            AppConfig_Publication pub = mApplication.getDefaultInfinityPublication();
            if(pub != null)
                mApplication.showArchive(this, true, pub.mPublicationGuid);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            // Only RESULT_OK results act: 1008 runs the application's stored after-login runner if
            // one is set, and 1018 opens supplements; all other codes and results are ignored.
            if(requestCode == 1008)
            {
                //Run any pending after-login task
                if(resultCode == RESULT_OK && mApplication.mAfterLoginRunner != null)
                    mApplication.mAfterLoginRunner.run();
            }
            else if(requestCode == 1018)
            {
                if(resultCode == RESULT_OK){
                    //Load the supplements screen
                    loadSupplements();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        try
        {
            // Tags are compared ignoring case, so "LoadFeeds" also matches; a tag that is not a
            // String or matches no action does nothing.
            if(v.getTag() instanceof String)
            {
                String strTag = v.getTag().toString();
                if(strTag.equalsIgnoreCase("loadfeeds"))
                {
                    //Load the feeds screen
                    loadFeeds();
                }
                else if(strTag.equalsIgnoreCase("ejournal"))
                {
                    //Load ejournal
                    loadEdition();
                }
                else if(strTag.equalsIgnoreCase("settings"))
                {
                    //Load settings
                    loadSettings();
                }
                else if(strTag.equalsIgnoreCase("supplements"))
                {
                    //Load supplements
                    loadSupplements();
                }
                else if(strTag.equalsIgnoreCase("archive"))
                {
                    //Load archive
                    loadArchive();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * The layout supplies the ids looked up in onCreate and setupActions; each lookup is
     * null-checked, so a missing view only skips its part of the screen.
     */
    @Override
    protected int getLayout() {
        return R.layout.activity_custom_launcher;
    }
}
