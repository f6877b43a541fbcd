package com.sollario.readersdkv3.xml;

import android.util.Xml;

import com.sollario.readersdkv3.json.PS_JSONParser;
import com.sollario.readersdkv3.xml.editions.PS_Edition;
import com.sollario.readersdkv3.xml.editions.PS_Publication;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResults;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads the reader's feeds.
 */
public class PS_XmlParser {

	/**
	 * Reads an edition list:
	 * {@code <publication guid="..." name="..."><edition guid="..." name="..." date="..." pages="12" supplement="false"/>...</publication>}.
	 * Editions keep the feed's order. With detectSupplements, editions marked supplement="true" are
	 * told apart and left out of the list; without it every entry counts as an edition. Entries with
	 * no guid are left out. The publication's guid is pubGuid when the feed names none.
	 */
	public PS_Publication parsePublicationListResponse(String response, String pubGuid, boolean detectSupplements) {
		PS_Publication publication = new PS_Publication();
		publication.guid = pubGuid;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(response));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("publication".equalsIgnoreCase(parser.getName())) {
					String guid = parser.getAttributeValue(null, "guid");
					if (guid != null && guid.length() > 0) {
						publication.guid = guid;
					}
					publication.name = parser.getAttributeValue(null, "name");
				} else if ("edition".equalsIgnoreCase(parser.getName())) {
					PS_Edition edition = new PS_Edition();
					edition.editionguid = parser.getAttributeValue(null, "guid");
					edition.name = parser.getAttributeValue(null, "name");
					edition.date = parser.getAttributeValue(null, "date");
					try {
						edition.pageCount = Integer.parseInt(parser.getAttributeValue(null, "pages").trim());
					} catch (Exception e) {
						edition.pageCount = 0;
					}
					boolean supplement = "true".equalsIgnoreCase(parser.getAttributeValue(null, "supplement"));
					if (edition.editionguid != null && edition.editionguid.length() > 0 && !(detectSupplements && supplement)) {
						publication.editions.add(edition);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return publication;
	}

	/**
	 * Reads a search response. The search feed answers in JSON (see PS_JSONParser), and the same
	 * rules apply.
	 */
	public PS_SearchResults parseSearchResultsResponse(String response) {
		return new PS_JSONParser().parseSearchResultsResponse(response);
	}
}
