/*
 * Unpacks a downloaded edition archive in the background into the app's files directory under
 * pdfs, then the publication GUID, then the edition GUID. Callers set application, fileName,
 * edition and, optionally, progressListener before executing. doInBackground creates the target
 * folder and, if the archive exists, runs PS_UnZipper with a listener. That listener turns file
 * counts into percentages, deletes the archive and reports finished on success, and reports
 * interupted on error.
 */
package com.sollario.readersdk.readertools;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import com.sollario.httputils.filemanager.PS_UnZipper;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdkv3.components.V3_Listeners;
import com.sollario.utilities.Consts;

import java.io.File;

public class EditionUnZipper extends AsyncTask<Void, Integer, Void> {
	
	protected static String TAG = "EditionUnZipper";
	
	public Application application;
	public String fileName;
	public EditionStub edition;
	protected int progress, totalFiles, oldProgress;
	public V3_Listeners.ProgressListener progressListener;
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			// For example, mPubGuid "p1" and mEditionGuid "e1" give <filesDir>/pdfs/p1/e1/, with
			// the trailing slash.
			String unzipLocation = application.getFilesDir().toString() + "/pdfs/" + edition.mPubGuid + "/" +  edition.mEditionGuid + "/";

			//Create folder for unzipping, if it doesnt exist
			File destDir = new File(unzipLocation);

			if(!destDir.exists()) {
				destDir.mkdirs();
			}

			//Get zipped editions name 
			File zipLocation = new File(fileName);

			// If the archive is missing, the listener gets no callback at all, neither finished
			// nor interupted.
			if(zipLocation.exists()) {

				//Get where the unzipped files will go 
				File unzippedLocation = new File(unzipLocation);

				//Create unzip location, if it doesnt yet exist
				if(!unzippedLocation.exists()) {
					unzippedLocation.mkdirs();
				}
				
				// Perform unzip action
				PS_UnZipper.PS_UnZipListener mLaunchListener = new PS_UnZipper.PS_UnZipListener() {

					@Override
					public void unZipError(Exception exception) {
						try {
							exception.printStackTrace();

							if(progressListener != null) {
								progressListener.interupted();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					@Override
					public void setTotal(int files) {
						try {
							// setCurrent divides by this count, so its percentages only hold after
							// this has been set.
							totalFiles = files;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					@Override
					public void progressBarUpdate(int progress) {

					}

					@Override
					public void progressBarMax(int max) {

					}

					@Override
					public void finishedSuccessfully() {
						try {
							// The archive is deleted only on success; after an error it stays on
							// disk.
							deleteZip(fileName);

							if(progressListener != null) {
								progressListener.finished();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void setCurrent(int current) {
						try {
							// Reports only when the truncated percent changes. With 250 files,
							// current 3 gives 1 and is reported, 4 also gives 1 and is skipped,
							// and 5 gives 2. Because oldProgress starts at 0, 0% is never
							// reported.
							if(oldProgress == (int) ((double)current / (double)totalFiles * 100)) {
								return;
							}

							int pValue = (int) ((double)current / (double)totalFiles * 100);

							if(progressListener != null) {
								progressListener.updateProgress(pValue);
							}

							oldProgress = pValue;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};

				// Every ".zip" in fileName is removed before the path is passed to the unzipper.
				PS_UnZipper unzipper = new PS_UnZipper(fileName.replace(".zip",""), "", unzipLocation, mLaunchListener);
				unzipper.unzip();
			} else {
				if(Consts.isDebug) {
					Log.e(TAG, "no zip file");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}
	
	/**
	 * A failed delete returns false from File.delete, which is ignored.
	 */
	protected void deleteZip(String zipFileName) {
		try{
			File file = new File(zipFileName);
			file.delete();	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
