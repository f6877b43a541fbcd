package com.sollario.infinitypro.component.feed.parser;

import com.sollario.readersdk.components.downloads.parsers.EditionPageGroupParser;
import com.sollario.readersdk.components.objects.ReaderPage;

import java.util.ArrayList;

/**
 * The edition page-group parser with the page base URL (R.string.urls_editionPage or its
 * encrypted form) and the edition it reads: a page whose pdfUrl is given relative (no scheme) is
 * fetched from mBaseUrl, with {EGUID} standing for mEditionGuid.
 */
public class Parser_EditionPageGroup extends EditionPageGroupParser {
    public String mBaseUrl;
    public String mEditionGuid;

    @Override
    protected ArrayList<ArrayList<ArrayList<ReaderPage>>> doInBackground(String... params) {
        ArrayList<ArrayList<ArrayList<ReaderPage>>> groups = super.doInBackground(params);
        if (groups != null && mBaseUrl != null) {
            String base = mBaseUrl.replace("{EGUID}", mEditionGuid != null ? mEditionGuid : "");
            for (ArrayList<ArrayList<ReaderPage>> group : groups) {
                for (ArrayList<ReaderPage> pages : group) {
                    for (ReaderPage page : pages) {
                        if (page.pdfUrl != null && !page.pdfUrl.contains("://")) {
                            page.pdfUrl = base + page.pdfUrl;
                        }
                    }
                }
            }
        }
        return groups;
    }
}
