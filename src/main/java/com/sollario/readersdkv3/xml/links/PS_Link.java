package com.sollario.readersdkv3.xml.links;

/**
 * A link found on a reader page, as handed to a page-links listener.
 */
public class PS_Link {
}
