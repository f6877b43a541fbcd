// Stand-in for the PDFTron SDK class com.pdftron.pdf.annots.RubberStamp, because no registry serves that SDK.
package com.pdftron.pdf.annots;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.Rect;
import com.pdftron.sdf.Obj;

public class RubberStamp extends Annot {
	private RubberStamp(Obj obj) {
		super(obj);
	}

	public static RubberStamp create(PDFDoc doc, Rect rect) throws PDFNetException {
		return new RubberStamp(createDict(doc, rect, "Stamp"));
	}

	/** The normal appearance (/AP /N). */
	public void setAppearance(Obj appearance) throws PDFNetException {
		getSDFObj().putDict("AP").put("N", appearance);
	}
}
