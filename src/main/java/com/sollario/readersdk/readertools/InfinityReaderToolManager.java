package com.sollario.readersdk.readertools;

import android.view.MotionEvent;

import com.pdftron.pdf.PDFViewCtrl;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;

/**
 * Hands the page view's gestures to the page fragment: a tap, a drag (which the listener may take
 * over) and the start and end of a pinch zoom. The fragment keeps the last two zoom levels here.
 */
public class InfinityReaderToolManager implements PDFViewCtrl.ToolManager {

	public double previousZoom;
	public double calculatedZoom;
	public EditionStub mEdition;
	public Listeners.PDFChangeListener changeListener;

	protected PDFViewCtrl mPDFView;

	public InfinityReaderToolManager(PDFViewCtrl pdfView) {
		mPDFView = pdfView;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (changeListener != null)
			changeListener.tapped();
		return false;
	}

	@Override
	public boolean onMove(MotionEvent e1, MotionEvent e2, float xDist, float yDist) {
		if (changeListener == null)
			return false;
		changeListener.moved();
		return changeListener.onMove();
	}

	@Override
	public boolean onScaleBegin(float x, float y) {
		if (changeListener != null)
			changeListener.scaleBegin();
		return false;
	}

	@Override
	public boolean onScaleEnd(float x, float y) {
		if (changeListener != null)
			changeListener.scaleChange(true);
		return false;
	}

	@Override
	public void onClose() {
	}
}
