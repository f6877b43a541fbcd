// Stand-in for the PDFTron SDK class com.pdftron.pdf.annots.Link, because no registry serves that SDK.
package com.pdftron.pdf.annots;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Action;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.Rect;
import com.pdftron.sdf.Obj;

public class Link extends Annot {
	private Link(Obj obj) {
		super(obj);
	}

	/** A link annotation over rect whose action (/A) is the given action. */
	public static Link create(PDFDoc doc, Rect rect, Action action) throws PDFNetException {
		Link link = new Link(createDict(doc, rect, "Link"));
		if (action != null) link.getSDFObj().put("A", action.getSDFObj());
		return link;
	}

	public void setHighlightingMode(int mode) throws PDFNetException {
		getSDFObj().putName("H", new String[] {"N", "I", "O", "P"}[Math.max(0, Math.min(3, mode))]);
	}
}
