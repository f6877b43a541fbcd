/*
 * Text view that translates text set through setText and appends an optional ellipsis while
 * mDoTranslate is true. It applies a font looked up by asset path. addColouredSuffix waits for the
 * first layout pass and then rewrites the text so a highlighted suffix fits within the maximum
 * line count. setTextWithSpan sets that text and colours the suffix. Both methods call the
 * overridden setText, so translation applies to the text they build.
 */
package com.sollario.mustachetest.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

public class TranslatedTextView extends AppCompatTextView {

    /**
     * Assigned only in init outside edit mode; while it is null, setText passes text through
     * untranslated.
     */
    protected MustacheApplication mApplication;
    /**
     * Appended after a non-empty translation; read from the ellipsis attribute.
     */
    protected String mEllipsis;



    /**
     * Public and never cleared here, so every setText call translates until a caller sets it to
     * false.
     */
    public boolean mDoTranslate = true;
    /**
     * Replaced by a non-empty typeface attribute or by loadTypeface with a non-empty name.
     */
    public String mTypeFaceAssetPath;

    public TranslatedTextView(Context context) {
        super(context);
        init(context, null);
    }

    public TranslatedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TranslatedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
                            // mApplication is already set at this point, so the resolved string is
                            // translated and gets the ellipsis.
                            setText(translation);
                        }


                        int typefaceId = styleAttr.getResourceId(R.styleable.TranslatedTextView_typeface, 0);
                        if (typefaceId != 0) {
                            String fixedTypefaceName = mApplication.getString(typefaceId);
                            if (!TextUtils.isEmpty(fixedTypefaceName)) {
                                mTypeFaceAssetPath = fixedTypefaceName;
                            }
                        }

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
    }

    @Override
    public void setText(CharSequence text, BufferType type)
    {
        try {
            // When the flag is false, text reaches the superclass unchanged, spans included.
            if (mDoTranslate) {
                if (text != null) {
                    String translated = text.toString();

                    if (mApplication != null && !TextUtils.isEmpty(translated)) {
                        // For example, with ellipsis "…" the text "Title" becomes its translation
                        // plus "…". The result is set as a String, so any spans on the incoming
                        // text are dropped.
                        translated = mApplication.getTranslatedString(translated);
                        if (!TextUtils.isEmpty(translated)) {
                            if (!TextUtils.isEmpty(mEllipsis))
                                translated += mEllipsis;
                        }
                    }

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

    public void loadTypeface()
    {
        loadTypeface(mTypeFaceAssetPath);
    }

    public void loadTypeface(String fontName) {
        try {
            if (!TextUtils.isEmpty(fontName)) {
                mTypeFaceAssetPath = fontName;
                // A null typeface leaves the current one in place, and any exception, such as a
                // missing application instance, is printed.
                Typeface typeFace = mApplication.mFontsHelper.getTypeFace(mTypeFaceAssetPath);
                if (typeFace != null) {
                    setTypeface(typeFace);
                }
            }
        } catch (Exception typefaceException) {
            typefaceException.printStackTrace();
        }
    }

    public void addColouredSuffix(final String expandText, final int expandBackgroundColour, final int expandTextColour)
    {
        try {
            // Read once when the method is called, not when the listener runs.
            final int showLines = TextViewCompat.getMaxLines(this);


            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            // Line counts and layout exist only after layout, so the work is deferred to the next
            // global layout.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                public void onGlobalLayout() {
                    try {
                        // Removed first so it runs once; the setText below triggers another
                        // layout, which would otherwise append the suffix again.
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);


                        int lineCount = getLineCount();

                        if (lineCount >= showLines) {
                            // Cut the visible text short enough to fit "... " plus the suffix
                            Layout layout = getLayout();
                            // Cutting length + 4 characters makes room for exactly "... " plus the
                            // suffix. For example, with suffix "More" and the last shown line
                            // ending at offset 120, the text keeps offsets 0 to 111 and adds 8
                            // characters, ending at 120 again.
                            int startOfLine = layout.getLineEnd(showLines - 1);
                            int ellipsizedWidth = (expandText.length() + 3);
                            int newEnd = (startOfLine - (ellipsizedWidth + 1));
                            CharSequence truncated = getText().subSequence(0, newEnd);
                            String newText = truncated + "... " + expandText;
                            setTextWithSpan(newText, expandText, expandBackgroundColour, expandTextColour);
                        } else {
                            Layout layout = getLayout();
                            // The text already fits, so everything up to the end of the last line
                            // is kept and the suffix follows a space.
                            int startOfLine = layout.getLineEnd(lineCount - 1);
                            CharSequence currentText = getText().subSequence(0, startOfLine);
                            String newText = currentText + " " + expandText;
                            setTextWithSpan(newText, expandText, expandBackgroundColour, expandTextColour);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

            });
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void setTextWithSpan(String fullText, String spanText, int bgColour, int fgColour)
    {
        try {
            // SPANNABLE makes getText return a Spannable, which the cast relies on. The call goes
            // through this class's setText, so fullText is translated like any other text.
            setText(fullText, BufferType.SPANNABLE);
            Spannable spanner = (Spannable) getText();
            // Spans start at the first occurrence of spanText in fullText. If spanText is missing,
            // the negative index makes setSpan throw, and the catch prints it.
            int startIndex = fullText.indexOf(spanText);

            // EXCLUSIVE_EXCLUSIVE keeps the colours from spreading to text inserted at either
            // edge.
            spanner.setSpan(new ForegroundColorSpan(fgColour), startIndex, startIndex + spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanner.setSpan(new BackgroundColorSpan(bgColour), startIndex, startIndex + spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
