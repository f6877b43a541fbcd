package com.sollario.mustachetest.fragment.mustache;

import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.config.AppConfig_ColourScheme;

/**
 * The splash template ("Splash" flat plan) rendered with the splash colour scheme as the model;
 * tells the splash screen it is ready once rendered (or when there is nothing to render).
 */
public class Fragment_Splashscreen extends Fragment_Mustache {

    public AppConfig_ColourScheme mColourScheme;
    public Listeners.Listener_Splash mListener;

    @Override
    public void loadContent() {
        try {
            loadTemplate(getTemplateString(), mColourScheme != null ? mColourScheme : new Object());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mListener != null) {
            mListener.markReady();
        }
    }

    @Override
    protected String getContentType() {
        return "Splash";
    }

    @Override
    protected String getContentName() {
        return "Splash";
    }
}
