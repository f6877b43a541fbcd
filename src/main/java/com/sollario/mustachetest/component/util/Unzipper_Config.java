/*
 * Runs on an AsyncTask worker. doInBackground checks that the zip exists, then builds a
 * PS_UnZipListener that turns file counts into percentages for progressListener, and starts
 * PS_UnZipper. The file total from setTotal and the last reported percentage are kept in the
 * task's fields, which the listener callbacks share. Any exception thrown in doInBackground,
 * including one during setup, ends in interrupted.
 */
package com.sollario.mustachetest.component.util;

import android.os.AsyncTask;

import com.sollario.httputils.filemanager.PS_UnZipper;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.Listeners;

import java.io.File;

/**
 * Unzips the downloaded config zip into <cache>/config/ off the main thread. It reports progress
 * (percent of files), then finished, or interrupted on an error or a missing zip. Set the public
 * fields before calling execute.
 */
public class Unzipper_Config extends AsyncTask<Void, Integer, Void> {

    public MustacheApplication application;
    public String fileName;
    public Listeners.ProgressListener progressListener;
    /**
     * oldProgress starts at -1, which no percentage of a non-negative count can equal, so the
     * first update is always reported; totalFiles stays 0 until setTotal runs.
     */
    protected int totalFiles, oldProgress = -1;

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String unzipLocation = application.mCacheDir + "/config/";
            File zipLocation = new File(fileName);

            if (zipLocation.exists()) {
                PS_UnZipper.PS_UnZipListener listener = new PS_UnZipper.PS_UnZipListener() {
                    @Override
                    public void unZipError(Exception exception) {
                        exception.printStackTrace();
                        if (progressListener != null) {
                            progressListener.interrupted();
                        }
                    }

                    @Override
                    public void setTotal(int files) {
                        totalFiles = files;
                    }

                    @Override
                    public void progressBarUpdate(int progress) {
                    }

                    @Override
                    public void progressBarMax(int max) {
                    }

                    @Override
                    public void finishedSuccessfully() {
                        // The zip is removed only after a successful unzip.
                        new File(fileName).delete();
                        if (progressListener != null) {
                            progressListener.finished();
                        }
                    }

                    @Override
                    public void setCurrent(int current) {
                        // Percentage of files done, e.g. 3 of 4 files gives 75.
                        int pValue = totalFiles > 0 ? (int) ((double) current / (double) totalFiles * 100) : 100;
                        // Reports only when the whole percent changes, so several files finishing
                        // within the same percent give one update; while totalFiles is still 0 the
                        // value is 100, reported once.
                        if (pValue != oldProgress && progressListener != null) {
                            progressListener.updateProgress(pValue);
                        }
                        oldProgress = pValue;
                    }
                };

                // The first argument is fileName without its last four characters, so "config.zip"
                // becomes "config"; a name shorter than four characters throws here and ends in
                // interrupted through the catch.
                new PS_UnZipper(fileName.substring(0, fileName.length() - ".zip".length()), "", unzipLocation, listener).unzip();
            } else if (progressListener != null) {
                progressListener.interrupted();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (progressListener != null) {
                progressListener.interrupted();
            }
        }
        return null;
    }
}
