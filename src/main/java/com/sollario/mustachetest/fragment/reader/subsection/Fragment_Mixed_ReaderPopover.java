/*
 * Routes the popover's string lookup through the application singleton, keeping the base lookup as
 * the fallback.
 */
package com.sollario.mustachetest.fragment.reader.subsection;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.readersdk.fragments.subsections.popovers.Fragment_ReaderPopover;

/**
 * The reader's article popovers, with their texts taken from the app's translations.
 */
public class Fragment_Mixed_ReaderPopover extends Fragment_ReaderPopover
{
    @Override
    protected String getTranslatedString(int name)
    {
        try
        {
            return MustacheApplication.getInstance().getTranslatedString(name);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // Reached only when the application lookup threw. A null result from that lookup is
        // returned as is and does not fall back here.
        return super.getTranslatedString(name);
    }
}
