/*
 * A publication's guid, display name and archive label, serializable so it can be passed whole.
 */
package com.sollario.infinitypro.object.config;

import java.io.Serializable;

public class AppConfig_Publication implements Serializable {
    public String mPublicationGuid;
    public String mPublicationName;
    public String mArchiveLabel;
}
