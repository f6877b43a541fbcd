package com.sollario.infinitypro.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A section of the sections feed with its articles.
 */
public class Section implements Serializable {
    public int sectionId;
    public String name;
    /** -2 when the feed gives no colour. */
    public int sectionColour = -2;
    public int index;
    public boolean isActive = true;
    public ArrayList<Article> Articles;
}
