// Stand-in for the PDFTron SDK class com.pdftron.pdf.Element, because no registry serves that SDK.
// An image placed by a matrix, as built by ElementBuilder.createImage.
package com.pdftron.pdf;

import com.pdftron.common.Matrix2D;
import com.pdftron.common.PDFNetException;

public class Element {
	final Image mImage;
	final Matrix2D mMatrix;
	private final GState mGState = new GState();

	Element(Image image, Matrix2D matrix) {
		mImage = image;
		mMatrix = matrix;
	}

	/** The unit square under the element's matrix. */
	public Rect getBBox() throws PDFNetException {
		double[][] corners = {{0, 0}, {1, 0}, {0, 1}, {1, 1}};
		double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE;
		for (double[] c : corners) {
			double x = mMatrix.a * c[0] + mMatrix.c * c[1] + mMatrix.h;
			double y = mMatrix.b * c[0] + mMatrix.d * c[1] + mMatrix.v;
			x1 = Math.min(x1, x);
			y1 = Math.min(y1, y);
			x2 = Math.max(x2, x);
			y2 = Math.max(y2, y);
		}
		return new Rect(x1, y1, x2, y2);
	}

	public GState getGState() throws PDFNetException {
		return mGState;
	}

	double fillOpacity() {
		return mGState.mFillOpacity;
	}
}
