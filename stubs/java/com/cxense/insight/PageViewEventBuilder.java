/*
 * A stand-in for the Cxense Insight SDK's PageViewEventBuilder, because no registry serves the SDK. It gives
 * the page-view parameters "loc" and "ref".
 */
package com.cxense.insight;

import java.util.HashMap;
import java.util.Map;

public class PageViewEventBuilder {

    private final Map<String, String> mProperties = new HashMap<>();

    public PageViewEventBuilder setLocation(String location) {
        mProperties.put("loc", location);
        return this;
    }

    public PageViewEventBuilder setReferralUrl(String referralUrl) {
        mProperties.put("ref", referralUrl);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(mProperties);
    }
}
