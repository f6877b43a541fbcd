/*
 * Renders an HTML string into a TextView and reroutes its links. The text parsed from the HTML is
 * copied into a mutable builder. Each URLSpan in it is swapped, over the same character range, for
 * a ClickableSpan that forwards clicks and link drawing to the one span the caller passes. Every
 * link therefore shares one onClick and one look. Any exception is printed and otherwise
 * swallowed.
 */
package com.sollario.utilities;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Text helpers.
 */
public class TextManipUtils {

    /**
     * Shows the HTML in the TextView with each link's span replaced by the given ClickableSpan,
     * so a tap on a link runs the caller's onClick instead of opening the href.
     */
    public static void setTextViewHTML(TextView textView, String html, ClickableSpan clickableSpan) {
        try {
            CharSequence sequence = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            // The builder is needed because spans are removed and added below; a copy lets that
            // happen whatever kind of Spanned the parse returned.
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
            for (URLSpan span : urls) {
                // Start, end and flags must be read before removeSpan, because a removed span no
                // longer has a position in the text.
                int start = strBuilder.getSpanStart(span);
                int end = strBuilder.getSpanEnd(span);
                int flags = strBuilder.getSpanFlags(span);
                strBuilder.removeSpan(span);
                ClickableSpan linkSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        clickableSpan.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        clickableSpan.updateDrawState(ds);
                    }
                };
                // A flag value of 0 is replaced by SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at
                // either edge of the link does not join it; any other flags carry over unchanged.
                strBuilder.setSpan(linkSpan, start, end, flags == 0 ? Spanned.SPAN_EXCLUSIVE_EXCLUSIVE : flags);
            }
            textView.setText(strBuilder);
            // Without LinkMovementMethod the TextView does not pass taps to ClickableSpans, and
            // onClick would never run.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
