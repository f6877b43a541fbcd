/*
 * Stand-in for the Play licensing library's Policy, because no registry serves the library.
 */
package com.google.android.vending.licensing;

public interface Policy {
	int LICENSED = 0x0100;
	int NOT_LICENSED = 0x0231;
	int RETRY = 0x0123;

	void processServerResponse(int response, ResponseData rawData);

	boolean allowAccess();
}
