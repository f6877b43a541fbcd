package com.sollario.readersdkv3.components;

import android.view.MotionEvent;

/**
 * Callback interfaces of the v3 reader layer.
 */
public class V3_Listeners {

	/** Progress of a download or unzip, then its end. */
	public interface ProgressListener {
		void updateProgress(Integer progress);

		void finished();

		void interupted();
	}

	/** Told when access to an edition is granted. */
	public interface GetAccessListener {
		void onAccessGranted();
	}

	/** Told of a single tap on the reader's PDF view. */
	public interface OnReaderSingleTapListener {
		void onReaderSingleTap(MotionEvent motionEvent);
	}
}
