/*
 * A stand-in for the Google Analytics SDK's HitBuilders, because the registry does not serve its implementation
 * (see GoogleAnalytics). Builders give Measurement Protocol parameters.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder> {
        protected final Map<String, String> mParams = new HashMap<>();

        @SuppressWarnings("unchecked")
        public T setCustomDimension(int index, String dimension) {
            // Keys here lack the leading & that the SDK's builders put on each parameter (as
            // &cd1), so the maps built here hold bare Measurement Protocol names.
            mParams.put("cd" + index, dimension);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setNewSession() {
            mParams.put("sc", "start");
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            mParams.put("t", "event");
        }

        public EventBuilder setCategory(String category) {
            mParams.put("ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mParams.put("ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mParams.put("el", label);
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            mParams.put("t", "screenview");
        }
    }

    @Deprecated
    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            mParams.put("t", "screenview");
        }
    }
}
