package com.sollario.infinitypro.fragment.content;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.Fragment_Basic;

/**
 * Base of the content screens (editions, sections): they load their content, can stop loading,
 * apply the theme and tell mReadyListener once the first load was made.
 */
public class Fragment_Content extends Fragment_Basic {

    public Listeners.Listener_Ready mReadyListener;

    public void loadContent() {
    }

    public void cancelLoading(boolean complete) {
    }

    public void applyTheme() {
    }
}
