// Stand-in for the PDFTron SDK class com.pdftron.pdf.ElementBuilder, because no registry serves that SDK.
package com.pdftron.pdf;

import com.pdftron.common.Matrix2D;
import com.pdftron.common.PDFNetException;

public class ElementBuilder {
	public ElementBuilder() {
	}

	public Element createImage(Image image, Matrix2D matrix) throws PDFNetException {
		return new Element(image, matrix);
	}

	public void destroy() throws PDFNetException {
	}
}
