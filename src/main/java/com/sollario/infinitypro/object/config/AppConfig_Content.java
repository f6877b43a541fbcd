package com.sollario.infinitypro.object.config;

import java.util.ArrayList;

public class AppConfig_Content {
    public ArrayList<AppConfig_Publication> mPublications;
    /** Editions shown in the archive; -2 for no limit. */
    public int mArchive = -2;
    public boolean mPopup;
}
