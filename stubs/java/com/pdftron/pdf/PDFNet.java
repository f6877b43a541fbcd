// Stand-in for the PDFTron SDK class com.pdftron.pdf.PDFNet, because no registry serves that SDK.
// It keeps the licence string the caller passes; it makes no key of its own and checks none.
package com.pdftron.pdf;

import android.content.Context;

import com.pdftron.common.PDFNetException;

public class PDFNet {
	private static boolean sInitialized;
	private static String sLicenseKey;

	public static boolean hasBeenInitialized() {
		return sInitialized;
	}

	public static void initialize(Context context, int resourceFileId, String licenseKey) throws PDFNetException {
		sLicenseKey = licenseKey;
		sInitialized = true;
	}

	public static void setViewerCache(int maxCacheSize, boolean onDisk) {
	}

	public static double getVersion() {
		return 0;
	}
}
