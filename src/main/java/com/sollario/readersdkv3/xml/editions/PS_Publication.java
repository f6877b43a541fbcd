package com.sollario.readersdkv3.xml.editions;

import java.util.ArrayList;

/**
 * A publication and its editions, newest first as listed.
 */
public class PS_Publication {
	public String guid;
	public String name;
	public ArrayList<PS_Edition> editions = new ArrayList<PS_Edition>();
}
