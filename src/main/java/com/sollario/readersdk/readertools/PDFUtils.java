package com.sollario.readersdk.readertools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.pdftron.pdf.PDFDoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class PDFUtils {
	
	/**
	 * Joins two single-page PDFs into a spread, with page2 first and page1 second, as page2 is
	 * inserted before page number 1 (the reader passes its left page as page2). A missing file
	 * does not fail the call; the else branch inserts from an empty new document instead. Returns
	 * false if any step throws.
	 */
	public static boolean makeDoublePage(String page1, String page2, String output) {
		PDFDoc finalPDF = null, pDoc1 = null, pDoc2 = null;
		try{
			finalPDF = new PDFDoc();
			File page1File = new File(page1);
			
			if(page1File.exists()) {
				pDoc1 = new PDFDoc(page1);
				// The document password is set from the path before its pages are copied.
				EncryptionUtils.setPdfPasswordFromUri(pDoc1, page1);
				finalPDF.insertPages(0, pDoc1, 1, pDoc1.getPageCount(), 0, null);
			} else {
				// page doesnt exist, inserting whitespace
				pDoc1 = new PDFDoc();
				pDoc1.initSecurityHandler();
				pDoc1.pageCreate();
				finalPDF.insertPages(0, pDoc1, 1, pDoc1.getPageCount(), 0, null);
			}

			File page2File = new File(page2);

			if(page2File.exists()) {
				pDoc2 = new PDFDoc(page2);
				EncryptionUtils.setPdfPasswordFromUri(pDoc2, page2);
				finalPDF.insertPages(1, pDoc2, 1, pDoc2.getPageCount(), 0, null);
			} else {
				// page doesnt exist, inserting whitespace
				pDoc2 = new PDFDoc();
				pDoc2.initSecurityHandler();
				pDoc2.pageCreate();
				finalPDF.insertPages(1, pDoc2, 1, pDoc2.getPageCount(), 0, null);
			}

			//Save
			finalPDF.save(output, 0L, null );
		} catch(Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			closeQuietly(pDoc1);
			closeQuietly(pDoc2);
			closeQuietly(finalPDF);
		}
		return true;
	}

	private static void closeQuietly(PDFDoc doc) {
		if (doc == null) return;
		try {
			doc.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the text after "/v/" (the whole text when it has none), cut at the first "?". For
	 * example, ".../v/abc123?hl=en" gives "abc123".
	 */
	public static String getVideoIdFromYoutubeLink(String youtubeURL) { 
	    int start = youtubeURL.indexOf("/v/");
	    start = start < 0 ? 0 : start + 3;
	    if (youtubeURL.contains("?")) {
	        int end = youtubeURL.indexOf("?");
	        return youtubeURL.substring(start, end);
	    } else {
	        return youtubeURL.substring(start);
	    }
	}	
	
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // Returns true whenever any active network exists, without checking whether it is
	    // connected.
	    return activeNetworkInfo != null;
	}
	
	/**
	 * The result takes its size and config from bmp1, with bmp2 centred on top. For example, a
	 * 40x20 overlay on 100x100 is drawn at (30, 40). A larger bmp2 gets negative offsets and is
	 * clipped.
	 */
	public static Bitmap overlayBitmaps(Bitmap bmp1, Bitmap bmp2) {
	    Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
	    Canvas canvas = new Canvas(bmOverlay);
	    canvas.drawBitmap(bmp1, new Matrix(), null);
	    canvas.drawBitmap(bmp2, (canvas.getWidth() - bmp2.getWidth() ) / 2 , ( canvas.getHeight() - bmp2.getHeight() ) / 2, null);
	    return bmOverlay;
	}
	
	/**
	 * Returns null if the file is missing or decoding fails. The stream is closed even when
	 * decoding throws.
	 */
	public static Bitmap loadBitmapFromPath(String filePath) {
	    File imgFile = new  File(filePath);
		try {
		    FileInputStream fis = new FileInputStream(imgFile);
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // Turning off inScaled keeps the file's own pixel size, with no density scaling.
	        options.inScaled = false;
            options.inDither = true;
            options.inPurgeable = true;
            options.inInputShareable = true;
	        try {
	            return BitmapFactory.decodeStream(fis, null, options);
	        } finally {
	            fis.close();
	        }
		} catch(FileNotFoundException fne) {
			Log.w(PDFUtils.class.getSimpleName(),"Error - FNF: " + filePath);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
