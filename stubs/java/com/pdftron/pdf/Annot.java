// Stand-in for the PDFTron SDK class com.pdftron.pdf.Annot, because no registry serves that SDK.
// An annotation is its dictionary in the document; the wrapper can be rebuilt from a page's /Annots.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.pdftron.sdf.Obj;

public class Annot {
	protected final Obj mObj;

	public Annot(Obj obj) {
		mObj = obj;
	}

	/** A new annotation dictionary of the given subtype over rect, kept in the document. */
	protected static Obj createDict(PDFDoc doc, Rect rect, String subtype) throws PDFNetException {
		Obj o = doc.mSdf.createIndirectDict();
		o.putName("Type", "Annot");
		o.putName("Subtype", subtype);
		o.putRect("Rect", rect.getX1(), rect.getY1(), rect.getX2(), rect.getY2());
		return o;
	}

	/** Puts an RGB colour array under key. */
	protected void putColor(String key, ColorPt color) throws PDFNetException {
		Obj c = mObj.putArray(key);
		if (color != null) {
			for (double v : color.c) c.pushBackNumber(v);
		}
	}

	public boolean isValid() throws PDFNetException {
		return mObj != null;
	}

	public Obj getSDFObj() {
		return mObj;
	}

	public Rect getRect() throws PDFNetException {
		Obj r = mObj.findObj("Rect");
		if (r == null || !r.isArray() || r.size() < 4) return new Rect();
		return new Rect(r.getAt(0).getNumber(), r.getAt(1).getNumber(), r.getAt(2).getNumber(), r.getAt(3).getNumber());
	}

	public BorderStyle getBorderStyle() throws PDFNetException {
		Obj bs = mObj.findObj("BS");
		Obj w = bs == null ? null : bs.findObj("W");
		return new BorderStyle(w == null ? 1 : w.getNumber());
	}

	public void setBorderStyle(BorderStyle style) throws PDFNetException {
		Obj bs = mObj.findObj("BS");
		if (bs == null) bs = mObj.putDict("BS");
		bs.putNumber("W", style.width);
	}

	public static class BorderStyle {
		double width;

		public BorderStyle(double width) {
			this.width = width;
		}

		public void setWidth(double width) throws PDFNetException {
			this.width = width;
		}

		public double getWidth() throws PDFNetException {
			return width;
		}
	}
}
