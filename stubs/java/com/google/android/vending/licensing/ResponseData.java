/*
 * Stand-in for the Play licensing library's ResponseData, because no registry serves the library.
 */
package com.google.android.vending.licensing;

public class ResponseData {
	public int responseCode;
	public int nonce;
	public String packageName;
	public String versionCode;
	public String userId;
	public long timestamp;
	public String extra;
}
