// Stand-in for the PDFTron SDK class com.pdftron.pdf.Rect, because no registry serves that SDK.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

public class Rect {
	private double x1, y1, x2, y2;

	public Rect() {
	}

	public Rect(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public double getX1() throws PDFNetException {
		return x1;
	}

	public double getY1() throws PDFNetException {
		return y1;
	}

	public double getX2() throws PDFNetException {
		return x2;
	}

	public double getY2() throws PDFNetException {
		return y2;
	}

	/** Sets this rectangle to the intersection of a and b; true if they overlap. */
	public boolean intersectRect(Rect a, Rect b) throws PDFNetException {
		double l = Math.max(Math.min(a.x1, a.x2), Math.min(b.x1, b.x2));
		double r = Math.min(Math.max(a.x1, a.x2), Math.max(b.x1, b.x2));
		double bo = Math.max(Math.min(a.y1, a.y2), Math.min(b.y1, b.y2));
		double t = Math.min(Math.max(a.y1, a.y2), Math.max(b.y1, b.y2));
		if (l > r || bo > t) return false;
		x1 = l;
		x2 = r;
		y1 = bo;
		y2 = t;
		return true;
	}

	boolean contains(double x, double y) {
		return x >= Math.min(x1, x2) && x <= Math.max(x1, x2) && y >= Math.min(y1, y2) && y <= Math.max(y1, y2);
	}
}
