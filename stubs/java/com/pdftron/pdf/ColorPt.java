// Stand-in for the PDFTron SDK class com.pdftron.pdf.ColorPt, because no registry serves that SDK.
package com.pdftron.pdf;

public class ColorPt {
	final double[] c;

	public ColorPt(double x, double y, double z) {
		c = new double[] {x, y, z};
	}
}
