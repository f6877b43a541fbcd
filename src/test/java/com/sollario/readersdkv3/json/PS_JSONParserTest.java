/*
 * Checks which search hits PS_JSONParser keeps: of five hits, only those with an eid and a numeric
 * pnum survive, so "a" with 2 and "d" with the text "5" (read as 5) remain. count follows the kept
 * hits, so a stated count of 7 with no results, and a non-JSON body, both give 0.
 */
package com.sollario.readersdkv3.json;

import static org.junit.Assert.assertEquals;

import com.sollario.readersdkv3.xml.searchresults.PS_SearchResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PS_JSONParserTest {

	@Test
	public void hitsWithoutEditionOrPageAreLeftOutAndCountFollowsTheHits() {
		PS_SearchResults results = new PS_JSONParser().parseSearchResultsResponse("{\"results\":["
				+ "{\"eid\":\"a\",\"pnum\":2},{\"pnum\":3},{\"eid\":\"b\"},{\"eid\":\"c\",\"pnum\":\"x\"},{\"eid\":\"d\",\"pnum\":\"5\"}]}");
		assertEquals(2, results.results.size());
		assertEquals("d", results.results.get(1).eid);
		assertEquals(5, results.results.get(1).pnum);
		assertEquals(2, results.count);

		assertEquals(0, new PS_JSONParser().parseSearchResultsResponse("{\"count\":7,\"results\":[]}").count);
		assertEquals(0, new PS_JSONParser().parseSearchResultsResponse("<html>error</html>").count);
	}
}
