package com.sollario.readersdkv3.xml.searchresults;

import java.util.ArrayList;

/**
 * A search response: the number of hits and the hits read.
 */
public class PS_SearchResults {
	public int count;
	public ArrayList<PS_SearchResult> results = new ArrayList<PS_SearchResult>();
}
