/*
 * Extends a shared style handler with app-specific colour rules. It reads per-header, per-button
 * and splash colours from an app configuration object, and it falls back to the inherited defaults
 * whenever that configuration is absent or has no entry. Construction registers a night-mode
 * listener with the application and applies the current mode at once, so font colours switch to
 * white in night mode and are rebuilt from the stored styles otherwise. setAppConfig must be
 * called before the config-driven lookups can return anything but defaults. Most methods catch and
 * print exceptions, so a failure leaves the view unchanged or yields the fallback colour.
 */
package com.sollario.mustachetest.component.helper;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.dynamicmenu.interfaces.helpers.IStyleHelper;
import com.sollario.infinitypro.component.PressedEffectStateListDrawable;
import com.sollario.infinitypro.component.helper.StyleHandler;
import com.sollario.infinitypro.object.config.AppConfig_Styles;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.AppConfig_Root;
import com.sollario.mustachetest.object.config.AppConfig_ColourScheme;
import com.sollario.mustachetest.object.config.AppConfig_Header;

public class MixedStyleHandler extends StyleHandler implements IStyleHelper {
    protected MustacheApplication mApplication;

    /**
     * Stays null until setAppConfig is called. Lookups below either check for that or rely on the
     * surrounding catch, and then drop to the inherited defaults.
     */
    protected AppConfig_Root mAppConfig;
    /**
     * The offline text and background colours are read once from app resources in the constructor
     * and exposed as public fields.
     */
    public int mTextOfflineColour;
    public int mBackgroundOfflineColour;

    /**
     * Kept in a field and also added to the application's listener list. The callback re-runs
     * updateNightMode and swallows any exception, so a styling failure does not reach the code
     * that notifies the listeners.
     */
    public Listeners.Listener_NightMode mNightModeListener;

