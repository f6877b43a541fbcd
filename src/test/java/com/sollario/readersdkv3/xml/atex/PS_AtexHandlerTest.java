/*
 * Checks how PS_AtexHandler turns overlay XML into AtexObject values. It covers which elements
 * become objects, how numbers and flags are read from attribute text, and what parse returns on
 * truncated or null input. It also checks that an object's string form is JSON, which
 * AtexObject.fromString reads back only in part.
 */
package com.sollario.readersdkv3.xml.atex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PS_AtexHandlerTest {

	@Test
	public void readsObjectsWithTheirGeometryFlagsPageAndAppName() {
		String xml = "<atex><page>"
				+ "<object type=\"LINK\" xpos=\"10.5\" ypos=\"20\" width=\"30\" height=\"abc\" target=\"www.example.com\""
				+ " tracking=\"ll_7\" border=\"yes\" borderAlpha=\"0.5\" bgColour=\"ff0000\"/>"
				+ "<object xpos=\"1\"/>"
				+ "<object type=\"IMAGE\" source=\"http://media\" file=\"ab12\" fileExt=\"png\" advert=\"1\" border=\"no\"/>"
				+ "</page></atex>";
		// The third argument is the page number as text, here "3", which shows up as pnum 3 on the
		// objects.
		List<PS_AtexHandler.AtexObject> objects = new PS_AtexHandler("ed-1", "", "3", "App - Daily").parse(xml);

		// The typeless <object xpos="1"/> is left out, so three elements give two objects.
		assertEquals(2, objects.size());
		PS_AtexHandler.AtexObject link = objects.get(0);
		assertEquals("LINK", link.type);
		assertEquals(10.5, link.xpos, 0);
		// height "abc" is not a number and reads as 0 rather than failing the parse.
		assertEquals(0, link.height, 0);
		assertTrue(link.border);
		assertFalse(link.isAdvert);
		// Alpha values stay as text; bgAlpha, absent from the element, stays null.
		assertEquals("0.5", link.borderAlpha);
		assertNull(link.bgAlpha);
		assertEquals(3, link.pnum);
		assertEquals("App - Daily", link.pubName);
		PS_AtexHandler.AtexObject image = objects.get(1);
		assertEquals("ab12", image.file);
		assertTrue(image.isAdvert);
		assertFalse(image.border);
	}

	@Test
	public void badInputGivesWhatWasReadBefore() {
		PS_AtexHandler handler = new PS_AtexHandler("ed-1", "", "x", "App");
		// The XML breaks off inside the second element, yet the first object is still returned;
		// the page text "x" gives pnum 0.
		List<PS_AtexHandler.AtexObject> objects = handler.parse("<atex><object type=\"ARTICLE\" file=\"12\"/><object type=");
		assertEquals(1, objects.size());
		assertEquals(0, objects.get(0).pnum);
		assertTrue(handler.parse(null).isEmpty());
	}

	@Test
	public void stringFormIsTheLinkJsonAndReadsBack() throws Exception {
		PS_AtexHandler.AtexObject object = new PS_AtexHandler("ed-1", "", "2", "App")
				.parse("<o type=\"ARTICLE\" file=\"NO_AUDIO\" tracking=\"mo_55\" xpos=\"5\" ypos=\"6\" width=\"7\" height=\"8\"/>").get(0);
		object.bitmapFile = "/tmp/x.png";
		object.readyToRender = true;

		JSONObject json = new JSONObject(object.toString());
		assertEquals("mo_55", json.getString("tracking"));
		assertEquals("NO_AUDIO", json.getString("file"));
		assertEquals(2, json.getInt("pnum"));
		assertFalse(json.has("target"));

		// bitmapFile and readyToRender were set, yet come back null and false, so they don't
		// travel through the string form.
		PS_AtexHandler.AtexObject back = PS_AtexHandler.AtexObject.fromString(object.toString());
		assertEquals("ARTICLE", back.type);
		assertEquals(8, back.height, 0);
		assertNull(back.target);
		assertNull(back.bitmapFile);
		assertFalse(back.readyToRender);
		// Non-JSON text gives an object with no type, not null.
		assertNull(PS_AtexHandler.AtexObject.fromString("not json").type);
	}
}
