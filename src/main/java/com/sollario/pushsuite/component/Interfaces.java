package com.sollario.pushsuite.component;

/**
 * Callbacks of the push SDK.
 */
public class Interfaces {

	/** The outcome of a (un)registration with the push server, with the text to show. */
	public interface SuccessListener {
		void success(String message);
		void failed(String message);
	}
}
