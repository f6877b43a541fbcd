package com.sollario.mustachetest.object.config;

import com.sollario.infinitypro.object.config.AppConfig_Publication;

import java.util.ArrayList;

/**
 * A reader zone: its main publication, its publications and supplements, and both together.
 */
public class AppConfig_Zone {

    public String mPublicationGuid;
    public String mPublicationName;
    public String mPublicationFeed;

    public ArrayList<AppConfig_Publication> mPublications;
    public ArrayList<AppConfig_Publication> mSupplements;
    public ArrayList<AppConfig_Publication> mAllPublcations;
}
