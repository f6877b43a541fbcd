/*
 * Plain data holder for one configured analytics event's names, category, label and flags.
 */
package com.sollario.firebaseanalytics.object;

public class FirebaseEvent {

	public String action;
	public String category;
	public String label;
	public String configKey;
	public String eventType;
	public String friendlyName;
	public boolean isEnabled;
	public boolean isEvent;
}
