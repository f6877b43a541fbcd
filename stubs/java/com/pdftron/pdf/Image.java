// Stand-in for the PDFTron SDK class com.pdftron.pdf.Image, because no registry serves that SDK.
// An image XObject (RGB, FlateDecode) made from a bitmap and kept in the document.
package com.pdftron.pdf;

import android.graphics.Bitmap;

import com.pdftron.common.PDFNetException;
import com.pdftron.sdf.Obj;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * Deflates the bitmap's pixels as 8-bit RGB, alpha dropped, into a new indirect image stream of
 * the document, kept with its size.
 */
public class Image {
	final Obj mObj;
	final int mWidth, mHeight;

	private Image(Obj obj, int width, int height) {
		mObj = obj;
		mWidth = width;
		mHeight = height;
	}

	public static Image create(PDFDoc doc, Bitmap bitmap) throws PDFNetException {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			DeflaterOutputStream out = new DeflaterOutputStream(bytes);
			for (int p : pixels) {
				out.write((p >> 16) & 0xFF);
				out.write((p >> 8) & 0xFF);
				out.write(p & 0xFF);
			}
			out.close();
		} catch (java.io.IOException e) {
			throw new PDFNetException(e.toString());
		}
		Obj o = doc.mSdf.createIndirectStream(bytes.toByteArray());
		o.putName("Type", "XObject");
		o.putName("Subtype", "Image");
		o.putNumber("Width", w);
		o.putNumber("Height", h);
		o.putName("ColorSpace", "DeviceRGB");
		o.putNumber("BitsPerComponent", 8);
		o.putName("Filter", "FlateDecode");
		return new Image(o, w, h);
	}

	public Obj getSDFObj() {
		return mObj;
	}
}
