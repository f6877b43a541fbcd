package com.sollario.readersdkv3.activities.sections.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pdftron.pdf.PDFViewCtrl;
import com.sollario.readersdkv3.components.V3_Listeners;

/**
 * The reader's PDF view: reports single taps to its listener, and zooms on a double tap only when
 * allowDoubleTapZoom is set (from the fitted size to twice it, and back).
 */
public class V3_PDFViewCtrl extends PDFViewCtrl {

	public boolean allowDoubleTapZoom = false;

	protected V3_Listeners.OnReaderSingleTapListener mSingleTapListener;
	protected GestureDetector mTapDetector;

	public V3_PDFViewCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mSingleTapListener != null) {
					mSingleTapListener.onReaderSingleTap(e);
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (allowDoubleTapZoom) {
					double fitted = getZoom();
					setZoom(0);
					if (Math.abs(fitted - getZoom()) < 0.0001) {
						setZoom(fitted * 2);
					}
				}
				return allowDoubleTapZoom;
			}
		});
	}

	public void setSingleTapListener(V3_Listeners.OnReaderSingleTapListener listener) {
		mSingleTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mTapDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
