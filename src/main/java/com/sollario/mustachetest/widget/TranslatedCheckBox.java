/*
 * Check box that takes its label and font from custom layout attributes, runs labels through the
 * application's translation with an optional ellipsis suffix, and shows the result as HTML with
 * tappable links. Each constructor calls init, which reads the attributes and then calls the
 * overridden setText, so mApplication must be assigned before any label is set. The font is found
 * by asset path through the application's font helper.
 */
package com.sollario.mustachetest.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

public class TranslatedCheckBox extends AppCompatCheckBox {

    /**
     * Assigned only in init, and only outside edit mode; while it is null, setText skips
     * translation but still parses the text as HTML.
     */
    protected MustacheApplication mApplication;
    /**
     * Read from the ellipsis attribute; setText appends it only when the translation is non-empty.
     */
    protected String mEllipsis;

    /**
     * Replaced only when the typeface attribute resolves to a non-empty string; otherwise it keeps
     * its current value.
     */
    public String mTypeFaceAssetPath;

    public TranslatedCheckBox(Context context) {
        super(context);
        init(context, null);
    }

    public TranslatedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TranslatedCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Every failure is printed and swallowed, so a bad attribute leaves the box with whatever was
     * applied before the failure.
     */
    protected void init(Context context, AttributeSet attrs)
    {
        try {
            if(!isInEditMode()) {
                mApplication = MustacheApplication.getInstance();

                if (attrs != null) {
                    // The finally block below recycles this array even when reading an attribute
                    // throws.
                    TypedArray styleAttr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TranslatedTextView, 0, 0);

                    try {
                        mEllipsis = styleAttr.getString(R.styleable.TranslatedTextView_ellipsis);
                        int stringResourceId = styleAttr.getResourceId(R.styleable.TranslatedTextView_mustache_text, 0);
                        if (stringResourceId != 0) {
                            // The resolved string goes through setText, which passes it on to
                            // getTranslatedString before display.
                            String translation = mApplication.getString(stringResourceId);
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
            if (text != null) {
                String translated = text.toString();

                // For example, with mEllipsis "..." the text "Accept" becomes its translation plus
                // "...". If the translation is empty, no suffix is added and an empty string is
                // parsed.
                if (mApplication != null && !TextUtils.isEmpty(translated)) {
                    translated = mApplication.getTranslatedString(translated);
                    if (!TextUtils.isEmpty(translated)) {
                        if (!TextUtils.isEmpty(mEllipsis))
                            translated += mEllipsis;
                    }
                }

                // Platforms from N onward take the flag overload; flag 0 selects legacy HTML
                // parsing, and older platforms use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    super.setText(Html.fromHtml(translated, 0), type);
                } else {
                    super.setText(Html.fromHtml(translated), type);
                }
                // Makes links produced by the HTML parsing respond to taps.
                setMovementMethod(LinkMovementMethod.getInstance());
            } else
                super.setText(text, type);
        } catch (Exception setTextException)
        {
            setTextException.printStackTrace();
        }
    }
}
