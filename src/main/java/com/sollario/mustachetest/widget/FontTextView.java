/*
 * Styles a text view from the app configuration. Each constructor calls applyCustomFont, which
 * reads the view's textFontTag attribute, resolves it to a string tag and takes a font file and
 * colour from the matching AppConfig_Fonts slot on MustacheApplication. A configured file is
 * loaded through FontCache; otherwise the application's fonts helper supplies a typeface for the
 * tag. A nonzero colour, unless acceptsFileFontColour is set, becomes a selector that inverts
 * while pressed, and any exception is printed, leaving the view partly or wholly unstyled.
 */
package com.sollario.mustachetest.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.config.AppConfig_Fonts;
import com.sollario.readersdk.widgets.FontCache;
import com.sollario.utilities.ColourUtils;

public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);

        // With no attributes there is no tag to read, so applyCustomFont returns without touching
        // the font or colour.
        applyCustomFont(context, null);
    }

    public FontTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context, attrs);
    }

    public FontTextView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyCustomFont(context, attrs);
    }

    /**
     * This runs inside every constructor, before any subclass fields are set, so overrides call
     * super first, as CharacterWrapTextView does. A null attrs skips all styling.
     */
    protected void applyCustomFont(Context context, AttributeSet attrs) {
        if (attrs != null) {
            MustacheApplication ma = MustacheApplication.getInstance();

            // A TypedArray must be recycled after use, and the finally block does this on every
            // path, including after an exception.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FontTextView, 0, 0);
            try {
                // A result of 0 means the attribute is missing, in which case the view keeps its
                // default look.
                int styleId = a.getResourceId(R.styleable.FontTextView_textFontTag, 0);
                if (styleId != 0) {
                    // The resource is a string whose value is the tag; a null tag makes the switch
                    // throw, and the catch below absorbs it.
                    String fontTag = ma.getString(styleId);

                    // An empty typeface and a zero colour mean nothing was configured, and both
                    // stay that way for tags outside the five cases or when the matching slot is
                    // null.
                    String typeface = "";
                    int size = 0;
                    int color = 0;

                    //Apply any non-default font styling
                    AppConfig_Fonts typefaces = ma.mAppConfigRoot.mFonts;
                    // If mAppConfigRoot or mFonts is null, reading a slot throws, and the catch
                    // then skips both the config font and the helper fallback.
                    switch (fontTag) {
                        case "Headline":
                            if(typefaces.mHeadlineFonts != null) {
                                // The path joins the cache directory, "/config" and the stored URL
                                // with no separator added; for example, cache dir /data/c and URL
                                // /f/h.ttf give /data/c/config/f/h.ttf.
                                typeface = ma.mCacheDir + "/config" + typefaces.mHeadlineFonts.mFontURL;
                                size = typefaces.mHeadlineFonts.mFontSize;
                                color = typefaces.mHeadlineFonts.mFontColor;
                            }
                            break;
                        case "Summary":
                            if(typefaces.mSummaryFonts != null) {
                                typeface = ma.mCacheDir + "/config" + typefaces.mSummaryFonts.mFontURL;
                                size = typefaces.mSummaryFonts.mFontSize;
                                color = typefaces.mSummaryFonts.mFontColor;
                            }
                            break;
                        case "Header":
                            if(typefaces.mHeaderFonts != null) {
                                typeface = ma.mCacheDir + "/config" + typefaces.mHeaderFonts.mFontURL;
                                size = typefaces.mHeaderFonts.mFontSize;
                                color = typefaces.mHeaderFonts.mFontColor;
                            }
                            break;
                        case "Main":
                            if(typefaces.mMainFonts != null) {
                                typeface = ma.mCacheDir + "/config" + typefaces.mMainFonts.mFontURL;
                                size = typefaces.mMainFonts.mFontSize;
                                color = typefaces.mMainFonts.mFontColor;
                            }
                            break;
                        case "Other":
                            if(typefaces.mOtherFonts != null) {
                                typeface = ma.mCacheDir + "/config" + typefaces.mOtherFonts.mFontURL;
                                size = typefaces.mOtherFonts.mFontSize;
                                color = typefaces.mOtherFonts.mFontColor;
                            }
                            break;
                    }

                    //Use config typeface
                    if(!TextUtils.isEmpty(typeface)) {
                        // If FontCache returns null, the view keeps its current typeface.
                        Typeface f = FontCache.get(typeface, context, false);
                        if(f != null) {
                            setTypeface(f);
                        }
                    } else {
                        //use default font style depending on tag if exists
                        Typeface f = ma.mFontsHelper.getTypeFace(fontTag);
                        if(f != null) {
                            setTypeface(f);
                        }
                    }
                    // acceptsFileFontColour defaults to false, so the config colour is applied
                    // unless the layout sets it to true. A colour of 0 counts as unset, which also
                    // rules out fully transparent black.
                    if(!a.getBoolean(R.styleable.FontTextView_acceptsFileFontColour, false)) {
                        if(color != 0) {
                            // For example, colour 0xFF000000 shows black normally and ColourUtils'
                            // inverted colour while the view is pressed.
                            setTextColor(selectorBackgroundColor(color, ColourUtils.getInvertedColour(color)));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * Builds a two-state colour list: fillColor when not pressed, and strokeColor when pressed.
     * Returns null if building it throws.
     */
    public ColorStateList selectorBackgroundColor(int fillColor, int strokeColor) {
        ColorStateList myList = null;
        try {
            // Row i of states pairs with colors[i], so the not-pressed state uses fillColor and
            // the pressed state uses strokeColor.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_pressed}
            };
            int[] colors = new int[]{fillColor, strokeColor};

            myList = new ColorStateList(states, colors);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return myList;
    }
}
