package com.sollario.readersdk.components.objects;

import java.util.ArrayList;

/**
 * An edition waiting for its zip download, with the cookies to send.
 */
public class QueueStub {
	public EditionStub mEditionStub;
	public ArrayList<String> mCookies;

	public QueueStub() {
	}
}
