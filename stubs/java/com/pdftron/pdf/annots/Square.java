// Stand-in for the PDFTron SDK class com.pdftron.pdf.annots.Square, because no registry serves that SDK.
package com.pdftron.pdf.annots;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.ColorPt;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.Rect;
import com.pdftron.sdf.Obj;

public class Square extends Annot {
	private Square(Obj obj) {
		super(obj);
	}

	public static Square create(PDFDoc doc, Rect rect) throws PDFNetException {
		return new Square(createDict(doc, rect, "Square"));
	}

	/** Fill colour (/IC). */
	public void setInteriorColor(ColorPt color, int components) throws PDFNetException {
		putColor("IC", color);
	}

	/** Border colour (/C). */
	public void setColor(ColorPt color, int components) throws PDFNetException {
		putColor("C", color);
	}

	public void setOpacity(double opacity) throws PDFNetException {
		getSDFObj().putNumber("CA", opacity);
	}
}
