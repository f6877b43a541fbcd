package com.sollario.readersdk.components.objects;

/**
 * One article of an edition's popover list: its feed URL and the page it sits on.
 */
public class PopoverStub {
	public String url;
	public int parentPageNumber;
}
