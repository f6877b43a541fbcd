package com.sollario.readersdk.components.objects;

/**
 * One article popover: its HTML body, headline and the link shared for it.
 */
public class Popover {
	public String headline;
	public String body;
	public String shareLink;
}
