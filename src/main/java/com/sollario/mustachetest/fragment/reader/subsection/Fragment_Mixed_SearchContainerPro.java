/*
 * Search container that takes its colours, typeface and progress spinner tint from the
 * application's style handlers and hosts a Fragment_Mixed_ReaderSearchPro.
 */
package com.sollario.mustachetest.fragment.reader.subsection;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.fragment.reader.subsections.Fragment_SearchContainerPro;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.readersdk.fragments.subsections.search.Fragment_ReaderV3Search;

public class Fragment_Mixed_SearchContainerPro extends Fragment_SearchContainerPro {

    protected MustacheApplication application = MustacheApplication.getInstance();

    @Override
    protected void applyColours(InfinityProApplication proApplication) {
        // The passed proApplication is not used; the text colour is the reader header background
        // colour and the nav tint is its foreground colour.
        try {
            mTextColour = application.getMixedStyleHandler().getHeaderBackgroundColour("reader");
            mNavTint = application.getMixedStyleHandler().getHeaderForegroundColour("reader");
            mTypeface = application.mStyleHandler.mAppTypeface;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void applyProgressColour() {
        try {
            int color = application.getMixedStyleHandler().getAppFontColour();

            // Both the indeterminate and the progress drawables are tinted with SRC_ATOP in the
            // app font colour; a null drawable is skipped.
            Drawable ourLoader = searchFragment.mProgressSpinner.getIndeterminateDrawable();

            if (ourLoader != null) {
                ourLoader.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            ourLoader = searchFragment.mProgressSpinner.getProgressDrawable();

            if (ourLoader != null) {
                ourLoader.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Fragment_ReaderV3Search getReaderSearchFragment() {
        Fragment_Mixed_ReaderSearchPro searchFragment = new Fragment_Mixed_ReaderSearchPro();
        // The fragment gets mTypeface as it is at this call, so it sees the mixed typeface only if
        // applyColours has already run.
        searchFragment.mTypeface = mTypeface;
        return searchFragment;
    }

    @Override
    protected String getTranslatedString(int id) {
        // Falls back to the superclass string if the application lookup throws.
        try {
            return application.getTranslatedString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.getTranslatedString(id);
    }
}
