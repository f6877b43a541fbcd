package com.sollario.infinitypro.component.feed.parser;

import com.sollario.readersdk.components.downloads.parsers.EditionPageGroupParser;

/**
 * The edition page-group parser with the page base URL (R.string.urls_editionPage or its
 * encrypted form) and the edition it reads.
 */
public class Parser_EditionPageGroup extends EditionPageGroupParser {
    public String mBaseUrl;
    public String mEditionGuid;
}
