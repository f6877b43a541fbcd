/*
 * A stand-in for the comScore Analytics SDK's PublisherConfiguration (5.x API), because no registry serves the
 * SDK.
 */
package com.comscore;

public class PublisherConfiguration {

    final String mPublisherId;
    final String mPublisherSecret;
    /**
     * This stub only stores the mode, and Analytics never reads it. In comScore, the mode decides
     * when usage properties update automatically.
     */
    final int mUsagePropertiesAutoUpdateMode;
    final String mApplicationName;

    private PublisherConfiguration(Builder builder) {
        mPublisherId = builder.mPublisherId;
        mPublisherSecret = builder.mPublisherSecret;
        mUsagePropertiesAutoUpdateMode = builder.mUsagePropertiesAutoUpdateMode;
        mApplicationName = builder.mApplicationName;
    }

    public static class Builder {
        private String mPublisherId;
        private String mPublisherSecret;
        private int mUsagePropertiesAutoUpdateMode;
        private String mApplicationName;

        public Builder publisherId(String publisherId) {
            mPublisherId = publisherId;
            return this;
        }

        public Builder publisherSecret(String publisherSecret) {
            mPublisherSecret = publisherSecret;
            return this;
        }

        public Builder usagePropertiesAutoUpdateMode(int mode) {
            mUsagePropertiesAutoUpdateMode = mode;
            return this;
        }

        public Builder applicationName(String applicationName) {
            mApplicationName = applicationName;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(this);
        }
    }
}
