// Stand-in for the PDFTron SDK class com.pdftron.common.Matrix2D, because no registry serves that SDK.
package com.pdftron.common;

/** An affine matrix; the no-argument form is the identity. */
public class Matrix2D {
	public double a = 1, b = 0, c = 0, d = 1, h = 0, v = 0;

	public Matrix2D() {
	}
}
