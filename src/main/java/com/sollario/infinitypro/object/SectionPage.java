package com.sollario.infinitypro.object;

import java.util.ArrayList;

/**
 * The articles shown on one page of the section pager.
 */
public class SectionPage {
    public String name;
    public ArrayList<Article> articles;
}
