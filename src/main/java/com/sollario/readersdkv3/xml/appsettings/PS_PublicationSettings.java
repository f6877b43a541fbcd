package com.sollario.readersdkv3.xml.appsettings;

/**
 * The settings of one publication the app shows.
 */
public class PS_PublicationSettings {
	public String GUID;
}
