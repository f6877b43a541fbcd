/*
 * Init reads the custom attributes, sets the translated text and hint, applies the font, and then
 * clears mDoTranslate. As a result, only text set during construction is translated, because
 * setText checks both mApplication and that flag. The font can be changed later through
 * loadTypeface, which remembers the path it is given.
 */
package com.sollario.mustachetest.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

/**
 * Edit field whose text from the layout and hint go through the application's translation, each
 * with the optional ellipsis suffix. Text is set as plain text, not HTML.
 */
public class TranslatedEditText extends EditText {

    /**
     * Assigned only in init outside edit mode; loadTypeface depends on it for the font lookup.
     */
    protected MustacheApplication mApplication;
    /**
     * Suffix shared by the text and the hint.
     */
    protected String mEllipsis;
    /** True until init has set the layout's text; later text, such as the user's input, is kept as it is. */
    protected boolean mDoTranslate = true;



    /**
     * Updated by init from the typeface attribute and by every loadTypeface call with a non-empty
     * name.
     */
    public String mTypeFaceAssetPath;

    public TranslatedEditText(Context context) {
        super(context);
        init(context, null);
    }

    public TranslatedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TranslatedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public TranslatedEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs)
    {
        try {
            if (!isInEditMode()) {
                mApplication = MustacheApplication.getInstance();

                if (attrs != null) {
                    // The finally block below recycles this array even when reading fails.
                    TypedArray styleAttr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TranslatedTextView, 0, 0);

                    try {
                        mEllipsis = styleAttr.getString(R.styleable.TranslatedTextView_ellipsis);

                        int stringResourceId = styleAttr.getResourceId(R.styleable.TranslatedTextView_mustache_text, 0);
                        if (stringResourceId != 0) {
                            String translation = mApplication.getString(stringResourceId);
                            // Runs while mDoTranslate is still true, so the resolved string goes
                            // through getTranslatedString and gets the ellipsis.
                            setText(translation);
                        }

                        int hintResourceId = styleAttr.getResourceId(R.styleable.TranslatedTextView_mustache_hint, 0);
                        if (hintResourceId != 0) {
                            // Uses the getTranslatedString overload that takes a resource id. The
                            // ellipsis is added whatever that call returns, unlike setText, which
                            // adds it only to a non-empty translation. For example, a hint that
                            // translates to "Search" with ellipsis "..." shows "Search...".
                            setHint(mApplication.getTranslatedString(hintResourceId) + (!TextUtils.isEmpty(mEllipsis) ? mEllipsis : ""));
                        }


                        int typefaceId = styleAttr.getResourceId(R.styleable.TranslatedTextView_typeface, 0);
                        if (typefaceId != 0) {
                            String fixedTypefaceName = mApplication.getString(typefaceId);
                            if (!TextUtils.isEmpty(fixedTypefaceName)) {
                                mTypeFaceAssetPath = fixedTypefaceName;
                            }
                        }

                        // Called after the attribute is read, so an attribute value replaces any
                        // path set before.
                        loadTypeface();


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
        // Sits outside the try, so translation is switched off even in edit mode or when reading
        // the attributes fails.
        mDoTranslate = false;
    }

    /**
     * Before init runs, mApplication is null, and after it mDoTranslate is false, so the text
     * passes through unchanged.
     */
    @Override
    public void setText(CharSequence text, BufferType type)
    {
        try {
            if (text != null) {
                String translated = text.toString();

                // For example, with ellipsis "..." the text "Name" set during init becomes its
                // translation plus "...". If the translation is empty, the empty string is set
                // without a suffix.
                if (mApplication != null && mDoTranslate && !TextUtils.isEmpty(translated)) {
                    translated = mApplication.getTranslatedString(translated);
                    if (!TextUtils.isEmpty(translated)) {
                        if (!TextUtils.isEmpty(mEllipsis))
                            translated += mEllipsis;
                    }
                }

                // Set as plain text, so markup in a translation shows literally.
                super.setText(translated, type);
            } else
                super.setText(text, type);
        } catch (Exception setTextException)
        {
            setTextException.printStackTrace();
        }
    }

    /**
     * Reapplies the stored path; it does nothing while the path is null or empty.
     */
    public void loadTypeface()
    {
        loadTypeface(mTypeFaceAssetPath);
    }

    /**
     * The name is stored before the lookup, so the no-argument overload reuses it even if no
     * typeface was found. A null typeface leaves the current one in place, and any exception is
     * printed.
     */
    public void loadTypeface(String fontName) {
        try {
            if (!TextUtils.isEmpty(fontName)) {
                mTypeFaceAssetPath = fontName;
                Typeface typeFace = mApplication.mFontsHelper.getTypeFace(mTypeFaceAssetPath);
                if (typeFace != null) {
                    setTypeface(typeFace);
                }
            }
        } catch (Exception typefaceException) {
            typefaceException.printStackTrace();
        }
    }
}
