/*
 * Stand-in for the billing sample's IabException (see IabHelper), because no registry serves it.
 */
package com.example.android.trivialdrivesample.util;

public class IabException extends Exception {
	IabResult mResult;

	public IabException(IabResult result) {
		super(result.getMessage());
		mResult = result;
	}

	public IabResult getResult() { return mResult; }
}
