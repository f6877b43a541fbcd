// Stand-in for the PDFTron SDK class com.pdftron.pdf.ActionParameter, because no registry serves that SDK.
package com.pdftron.pdf;

public class ActionParameter {
	private final Action mAction;

	public ActionParameter(Action action) {
		mAction = action;
	}

	public Action getAction() {
		return mAction;
	}
}
