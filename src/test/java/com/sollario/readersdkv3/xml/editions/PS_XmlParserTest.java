/*
 * Checks PS_XmlParser.parsePublicationListResponse on one feed. The third argument decides whether
 * supplement editions are dropped, while an edition without a guid is dropped either way. A
 * non-numeric pages value reads as 0, and the second argument becomes the guid when the
 * publication element has none.
 */
package com.sollario.readersdkv3.xml.editions;

import static org.junit.Assert.assertEquals;

import com.sollario.readersdkv3.xml.PS_XmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PS_XmlParserTest {

	private static final String FEED = "<publication guid=\"p-9\"><edition guid=\"e-3\" pages=\"x\"/>"
			+ "<edition guid=\"s-1\" supplement=\"true\" pages=\"8\"/><edition name=\"no guid\"/></publication>";

	@Test
	public void supplementsAreLeftOutOnlyWhenDetected() {
		PS_Publication all = new PS_XmlParser().parsePublicationListResponse(FEED, "p-1", false);
		assertEquals("p-9", all.guid);
		// Three editions go in and two come out: the one named "no guid" has no guid.
		assertEquals(2, all.editions.size());
		assertEquals(0, all.editions.get(0).pageCount);
		assertEquals(8, all.editions.get(1).pageCount);

		PS_Publication detected = new PS_XmlParser().parsePublicationListResponse(FEED, "p-1", true);
		assertEquals(1, detected.editions.size());
		assertEquals("e-3", detected.editions.get(0).editionguid);

		assertEquals("p-1", new PS_XmlParser().parsePublicationListResponse("<publication/>", "p-1", true).guid);
	}
}
