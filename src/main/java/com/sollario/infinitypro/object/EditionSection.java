package com.sollario.infinitypro.object;

/**
 * A section of an edition: its name and the page it starts on.
 */
public class EditionSection {
    public String mName;
    public int mPageNumber;
}
