package com.sollario.readersdkv3.xml.searchresults;

/**
 * One search hit: the edition it is in, its page number and the edition's name.
 */
public class PS_SearchResult {
	public String eid;
	public int pnum;
	public String name;
	/** The text around the hit, shown in the list. */
	public String text;
}
