// Stand-in for the PDFTron SDK class com.pdftron.pdf.Action, because no registry serves that SDK.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.pdftron.sdf.Obj;

public class Action {
	public static final int e_URI = 5;

	private final Obj mObj;

	Action(Obj obj) {
		mObj = obj;
	}

	/** A URI action (/S /URI) kept in the document. */
	public static Action createURI(PDFDoc doc, String uri) throws PDFNetException {
		Obj o = doc.mSdf.createIndirectDict();
		o.putName("S", "URI");
		o.putString("URI", uri);
		return new Action(o);
	}

	public boolean isValid() throws PDFNetException {
		return mObj != null;
	}

	public int getType() throws PDFNetException {
		Obj s = mObj.findObj("S");
		return s != null && "URI".equals(s.getAsPDFText()) ? e_URI : -1;
	}

	public Obj getSDFObj() {
		return mObj;
	}
}
