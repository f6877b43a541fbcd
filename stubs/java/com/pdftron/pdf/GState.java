// Stand-in for the PDFTron SDK class com.pdftron.pdf.GState, because no registry serves that SDK.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

public class GState {
	double mFillOpacity = 1;

	public void setFillOpacity(double opacity) throws PDFNetException {
		mFillOpacity = opacity;
	}
}
