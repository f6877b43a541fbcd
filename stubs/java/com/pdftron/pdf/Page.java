// Stand-in for the PDFTron SDK class com.pdftron.pdf.Page, because no registry serves that SDK.
// A page dictionary of a PDFDoc; its annotations live in its /Annots array.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.pdftron.sdf.Obj;
import com.pdftron.sdf.SDFDoc;

public class Page {
	final Obj mObj;

	Page(Obj obj) {
		mObj = obj;
	}

	public boolean isValid() throws PDFNetException {
		return mObj != null;
	}

	public Obj getSDFObj() {
		return mObj;
	}

	public double getPageWidth() throws PDFNetException {
		return SDFDoc.getPageSize(mObj)[0];
	}

	public double getPageHeight() throws PDFNetException {
		return SDFDoc.getPageSize(mObj)[1];
	}

	private Obj annots(boolean create) throws PDFNetException {
		Obj a = mObj.findObj("Annots");
		if ((a == null || !a.isArray()) && create) a = mObj.putArray("Annots");
		return a != null && a.isArray() ? a : null;
	}

	public void annotPushBack(Annot annot) throws PDFNetException {
		annots(true).pushBack(annot.getSDFObj());
	}

	public int getNumAnnots() throws PDFNetException {
		Obj a = annots(false);
		return a == null ? 0 : (int) a.size();
	}

	public Annot getAnnot(int index) throws PDFNetException {
		return new Annot(annots(true).getAt(index));
	}

	public void annotRemove(int index) throws PDFNetException {
		annots(true).eraseAt(index);
	}
}
