// Stand-in for the PDFTron SDK class com.pdftron.pdf.utils.ActionUtils, because no registry serves that SDK.
// PDFViewCtrl hands each tapped link's action to the intercept callback set here.
package com.pdftron.pdf.utils;

import com.pdftron.pdf.ActionParameter;
import com.pdftron.pdf.PDFViewCtrl;

public class ActionUtils {
	private static final ActionUtils sInstance = new ActionUtils();
	private ActionInterceptCallback mCallback;

	public static ActionUtils getInstance() {
		return sInstance;
	}

	public void setActionInterceptCallback(ActionInterceptCallback callback) {
		mCallback = callback;
	}

	public ActionInterceptCallback getActionInterceptCallback() {
		return mCallback;
	}

	public interface ActionInterceptCallback {
		boolean onInterceptExecuteAction(ActionParameter actionParameter, PDFViewCtrl pdfViewCtrl);
	}
}
