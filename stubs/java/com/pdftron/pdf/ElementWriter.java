// Stand-in for the PDFTron SDK class com.pdftron.pdf.ElementWriter, because no registry serves that SDK.
// Writes image elements into a new form XObject of the document (its content stream draws each image).
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.pdftron.sdf.Obj;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ElementWriter {
	private PDFDoc mDoc;
	private final List<Element> mElements = new ArrayList<Element>();

	public ElementWriter() {
	}

	public void begin(PDFDoc doc) throws PDFNetException {
		mDoc = doc;
		mElements.clear();
	}

	public void writeElement(Element element) throws PDFNetException {
		mElements.add(element);
	}

	/** The form XObject holding what was written since begin. */
	public Obj end() throws PDFNetException {
		if (mDoc == null) throw new PDFNetException("begin was not called");
		StringBuilder content = new StringBuilder();
		for (int i = 0; i < mElements.size(); i++) {
			Element e = mElements.get(i);
			content.append(String.format(Locale.ROOT, "q %s%.4f %.4f %.4f %.4f %.4f %.4f cm /Im%d Do Q\n",
					e.fillOpacity() < 1 ? "/GS" + i + " gs " : "", e.mMatrix.a, e.mMatrix.b, e.mMatrix.c, e.mMatrix.d, e.mMatrix.h, e.mMatrix.v, i));
		}
		Obj stream = mDoc.mSdf.createIndirectStream(content.toString().getBytes(StandardCharsets.ISO_8859_1));
		stream.putName("Type", "XObject");
		Obj resources = stream.putDict("Resources");
		Obj xobjects = resources.putDict("XObject");
		for (int i = 0; i < mElements.size(); i++) {
			Element e = mElements.get(i);
			xobjects.put("Im" + i, e.mImage.getSDFObj());
			if (e.fillOpacity() < 1) {
				Obj gs = resources.findObj("ExtGState");
				if (gs == null) gs = resources.putDict("ExtGState");
				gs.putDict("GS" + i).putNumber("ca", e.fillOpacity());
			}
		}
		mElements.clear();
		return stream;
	}

	public void destroy() throws PDFNetException {
		mDoc = null;
	}
}
