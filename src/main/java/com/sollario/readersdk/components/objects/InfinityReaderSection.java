package com.sollario.readersdk.components.objects;

/**
 * A named section of an edition and the page it starts on.
 */
public class InfinityReaderSection {
	public String sectionName;
	public int pageNumber;

	public InfinityReaderSection() {
	}
}
