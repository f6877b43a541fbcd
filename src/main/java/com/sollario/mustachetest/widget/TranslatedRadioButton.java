/*
 * Radio button that translates its label but, unlike the other widgets, adds no ellipsis and does
 * no HTML parsing. It keeps the original text when translation returns nothing. setText fetches
 * the application instance itself if init has not yet done so. Init reads the text and typeface
 * attributes and applies the font right away.
 */
package com.sollario.mustachetest.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

public class TranslatedRadioButton extends RadioButton {

    /**
     * Assigned in init outside edit mode, or lazily by setText, whichever runs first.
     */
    protected MustacheApplication mApplication;


    /**
     * Replaced only by a non-empty resolved typeface attribute.
     */
    public String mTypeFaceAssetPath;

    public TranslatedRadioButton(Context context) {
        super(context);
        init(context, null);
    }

    public TranslatedRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TranslatedRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public TranslatedRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Every failure is printed and swallowed, so the button keeps whatever was applied before it.
     */
    protected void init(Context context, AttributeSet attrs)
    {
        try {
            if(!isInEditMode()) {
                mApplication = MustacheApplication.getInstance();

                if (attrs != null) {
                    // The finally block below recycles this array even when reading fails.
                    TypedArray styleAttr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TranslatedTextView, 0, 0);

                    try {
                        int stringResourceId = styleAttr.getResourceId(R.styleable.TranslatedTextView_mustache_text, 0);
                        if (stringResourceId != 0) {
                            String translation = mApplication.getString(stringResourceId);
                            // setText translates the resolved string again through
                            // getTranslatedString before showing it.
                            setText(translation);
                        }

                        int typefaceId = styleAttr.getResourceId(R.styleable.TranslatedTextView_typeface, 0);
                        if(typefaceId != 0)
                        {
                            String fixedTypefaceName = mApplication.getString(typefaceId);
                            if (!TextUtils.isEmpty(fixedTypefaceName)) {
                                mTypeFaceAssetPath = fixedTypefaceName;
                            }
                        }

                        if (!TextUtils.isEmpty(mTypeFaceAssetPath)) {
                            // A null typeface from the helper leaves the default font in place.
                            Typeface typeFace = mApplication.mFontsHelper.getTypeFace(mTypeFaceAssetPath);
                            if (typeFace != null)
                                setTypeface(typeFace);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        styleAttr.recycle();
                    }
                }
            }
        } catch (Exception init)
        {
            init.printStackTrace();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type)
    {
        try {
            // Because of this lazy fetch, text set before init runs is also translated once an
            // application instance exists.
            if (mApplication == null) {
                mApplication = MustacheApplication.getInstance();
            }

            // TextUtils.isEmpty covers null, so null and empty text go straight to the superclass.
            if (mApplication != null && !TextUtils.isEmpty(text)) {
                String translated = text.toString();
                translated = mApplication.getTranslatedString(translated);
                // Falls back to the untranslated text when translation returns null or empty. For
                // example, a key with no translation is shown as the key itself.
                if (!TextUtils.isEmpty(translated)) {
                    super.setText(translated, type);
                } else
                    super.setText(text, type);

            } else
                super.setText(text, type);
        } catch (Exception setTextException)
        {
            setTextException.printStackTrace();
        }
    }
}
