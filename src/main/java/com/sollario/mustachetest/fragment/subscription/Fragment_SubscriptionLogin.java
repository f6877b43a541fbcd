/*
 * Runs a subscription login screen that turns into a logout screen once the user is logged in.
 * onCreateView binds the widgets. onActivityCreated reads the arguments and subscriptions config,
 * styles the widgets and builds the login listener, then applies the login or logout style
 * depending on mMustacheApplication.isLoggedIn(). The button runs doLogin, which checks the input
 * and passes the credentials to the subscriptions helper, or confirmLogoutRequest, which leads to
 * doLogout. Results come back through mLoginListener into loginSuccessful or loginFailed; both
 * clear mLoginInProgress and close the progress dialog through hideProgress.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.widgets.FontCache;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.utilities.NetworkUtils;
import com.sollario.utilities.TextManipUtils;

import java.util.ArrayList;
import java.util.Set;

public class Fragment_SubscriptionLogin extends Fragment_MustacheBasic{

    protected EditText mUserName, mPassword;
    protected Button mLoginButton;
    protected ImageView mHeaderImage, mHeroImage;
    protected TextView mForgottenPassword, mTitle, mDescription;
    /**
     * firstTime limits page tracking to the first tracked resume of this instance.
     * mLoginInProgress blocks a second login request until a listener callback resets it.
     */
    protected boolean firstTime = true, mLoginInProgress;
    
    /**
     * Taken from the "requestCode" argument when present; otherwise it stays 0.
     */
    protected int mRequestCode;
    /**
     * Parcelable edition from the "singleedition" argument; null when that key is absent.
     */
    protected EditionStub mEdition;
    protected ProgressDialog mProgressDialog;

    protected CheckBox mAcceptPrivacy;
    protected View mSubscriptionsTextContainer;
    /**
     * When false, the privacy checkbox is hidden in login style. doLogin then skips the acceptance
     * check, because it only tests a visible checkbox.
     */
    protected boolean mShowPrivacyPolicy = false;
    protected AppConfig_Subscriptions mSubscriptionsConfig;
    /**
     * False unless the config lists modules and none of them disables passwords. When false, a
     * blank password is accepted and the field is hidden.
     */
    private boolean mPasswordEnabled;
    /**
     * Assigned from outside this class and may be null; both title updates check it before use.
     */
    public com.sollario.infinitypro.component.Listeners.Listener_ToolBarInterface mToolbarInterface;

    /**
     * Built in onActivityCreated. doLogin also calls it directly to report input errors, so
     * validation failures and service results end up in the same handlers.
     */
    protected Listeners.Listener_SubscriptionLogin mLoginListener;
    
    @Override
    protected int getLayout(){
        return R.layout.fragment_subscriptions_login;
    }
    
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The base class inflates the view. Each findViewById below returns null if the layout
        // lacks that id, which is why later code checks most of these fields before use.
        final View view =  super.onCreateView(inflater, container, savedInstanceState);
        try {

            mLoginButton = (Button) view.findViewById(R.id.subscriptionsLogin_loginButton);
            mUserName = (EditText) view.findViewById(R.id.subscriptionsLogin_username);
            mPassword = (EditText) view.findViewById(R.id.subscriptionsLogin_password);
            mHeaderImage = (ImageView) view.findViewById(R.id.subscriptionsLogin_headerImage);
            mHeroImage = (ImageView) view.findViewById(R.id.subscriptionsLogin_heroImage);
            mSubscriptionsTextContainer = view.findViewById(R.id.subscriptionsLogin_textContainer);
            // Title and description are looked up only when the text container exists. Without it
            // they stay null and later styling skips them.
            if (mSubscriptionsTextContainer != null) {
                mTitle = (TextView) view.findViewById(R.id.subscriptionsLogin_title);
                mDescription = (TextView) view.findViewById(R.id.subscriptionsLogin_description);

                // A build-time boolean resource can hide the whole text block even when the layout
                // contains it.
                if (mMustacheApplication.getResources().getBoolean(R.bool.buildFlag_subscriptionsDisableLoginText)) {
                    mSubscriptionsTextContainer.setVisibility(View.GONE);
                }
            }
            mForgottenPassword = (TextView) view.findViewById(R.id.subscriptionsLogin_forgottenPassword);
            mAcceptPrivacy = (CheckBox) view.findViewById(R.id.subscriptionsLogin_accept_privacy);
            // Custom checkbox text from the subscriptions config; an empty or null value keeps the
            // layout's own text.
            String mPolicyCopy = mMustacheApplication.mAppConfigRoot.mSubscriptions.mPolicyCopy;
            if (!TextUtils.isEmpty(mPolicyCopy)){
                mAcceptPrivacy.setText(mPolicyCopy);
            }
        } catch (final Exception e){
            e.printStackTrace();
        }
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            // Arguments are optional. Each key is read only when present, so the defaults of 0 and
            // null remain otherwise.
            final Bundle extras = getArguments();
            if (extras != null && extras.containsKey("requestCode")){
                mRequestCode = extras.getInt("requestCode");
            }
            
            if (extras != null && extras.containsKey("singleedition")){
                mEdition = extras.getParcelable("singleedition");
            }

            // Stays null unless the settings block supplies a typeface further down.
            Typeface appTypeFace = null;
            if (mMustacheApplication.mAppConfigRoot != null) {
                if (mMustacheApplication.mAppConfigRoot.mSubscriptions != null) {
                    mSubscriptionsConfig = mMustacheApplication.mAppConfigRoot.mSubscriptions;
                    // Passwords count as enabled only if every module enables them. For example,
                    // modules flagged true, false, true stop the loop at the second and leave
                    // mPasswordEnabled false. With no modules list, the flag keeps its default of
                    // false.
                    if (mSubscriptionsConfig.mModules != null){
                        mPasswordEnabled = true;
                        for (AppConfig_SubscriptionModule mSubscriptionsModule: mSubscriptionsConfig.mModules){
                            if (!mSubscriptionsModule.mPasswordEnabled){
                                mPasswordEnabled= mSubscriptionsModule.mPasswordEnabled;
                                break;
                            }
                        }
                    }
                    // Must come after mSubscriptionsConfig is assigned above, since it reads the
                    // image names from it.
                    loadHeaderImages();
                    // appTypeFace is still null at this point, so this call applies only the
                    // configured tint; the typeface is put on the button further down.
                    if (mLoginButton != null) {
                        setButtonStyle(mLoginButton, appTypeFace);
                    }
                    if (!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSubscriptions.mPolicyCopy)) {
                        mShowPrivacyPolicy = false;
                    }
                }
                // instanceof is false for null, so these act as null checks on views that the
                // layout may not provide.
                if (mTitle instanceof TextView) {
                    mTitle.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
                }
                if (mDescription instanceof TextView) {
                    mDescription.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
                }
                if (mForgottenPassword instanceof TextView) {
                    mForgottenPassword.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
                }

                // Both the font and the forgotten-password link depend on the settings block.
                // Without it, no typeface is applied and the link text is left as laid out.
                if (mMustacheApplication.mAppConfigRoot.mSettings != null) {
                    appTypeFace = mMustacheApplication.mStyleHandler.mAppTypeface;
                    // A non-empty mFont2 name is mapped through the fonts helper to a font file,
                    // and that font replaces the style handler's default typeface.
                    if (!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mFont2)) {
                        appTypeFace = FontCache.get(mMustacheApplication.mFontsHelper.mFontsMap.get(mMustacheApplication.mAppConfigRoot.mSettings.mFont2), getActivity(), true);
                    }
                    setupForgottenPassword();
                }
            }

            // Each callback forwards to the matching method and prints any exception, so errors in
            // UI handling do not escape the callback.
            mLoginListener = new Listeners.Listener_SubscriptionLogin() {
                @Override
                public void successful() {
                    try {
                        loginSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(SubscriptionService.LOGIN_FAILURE failureType, String errorMsg) {
                    try {
                        loginFailed(failureType, errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            if (mLoginButton != null) {
                // The same button logs in or out, depending on the login state at the moment of
                // the click.
                mLoginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!mMustacheApplication.isLoggedIn()) {
                                doLogin();
                            } else {
                                confirmLogoutRequest();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                if (appTypeFace != null) {
                    mLoginButton.setTypeface(appTypeFace);
                }
            }

            if (mForgottenPassword != null){
                if (appTypeFace != null) {
                    mForgottenPassword.setTypeface(appTypeFace);
                }
            }

            if (appTypeFace != null) {
                if (mUserName != null) {
                    mUserName.setTypeface(appTypeFace);
                }
                if (mPassword != null) {
                    mPassword.setTypeface(appTypeFace);
                }
                if (mTitle != null) {
                    mTitle.setTypeface(appTypeFace, Typeface.BOLD);
                }
                if (mDescription != null) {
                    mDescription.setTypeface(appTypeFace);
                }
            }

            // Picks the starting mode. doLogout later switches back to login style, while a
            // successful login finishes the activity instead.
            if (mMustacheApplication.isLoggedIn()) {
                applyLogOutStyle();
            } else {
                applyLoginStyle();
            }

        } catch (final Exception e){
            e.printStackTrace();
        }
    }
    
    protected void loadHeaderImages(){
        try {
            if (!TextUtils.isEmpty(mSubscriptionsConfig.mHeaderImage)) {
                if (mSubscriptionsConfig.mHeaderImage.startsWith("http://") || mSubscriptionsConfig.mHeaderImage.startsWith("https://")) {
                    MustacheApplication.mImageHandler.cancelLoading(mHeaderImage);
                    mHeaderImage.setTag(mSubscriptionsConfig.mHeaderImage);
                    MustacheApplication.mImageHandler.loadImage(mHeaderImage, mSubscriptionsConfig.mHeaderImage, null);
                } else {
                    final String path = mMustacheApplication.mCacheDir + "/config/assets/" + mSubscriptionsConfig.mHeaderImage;
                    mHeaderImage.setTag(path);
                    MustacheApplication.mImageHandler.loadBitmap(path, mHeaderImage);
                }
            }
            // The hero view is optional in the layout and is hidden when the config names no hero
            // image.
            if (mHeroImage != null) {
                if (!TextUtils.isEmpty(mSubscriptionsConfig.mHeroImage)) {
                    mHeroImage.setVisibility(View.VISIBLE);
                    if (mSubscriptionsConfig.mHeroImage.startsWith("http://") || mSubscriptionsConfig.mHeroImage.startsWith("https://")) {
                        MustacheApplication.mImageHandler.cancelLoading(mHeroImage);
                        mHeroImage.setTag(mSubscriptionsConfig.mHeroImage);
                        MustacheApplication.mImageHandler.loadImage(mHeroImage, mSubscriptionsConfig.mHeroImage, null);
                    } else {
                        final String path = mMustacheApplication.mCacheDir + "/config/assets/" + mSubscriptionsConfig.mHeroImage;
                        mHeroImage.setTag(path);
                        MustacheApplication.mImageHandler.loadBitmap(path, mHeroImage);
                    }
                } else {
                    mHeroImage.setVisibility(View.GONE);
                }
            }
        } catch (final Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Turns the translated forgot-password string into text with one clickable span that opens
     * mForgottenPasswordUrl. The view is hidden when no URL is configured. Square brackets in the
     * string mark the linked words.
     */
    protected void setupForgottenPassword(){

        try {
            if (mForgottenPassword != null) {
                if (TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mForgottenPasswordUrl)) {
                    mForgottenPassword.setVisibility(View.GONE);
                } else {
                    final String localisedRaw = getString(R.string.subscriptions_forgotPassword);
                    final String localised = mMustacheApplication.getTranslatedString(localisedRaw);
                    if (!TextUtils.isEmpty(localised)) {
                        // The closing bracket ends the link text. Without one, the end is placed
                        // two characters before the end of the string.
                        int startLink = localised.indexOf("]");
                        if (startLink == -1){
                            startLink = localised.length() - 2;
                        }
                        // The opening bracket starts the link. The character at startText is
                        // skipped when slicing, which drops the bracket itself. For example,
                        // "Forgot your [password]?" gives startText 12 and startLink 21, so part1
                        // is "Forgot your " and part2 is "password". Nothing after the closing
                        // bracket is appended.
                        int startText = localised.indexOf("[");
                        if (startText == -1){
                            // no brackets: link the last word before startLink
                            for (int i = startLink; i > 0; i--){
								if(!Character.isWhitespace(localised.charAt(i))){
									startText = i;
								} else {
									break;
								}						
							}
                        }
                        
                        // Protects the substring calls below. When the check fails, the view keeps
                        // whatever text it already has.
                        if (startText > -1 && startLink < localised.length()) {

                            final String part1 = localised.substring(0, startText);
                            final String part2 = localised.substring(startText+1, startLink);
                            
                            // The hrefparams template gets the quoted URL in place of {URL} and
                            // the link text in place of {TEXT}. The result is appended after the
                            // text that precedes the link.
                            final String localisedLink = part1 + getString(R.string.hrefparams).replace("{URL}", "\"" + mMustacheApplication.mAppConfigRoot.mSettings.mForgottenPasswordUrl + "\"").replace("{TEXT}", part2);
                            TextManipUtils.setTextViewHTML(mForgottenPassword, localisedLink, new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Clicks that arrive after the fragment has detached are
                                        // ignored, since opening the URL needs an activity.
                                        if (isAdded() && getActivity() != null) {
                                            mMustacheApplication.openUrl(getActivity(), mMustacheApplication.mAppConfigRoot.mSettings.mForgottenPasswordUrl);
                                        }
                                    } catch (final Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } catch (final Exception e){
            e.printStackTrace();
        }
        
    }
    
    /**
     * Called from onResume. firstTime is cleared only after an event is sent, so the view is
     * tracked once per fragment instance, and only when tracking is enabled.
     */
    protected void trackPage(){
        try {
            if (mMustacheApplication.mUsesTracking && firstTime) {
                mMustacheApplication.mTrackingHelper.trackViewLogin(getActivity());
                firstTime = false;
            }
        } catch (final Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Shows the stored credentials of the current login in disabled fields and turns the button
     * into a logout action.
     */
    protected void applyLogOutStyle(){
        try {
            if (mUserName != null) {
                mUserName.setEnabled(false);
            }

            if (mPassword != null) {
                mPassword.setEnabled(false);
            }

            String toUse = "";
            // With mIgnorePaymentLogin set, the last key from hasLogins() that is not "Payments"
            // (in any case) is used. For example, keys "Payments" and "Main" give "Main", and keys
            // "A" and "B" give "B". If every key is "Payments", toUse stays empty.
            if (mMustacheApplication.mAppConfigRoot.mSubscriptions.mIgnorePaymentLogin) {
                //dont show the payments user/pass
                ArrayList<String> logins = mMustacheApplication.mSubscriptionsHelper.hasLogins();
                if (logins.size() > 0) {
                    for (String key : logins) {
                        if (!key.equalsIgnoreCase("Payments")) {
                            toUse = key;
                        }
                    }
                }
            } else {
                toUse = mMustacheApplication.mSubscriptionsHelper.hasLogin();
            }


            // When no service matches, the fields keep their current text, but the button and
            // texts below still switch to logout.
            final SubscriptionService service = mMustacheApplication.mSubscriptionsHelper.mServices.get(toUse);
            if (service != null) {
                if (!TextUtils.isEmpty(service.mUser)) {
                    mUserName.setText(service.mUser);
                }
                if (!TextUtils.isEmpty(service.mPassword)) {
                    mPassword.setText(service.mPassword);
                } else {
                    // The field is hidden rather than left empty when the service stores no
                    // password.
                    mPassword.setVisibility(View.GONE);
                }
            }
            if (mLoginButton != null) {
                mLoginButton.setText(getString(R.string.subscriptions_logout));
            }
            if (mTitle instanceof TextView) {
                mTitle.setText(mMustacheApplication.getTranslatedString(R.string.subscriptions_note));
            }
            if (mDescription instanceof TextView) {
                mDescription.setText(mMustacheApplication.getTranslatedString(R.string.subscriptions_youMustBeLoggedInToRead));
            }
            if (mAcceptPrivacy != null) {
                mAcceptPrivacy.setVisibility(View.GONE);
            }
            if (mForgottenPassword != null) {
                mForgottenPassword.setVisibility(View.GONE);
            }

            if (mToolbarInterface != null) {
                mToolbarInterface.updateTitle(mMustacheApplication.getTranslatedString(R.string.subscriptions_logout));
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Resets every input to an editable, empty state. Called at startup when logged out, and after
     * doLogout.
     */
    protected void applyLoginStyle(){
        
        try {
            if (mUserName != null) {
                mUserName.setVisibility(View.VISIBLE);
                mUserName.setEnabled(true);
                mUserName.setText("");
            }

            if (mPassword != null) {
                // INVISIBLE rather than GONE keeps the field's space in the layout when passwords
                // are disabled.
                if (mPasswordEnabled) {
                    mPassword.setVisibility(View.VISIBLE);
                    mPassword.setEnabled(true);
                }else{
                    mPassword.setVisibility(View.INVISIBLE);
                    mPassword.setEnabled(false);}
                    mPassword.setText("");
                }
                // Runs whether or not mPassword exists; despite the indentation, the brace before
                // this closes the password check.
                if (mLoginButton != null) {
                    mLoginButton.setText(mMustacheApplication.getTranslatedString(R.string.translations_login));
                }
                if (mTitle instanceof TextView) {
                    mTitle.setText(mMustacheApplication.getTranslatedString(R.string.translations_login_title));
                }
                if (mDescription instanceof TextView) {
                    mDescription.setText(mMustacheApplication.getTranslatedString(R.string.translations_login_desc));
                }
                if (mAcceptPrivacy != null) {
                    if (mShowPrivacyPolicy) {
                        mAcceptPrivacy.setVisibility(View.VISIBLE);
                    } else {
                        mAcceptPrivacy.setVisibility(View.GONE);
                    }
                }

                // This only ever makes the view visible. When the URL is empty, the view keeps the
                // visibility that setupForgottenPassword gave it.
                if (mForgottenPassword != null) {
                    if (mMustacheApplication != null && mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mSettings != null) {
                        if (!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mForgottenPasswordUrl)) {
                            mForgottenPassword.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Here the toolbar title is reset only for the legacy layout, whereas
                // applyLogOutStyle sets it whenever an interface exists.
                if (mToolbarInterface != null && mMustacheApplication.mSubscriptionsUsesLegacyLayout) {
                    mToolbarInterface.updateTitle(mMustacheApplication.getTranslatedString(R.string.drawer_subscriptions));
                }
            }
            catch(final Exception e){
             e.printStackTrace();
            }
        }
    
    /**
     * Checks, in order, the network, a pending login, the username, the password and privacy
     * acceptance. Only after all pass does it show progress and call the subscriptions helper.
     */
    protected void doLogin(){
        try {
            if (NetworkUtils.isConnected(mMustacheApplication)) {
                // A tap while a request is pending only shows progress again, instead of sending
                // another login.
                if (!mLoginInProgress) {
                    // Set before the input checks. Each failed check reports through the listener,
                    // and loginFailed clears the flag again.
                    mLoginInProgress = true;
                    final String username = mUserName.getText().toString();
                    if (!TextUtils.isEmpty(username)) {
                        final String password = mPassword.getText().toString();

                        // A blank password passes when passwords are disabled, so the helper then
                        // receives an empty password string.
                        if (!TextUtils.isEmpty(password) || !mPasswordEnabled) {
                            // Only a visible checkbox is enforced. With mShowPrivacyPolicy false
                            // it is GONE, and this check never blocks.
                            if (mAcceptPrivacy.getVisibility() == View.VISIBLE && !mAcceptPrivacy.isChecked()) {
                                //We cannot login as the Privacy Policy has not been accepted.
                                mLoginListener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_CUSTOM, mMustacheApplication.getTranslatedString(R.string.privacy_tick_confirm));
                            } else {

                                showLoginProgress();
                                if (mMustacheApplication.mTrackingHelper != null) {
                                    mMustacheApplication.mTrackingHelper.trackLoginAttempt(getActivity());
                                }

                                // The publication set is converted to an array for the helper; an
                                // empty set gives a zero-length array.
                                final Set<String> allPublications = mMustacheApplication.getAllPublications();
								mMustacheApplication.mSubscriptionsHelper.login(username, password, mLoginListener, allPublications.toArray(new String[0]));
                            }
                        } else {
	                        mLoginListener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_NO_PASSWORD, null);
                        }
                    } else {
                    mLoginListener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_NO_USERNAME, null);
                    }
                } else {
                    showLoginProgress();
                }
            } else {
                // Offline taps leave mLoginInProgress untouched, so the next tap can try again.
                Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.login_offline), Toast.LENGTH_SHORT).show();
            }
        } catch (final Exception e){
            e.printStackTrace();
        }
    }
    
    protected void confirmLogoutRequest(){
        
        try {
            // The start event fires before the dialog appears. The confirmed or aborted event
            // follows, depending on the button pressed.
            if (mMustacheApplication.mUsesTracking) {
                mMustacheApplication.mTrackingHelper.trackLogoutStart(getActivity());
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The dialog cannot be dismissed with back or an outside tap, so the user must pick
            // one of the two buttons.
            builder.setCancelable(false);
            builder.setMessage(mMustacheApplication.getTranslatedString(R.string.str_confirm_logout));
            builder.setPositiveButton(mMustacheApplication.getTranslatedString(R.string.str_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        doLogout();
                    } catch (final Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // Cancel only records the abort, if tracking is on, and closes the dialog; the screen
            // stays in logout style.
            builder.setNegativeButton(mMustacheApplication.getTranslatedString(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        if (mMustacheApplication.mUsesTracking) {
                            mMustacheApplication.mTrackingHelper.trackLogoutAborted(getActivity());
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });

            builder.show();
        } catch (final Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Clears the stored login through the helper, then restores the editable login form on this
     * same screen.
     */
    protected void doLogout(){
        try {
            mMustacheApplication.mSubscriptionsHelper.logout();
            applyLoginStyle();
            if (mMustacheApplication.mUsesTracking) {
                mMustacheApplication.mTrackingHelper.trackLogoutConfirmed(getActivity());
            }
        } catch (final Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Creates a new dialog on each call and keeps only the newest one in mProgressDialog, which is
     * the one hideProgress dismisses.
     */
    protected void showLoginProgress(){
        
        try {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(mMustacheApplication.getTranslatedString(R.string.subscriptions_loggingIn) + getString(R.string.ellipsis));
            mProgressDialog.show();
        } catch (final Exception e){
            e.printStackTrace();
        }
        
    }
    
    /**
     * Closes the progress dialog after a delay, then finishes the host activity with RESULT_OK.
     * The edition update, the download for the default publication and the tracking below start
     * right away, before that delayed step.
     */
    protected void loginSuccessful() {
    	
    	try {
    		mLoginInProgress = false;
    		hideProgress(true, new Runnable() {
    			@Override
    			public void run() {
    				try {
	    				Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.translations_login_successful), Toast.LENGTH_SHORT).show();
	    				// RESULT_OK goes to whichever activity started this one for a result.
	    				getActivity().setResult(Activity.RESULT_OK);
	    				getActivity().finish();
    				} catch (final Exception e) {
    					e.printStackTrace();
                    }
    			}
    		});

    		mMustacheApplication.updateEditionsForLoginChanged();

            ReaderManager.downloadEditions(mMustacheApplication.getDefaultInfinityPublication().mPublicationGuid);

			if (mMustacheApplication.mUsesTracking) {
				mMustacheApplication.mTrackingHelper.trackLogin(getActivity());
			}
        } catch (final Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * With animate set, both the dismissal and the task wait 2000 ms, posted through mLoginButton,
	 * so success and error toasts appear after a visible pause. Without animate, both happen at
	 * once. When no dialog exists, the task runs immediately whatever animate says. Exceptions in
	 * this outer block are not printed.
	 */
	protected void hideProgress(boolean animate, final Runnable task){
		try {
			if (mProgressDialog != null) {
				if (animate) {
					mLoginButton.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								// The field is read when the delay ends, so the dialog dismissed
								// is the newest one that showLoginProgress created.
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								if (task != null) {
									task.run();
								}
							} catch (final Exception e) {
								e.printStackTrace();
							}

						}
					}, 2000);
				} else {
					mProgressDialog.dismiss();
					if (task != null) {
						task.run();
					}
				}
			} else  {
				if (task != null) {
					task.run();
				}
			}
		} catch (final Exception e){
			e.getMessage();
		}
	}

    /**
     * Maps each failure type to a translated toast. Service-side failures and custom failures with
     * a message use the delayed hideProgress path. Everything else, including a custom failure
     * with an empty message, dismisses at once and shows the generic text, unless the type is a
     * missing password or username.
     */
    protected void loginFailed(SubscriptionService.LOGIN_FAILURE failureType, final String errorMsg) {
    	
    	try {
    		
    		mLoginInProgress = false;
    		if (failureType == SubscriptionService.LOGIN_FAILURE.FAILED_BAD_USERPASS) {
                hideProgress(true, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Guards against the fragment having detached during the 2 second
                            // delay.
                            if (isAdded() && getActivity() != null) {
                                final String error = mMustacheApplication.getTranslatedString(R.string.subscriptions_badUserPass);
                                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
		                        trackLoginFailed(error);
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    		} else if (failureType == SubscriptionService.LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION) {
                hideProgress(true, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isAdded() && getActivity() != null) {
                                final String error = mMustacheApplication.getTranslatedString(R.string.subscriptions_noSubscription);
                                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
		                        trackLoginFailed(error);
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    		} else if (failureType == SubscriptionService.LOGIN_FAILURE.FAILED_BAD_RESPONSE) {
                hideProgress(true, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isAdded() && getActivity() != null) {
                                final String error = mMustacheApplication.getTranslatedString(R.string.subscriptions_badResponse);
                                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
		                        trackLoginFailed(error);
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (failureType == SubscriptionService.LOGIN_FAILURE.FAILED_CUSTOM && !TextUtils.isEmpty(errorMsg)) {
                // This branch also carries the privacy-acceptance message that doLogin reports.
                hideProgress(true, new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
	                    trackLoginFailed(errorMsg);
                    }
                });
    		} else {
    			// No task is passed, so the toast below follows straight after the immediate
    			// dismissal.
    			hideProgress(false, null);
	            String errorMessage = mMustacheApplication.getTranslatedString(R.string.str_login_unsusccessful);
	            if (failureType == SubscriptionService.LOGIN_FAILURE.FAILED_NO_PASSWORD) {
		            errorMessage = mMustacheApplication.getTranslatedString(R.string.subscriptions_noPass);
	            } else if (failureType == SubscriptionService.LOGIN_FAILURE.FAILED_NO_USERNAME) {
		            errorMessage = mMustacheApplication.getTranslatedString(R.string.subscriptions_noUser);
	            }
	            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
	            trackLoginFailed(errorMessage);
    		}
    		
    	} catch (final Exception e){
    		e.printStackTrace();
    	}
    }
    
	/**
	 * Sends the failure text only while the fragment is attached and a tracking helper exists.
	 * Unlike trackPage, it does not check mUsesTracking.
	 */
	protected void trackLoginFailed(String errorMessage) {
		try {
			if (isAdded() && getActivity() != null) {
				if (mMustacheApplication.mTrackingHelper != null) {
					mMustacheApplication.mTrackingHelper.trackLoginFailed(getActivity(), errorMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * A tint of 0 means none is configured, and the button keeps its layout style. The typeface is
     * applied only when one is given.
     */
    protected void setButtonStyle(Button button, Typeface typeface) {
        try {
            if (mSubscriptionsConfig != null && mSubscriptionsConfig.mButtonTint != 0) {
                mMustacheApplication.getMixedStyleHandler().modifyButtonStyleToGeneric(button, mSubscriptionsConfig.mButtonTint, -1);
            }
            if (typeface != null) {
                button.setTypeface(typeface);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage();
    }

}
