package com.sollario.mustachetest.object.config;

import java.io.Serializable;

/**
 * One named colour scheme of the config's Colors block. Saved with the splash cache.
 */
public class AppConfig_ColourScheme implements Serializable {

    public int mBackgroundColour;
    public int mForegroundColour;
    public int mNavScrollerbackgroundColor;
    public int mNavScrollerForeColour;

    public int mReadNowForeColor;
    public int mReadNowBackgroundColor;
    public int mDownloadForeColor;
    public int mDownloadBackgroundColor;

    public int mBtnArchiveForeColor;
    public int mBtnArchiveBackgroundColor;
    public int mLabelForeColour;

    public int mBtnCustomLauncherBackground;
    public int mBtnCustomLauncherForeground;
}
