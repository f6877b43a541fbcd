package com.sollario.readersdkv3.xml.editions;

/**
 * One edition of a publication's edition list.
 */
public class PS_Edition {
	public String editionguid;
	public String name;
	public String date;
	public int pageCount;
}
