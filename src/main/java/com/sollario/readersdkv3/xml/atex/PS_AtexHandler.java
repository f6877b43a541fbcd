package com.sollario.readersdkv3.xml.atex;

import android.util.Xml;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a page's Atex overlay XML: each element with a type attribute is one object drawn on the
 * page, e.g. {@code <object type="LINK" xpos="10" ypos="20" width="30" height="5" target="www.example.com"
 * tracking="ll_7" border="true" borderAlpha="0.5" bgAlpha="0.2" bgColour="ff0000" borderColour="0000ff"/>}.
 * Positions and sizes are percentages of the page from its top left.
 */
public class PS_AtexHandler {

	protected String mEditionGuid;
	protected String mPageNumber;
	protected String mAppName;

	public PS_AtexHandler(String editionGuid, String unused, String pageNumber, String appName) {
		mEditionGuid = editionGuid;
		mPageNumber = pageNumber;
		mAppName = appName;
	}

	/**
	 * The objects of the XML in document order. Elements without a type are left out; a missing or
	 * unreadable number is 0; border and advert are true for "true", "yes" or "1". Each object gets
	 * the handler's page number and the app name as its publication name. Unreadable XML gives the
	 * objects read before the fault.
	 */
	public List<AtexObject> parse(String xml) {
		List<AtexObject> objects = new ArrayList<AtexObject>();
		if (xml == null) {
			return objects;
		}
		int pnum = 0;
		try {
			pnum = Integer.parseInt(mPageNumber.trim());
		} catch (Exception e) {
			pnum = 0;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String type = parser.getAttributeValue(null, "type");
				if (type == null || type.trim().length() == 0) {
					continue;
				}
				AtexObject object = new AtexObject();
				object.type = type.trim();
				object.target = parser.getAttributeValue(null, "target");
				object.source = parser.getAttributeValue(null, "source");
				object.file = parser.getAttributeValue(null, "file");
				object.fileExt = parser.getAttributeValue(null, "fileExt");
				object.tracking = parser.getAttributeValue(null, "tracking");
				object.borderAlpha = parser.getAttributeValue(null, "borderAlpha");
				object.bgAlpha = parser.getAttributeValue(null, "bgAlpha");
				object.bgColour = parser.getAttributeValue(null, "bgColour");
				object.borderColour = parser.getAttributeValue(null, "borderColour");
				object.xpos = number(parser.getAttributeValue(null, "xpos"));
				object.ypos = number(parser.getAttributeValue(null, "ypos"));
				object.width = number(parser.getAttributeValue(null, "width"));
				object.height = number(parser.getAttributeValue(null, "height"));
				object.border = flag(parser.getAttributeValue(null, "border"));
				object.isAdvert = flag(parser.getAttributeValue(null, "advert"));
				object.pnum = pnum;
				object.pubName = mAppName;
				objects.add(object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return objects;
	}

	protected static double number(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	protected static boolean flag(String value) {
		return value != null && ("true".equalsIgnoreCase(value.trim()) || "yes".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
	}

	/**
	 * One overlay object. Its string form is JSON holding what it was read with, so fromString gives
	 * it back; the download state (bitmapFile, readyToRender, downloadedAsync) is not carried.
	 */
	public static class AtexObject {
		public String type, target, source, file, fileExt, tracking;
		public String borderAlpha, bgAlpha, bgColour, borderColour;
		public String pubName, bitmapFile;
		public double xpos, ypos, width, height;
		public boolean border, isAdvert, readyToRender, downloadedAsync;
		public int pnum;

		@Override
		public String toString() {
			JSONObject json = new JSONObject();
			try {
				json.put("type", type);
				json.put("target", target);
				json.put("source", source);
				json.put("file", file);
				json.put("fileExt", fileExt);
				json.put("tracking", tracking);
				json.put("borderAlpha", borderAlpha);
				json.put("bgAlpha", bgAlpha);
				json.put("bgColour", bgColour);
				json.put("borderColour", borderColour);
				json.put("pubName", pubName);
				json.put("xpos", xpos);
				json.put("ypos", ypos);
				json.put("width", width);
				json.put("height", height);
				json.put("border", border);
				json.put("isAdvert", isAdvert);
				json.put("pnum", pnum);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json.toString();
		}

		/** The object whose toString gave the text; an empty object when the text is not such JSON. */
		public static AtexObject fromString(String text) {
			AtexObject object = new AtexObject();
			try {
				JSONObject json = new JSONObject(text);
				object.type = optString(json, "type");
				object.target = optString(json, "target");
				object.source = optString(json, "source");
				object.file = optString(json, "file");
				object.fileExt = optString(json, "fileExt");
				object.tracking = optString(json, "tracking");
				object.borderAlpha = optString(json, "borderAlpha");
				object.bgAlpha = optString(json, "bgAlpha");
				object.bgColour = optString(json, "bgColour");
				object.borderColour = optString(json, "borderColour");
				object.pubName = optString(json, "pubName");
				object.xpos = json.optDouble("xpos", 0);
				object.ypos = json.optDouble("ypos", 0);
				object.width = json.optDouble("width", 0);
				object.height = json.optDouble("height", 0);
				object.border = json.optBoolean("border");
				object.isAdvert = json.optBoolean("isAdvert");
				object.pnum = json.optInt("pnum");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}

		protected static String optString(JSONObject json, String key) {
			return json.isNull(key) ? null : json.optString(key);
		}
	}
}