    public MixedStyleHandler(MustacheApplication application) {
        super(application);
        try {
            mApplication = application;

            mTextOfflineColour = mApplication.getResources().getColor(R.color.OfflineTextColour);
            mBackgroundOfflineColour = mApplication.getResources().getColor(R.color.OfflineBackgroundColour);

            mNightModeListener = new Listeners.Listener_NightMode() {
                @Override
                public void nightModeChanged() {
                    try {
                        MixedStyleHandler.this.updateNightMode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Registered before the first updateNightMode call so that later mode switches reach
            // this instance. Nothing in this class removes it from the list.
            mApplication.mNightModeListeners.add(mNightModeListener);

            // Applies the current mode straight away, because the listener only fires on later
            // changes.
            updateNightMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the inherited style setup first. It then fills in only those typefaces that are still
     * null, using the font helper and font names from string resources, so fonts already set are
     * kept. The mApplication check matters if this runs before the constructor has assigned that
     * field; in that case no fonts are loaded here.
     */
    @Override
    public void setStyles(AppConfig_Styles styles) {
        super.setStyles(styles);
        try {
            //load any typefaces that are still missing
            if (mApplication != null && mApplication.mFontsHelper != null) {

                if (mHeadlineTypeface == null)
                    mHeadlineTypeface = mApplication.mFontsHelper.getTypeFace(mApplication.getResources().getString(R.string.fontHeadline));

                if (mAppTypeface == null)
                    mAppTypeface = mApplication.mFontsHelper.getTypeFace(mApplication.getResources().getString(R.string.fontMain));

                if (mBodyTypeface == null)
                    mBodyTypeface = mApplication.mFontsHelper.getTypeFace(mApplication.getResources().getString(R.string.fontSummary));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAppConfig(AppConfig_Root appConfig) {
        mAppConfig = appConfig;
    }

    /**
     * Once styles are set, the tint follows the header foreground colour. With no styles, or if
     * that call throws, the inherited tint is used.
     */
    @Override
    public int getTintColour() {
        try {
            if (mStyles != null)
                return getHeaderForegroundColour();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.getTintColour();
    }

    /**
     * In night mode the three font colours are forced to white. In day mode the stored styles are
     * passed back through setStyles so that the inherited setup restores the configured colours.
     * That call also re-runs the typeface fill-in, which skips fonts already loaded.
     */
    protected void updateNightMode() {
        try {
            if (mApplication.mIsNightMode) {
                //night mode: all fonts white
                mAppFontColour = Color.WHITE;
                mHeadlineFontColour = Color.WHITE;
                mBodyFontColour = Color.WHITE;
            } else {
                //reset to the original styles
                setStyles(mStyles);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the header by its lower-cased name; for example, "News" matches the key "news". It
     * returns that header's configured background. A missing config, an empty map, an unknown
     * header or a null name (toLowerCase throws and the exception is caught) all end at the
     * inherited default.
     */
    public int getHeaderBackgroundColour(String header) {
        try {
            if (mAppConfig != null && mAppConfig.mHeaders != null && mAppConfig.mHeaders.size() > 0) {
                AppConfig_Header headerS = mAppConfig.mHeaders.get(header.toLowerCase());
                if (headerS != null)
                    return headerS.mBackgroundColour;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getHeaderBackgroundColour();
    }

    /**
     * Uses the same lookup as the background variant but returns the inverse of the header's
     * background colour, so the text contrasts with the tab behind it.
     */
    public int getHeaderForegroundColour(String header) {
        try {
            if (mAppConfig != null && mAppConfig.mHeaders != null && mAppConfig.mHeaders.size() > 0) {
                AppConfig_Header headerS = mAppConfig.mHeaders.get(header.toLowerCase());
                if (headerS != null)
                    return getInvertedColour(headerS.mBackgroundColour);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getHeaderForegroundColour();
    }

    public void applyTabColoursForHeader(TextView textView, String header) {
        try {
            int backgroundColour = getHeaderBackgroundColour(header);
            int foregroundColour = getHeaderForegroundColour(header);

            // The active state uses a bleached copy of the background and a darker copy of the
            // foreground.
            int activeBackgroundColour = bleach(backgroundColour, 4.0f);
            int activeForegroundColour = getDarkerColour(foregroundColour);

            // If bleaching leaves the colour unchanged, the inverted background is used instead so
            // that the active state still differs from the normal one.
            if (activeBackgroundColour == backgroundColour)
                activeBackgroundColour = getInvertedColour(backgroundColour);

            String hexColor = String.format("#%06X", (0xFFFFFF & backgroundColour));

            // A zero in any of the four colours stops here and the tab keeps its current look.
            // Because 0 is also fully transparent black, that colour can never be applied to a
            // tab.
            if (backgroundColour == 0 || foregroundColour == 0 || activeBackgroundColour == 0 || activeForegroundColour == 0)
                return;

            applyTabColour(textView, activeBackgroundColour, backgroundColour, activeForegroundColour, foregroundColour);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void modifyButtonStyleToGeneric(TextView textView, int backgroundColour, int fontColour, boolean isRound) {
        try {

            //Button background built from the colours
            textView.setBackground(selectorBackgroundColor(backgroundColour, fontColour, backgroundColour, isRound, 0));

            //Clear any all-caps transformation
            textView.setTransformationMethod(null);

            //Centre the text
            textView.setGravity(Gravity.CENTER);
            // Buttons use the main app typeface loaded in setStyles, whatever font the layout set.
            textView.setTypeface(mAppTypeface);

            //Update text colour to match
            textView.setTextColor(selectorTextDisabled(fontColour, backgroundColour, fontColour));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void modifyButtonStyleToDownload(View view) {

        try {
            // Starts from the app body and font colours. Each is replaced by the "App" scheme's
            // download colour only when that value is non-zero, so a scheme can override one
            // colour and keep the other.
            int backgroundColour = getAppBodyColour();
            int fontColour = getAppFontColour();

            if (mAppConfig != null && mAppConfig.mColourScheme != null && mAppConfig.mColourScheme.size() > 0 && mAppConfig.mColourScheme.containsKey("App")) {
                AppConfig_ColourScheme colourScheme = mAppConfig.mColourScheme.get("App");

                if (colourScheme != null) {
                    if (colourScheme.mDownloadBackgroundColor != 0)
                        backgroundColour = colourScheme.mDownloadBackgroundColor;

                    if (colourScheme.mDownloadForeColor != 0)
                        fontColour = colourScheme.mDownloadForeColor;
                }
            }

            // For a container, only direct children are styled. Image children get the font colour
            // as an SRC_ATOP filter over their drawable, text children get the app typeface and a
            // state-based text colour, and other children are left alone. The container itself
            // then gets the selectable background.
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;

                int childCount = viewGroup.getChildCount();

                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View child = viewGroup.getChildAt(i);

                        if (child instanceof ImageView) {
                            ((ImageView) child).getDrawable().setColorFilter(fontColour, PorterDuff.Mode.SRC_ATOP);
                        } else if (child instanceof TextView) {
                            TextView textView = (TextView) child;
                            textView.setTypeface(mAppTypeface);
                            applySelectedText(textView, fontColour, backgroundColour);
                        }
                    }
                }

                applyBackgroundSelected(view, fontColour, backgroundColour);
            } else {
                // A single TextView takes the generic button styling through the three-argument
                // form; any other view only receives the background.
                if (view instanceof TextView) {
                    modifyButtonStyleToGeneric((TextView) view, backgroundColour, fontColour);
                } else {
                    applyBackgroundSelected(view, fontColour, backgroundColour);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as modifyButtonStyleToDownload, but takes the read-now colours from
     * the "App" scheme entry as overrides.
     */
    public void modifyButtonStyleToRead(View view) {

        try {
            int backgroundColour = getAppBodyColour();
            int fontColour = getAppFontColour();

            if (mAppConfig != null && mAppConfig.mColourScheme != null && mAppConfig.mColourScheme.size() > 0 && mAppConfig.mColourScheme.containsKey("App")) {
                AppConfig_ColourScheme colourScheme = mAppConfig.mColourScheme.get("App");

                if (colourScheme != null) {
                    if (colourScheme.mReadNowBackgroundColor != 0)
                        backgroundColour = colourScheme.mReadNowBackgroundColor;

                    if (colourScheme.mReadNowForeColor != 0)
                        fontColour = colourScheme.mReadNowForeColor;
                }
            }

            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;

                int childCount = viewGroup.getChildCount();

                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View child = viewGroup.getChildAt(i);

                        if (child instanceof ImageView) {
                            ((ImageView) child).getDrawable().setColorFilter(fontColour, PorterDuff.Mode.SRC_ATOP);
                        } else if (child instanceof TextView) {
                            TextView textView = (TextView) child;
                            textView.setTypeface(mAppTypeface);
                            applySelectedText(textView, fontColour, backgroundColour);
                        }
                    }
                }

                applyBackgroundSelected(view, fontColour, backgroundColour);
            } else {
                if (view instanceof TextView) {
                    modifyButtonStyleToGeneric((TextView) view, backgroundColour, fontColour);
                } else {
                    applyBackgroundSelected(view, fontColour, backgroundColour);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow again, using the archive button colours from the "App" scheme entry as
     * overrides.
     */
    public void modifyArchiveBtnStyle(View view) {

        try {
            int backgroundColour = getAppBodyColour();
            int fontColour = getAppFontColour();

            if (mAppConfig != null && mAppConfig.mColourScheme != null && mAppConfig.mColourScheme.size() > 0 && mAppConfig.mColourScheme.containsKey("App")) {
                AppConfig_ColourScheme colourScheme = mAppConfig.mColourScheme.get("App");

                if (colourScheme != null) {
                    if (colourScheme.mBtnArchiveBackgroundColor != 0)
                        backgroundColour = colourScheme.mBtnArchiveBackgroundColor;

                    if (colourScheme.mBtnArchiveForeColor != 0)
                        fontColour = colourScheme.mBtnArchiveForeColor;
                }
            }

            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;

                int childCount = viewGroup.getChildCount();

                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View child = viewGroup.getChildAt(i);

                        if (child instanceof ImageView) {
                            ((ImageView) child).getDrawable().setColorFilter(fontColour, PorterDuff.Mode.SRC_ATOP);
                        } else if (child instanceof TextView) {
                            TextView textView = (TextView) child;
                            textView.setTypeface(mAppTypeface);
                            applySelectedText(textView, fontColour, backgroundColour);
                        }
                    }
                }

                applyBackgroundSelected(view, fontColour, backgroundColour);
            } else {
                if (view instanceof TextView) {
                    modifyButtonStyleToGeneric((TextView) view, backgroundColour, fontColour);
                } else {
                    applyBackgroundSelected(view, fontColour, backgroundColour);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to a rounded background with a radius of 10.
     */
    public void applyBackgroundSelected(View view, int selectedForeground, int selectedBackgound) {
        applyBackgroundSelected(view, selectedForeground, selectedBackgound, true, 10);
    }

    public void applyBackgroundSelected(View view, int selectedForeground, int selectedBackgound, boolean isRound, int radius) {
        if (view != null) {
            try {
                StateListDrawable selectedColour = selectorBackgroundColor(selectedBackgound, selectedForeground, isRound, radius);
                // View.setBackground exists only from API 16 (Jelly Bean); older devices fall back
                // to the deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(selectedColour);
                } else {
                    view.setBackgroundDrawable(selectedColour);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The text colour is set only when the selector returns a list; a null list leaves the current
     * colour in place.
     */
    public void applySelectedText(TextView textView, int selectedForeground, int selectedBackgound) {
        if (textView != null) {
            try {
                ColorStateList colorStateList = selectorText(selectedForeground, selectedBackgound);

                if (colorStateList != null)
                    textView.setTextColor(colorStateList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void applyResourceWithTint(ImageView imageView, String resourceId, int tintColour) {

        try {
            String[] resourceStr = resourceId.split("drawable://");

            if (resourceStr.length > 1) {
                resourceId = resourceStr[1];

                if (!TextUtils.isEmpty(resourceId)) {
                    Drawable drawable;
                    int resource = mApplication.getResources().getIdentifier(resourceId, "drawable", mApplication.getPackageName());
                    // getIdentifier returns 0 for an unknown name; in that case the image view
                    // keeps its current drawable.
                    if (resource != 0) {
                        drawable = mApplication.getResources().getDrawable(resource);
                    } else {
                        return;
                    }
                    // Wraps the drawable with black as the second colour when the tint is white
                    // and with white otherwise, so the two colours never coincide.
                    drawable = new PressedEffectStateListDrawable(drawable, (tintColour == Color.WHITE) ? Color.BLACK : Color.WHITE, tintColour);

                    imageView.setImageDrawable(drawable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-wraps whatever drawable the view already shows, and a view with no drawable is left
     * untouched. Calling it again wraps the already-wrapped drawable once more.
     */
    public void applyImageViewWithTint(ImageView imageView, int tintColour, int tintMainColour) {
        try {
            Drawable drawable = imageView.getDrawable();

            if (drawable != null) {
                imageView.setImageDrawable(new PressedEffectStateListDrawable(drawable, tintMainColour, tintColour));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The inherited headline colour is applied only when the config supplies none: no fonts
     * section, no headline fonts, or a headline font colour of 0. Otherwise the text view is left
     * as it is. A null mAppConfig throws on first access, the exception is caught, and nothing is
     * applied.
     */
    @Override
    public void applyHeadlineColour(TextView textView) {
        try {
            if (mAppConfig.mFonts == null || (mAppConfig.mFonts != null && mAppConfig.mFonts.mHeadlineFonts == null) || (mAppConfig.mFonts != null && mAppConfig.mFonts.mHeadlineFonts != null && mAppConfig.mFonts.mHeadlineFonts.mFontColor == 0))
                super.applyHeadlineColour(textView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same rule to body text, keyed on the colour of the summary fonts.
     */
    @Override
    public void applyBodyColour(TextView textView) {
        try {
            if (mAppConfig.mFonts == null || (mAppConfig.mFonts != null && mAppConfig.mFonts.mSummaryFonts == null) || (mAppConfig.mFonts != null && mAppConfig.mFonts.mSummaryFonts != null && mAppConfig.mFonts.mSummaryFonts.mFontColor == 0))
                super.applyBodyColour(textView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the "App" entry's label colour when it is non-zero, otherwise the app font colour. A
     * missing "App" key yields null, which the null check turns into the fallback.
     */
    public int getLabelColour() {
        try {
            if (mAppConfig != null && mAppConfig.mColourScheme != null) {
                AppConfig_ColourScheme colourScheme = mAppConfig.mColourScheme.get("App");

                if (colourScheme != null && colourScheme.mLabelForeColour != 0)
                    return colourScheme.mLabelForeColour;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getAppFontColour();
    }

    /**
     * Returns the scroller's selected foreground as configured, even when it is 0. Only a missing
     * config or a missing scroller section falls back to the inherited scroller foreground.
     */
    public int getScrollerSelectedColour() {
        try {
            if (mAppConfig != null && mAppConfig.mScroller != null) {
                return mAppConfig.mScroller.mSelectedForegroundColour;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getScrollerForegroundColour();
    }

    /**
     * Returns the "Splash" entry's background as it stands, including 0. Without that entry, the
     * app body colour is used.
     */
    public int getSplashscreenBackgroundColour() {
        try {
            if (mAppConfig != null && mAppConfig.mColourScheme != null) {
                AppConfig_ColourScheme colourScheme = mAppConfig.mColourScheme.get("Splash");

                if (colourScheme != null) {
                    return colourScheme.mBackgroundColour;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getAppBodyColour();
    }
}
