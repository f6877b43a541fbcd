package com.sollario.infinitypro.object;

import java.io.Serializable;

/**
 * The push service keys of the config.
 */
public class PushSuiteConfig implements Serializable {
    public String mAppId;
    public String mKey;
    public String mSecret;
}
