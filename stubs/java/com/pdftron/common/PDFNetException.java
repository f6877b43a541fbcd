// Stand-in for the PDFTron SDK class com.pdftron.common.PDFNetException, because no registry serves that SDK.
package com.pdftron.common;

public class PDFNetException extends Exception {
	public PDFNetException(String message) {
		super(message);
	}
}
