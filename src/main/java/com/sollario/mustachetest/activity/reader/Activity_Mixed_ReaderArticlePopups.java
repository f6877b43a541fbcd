package com.sollario.mustachetest.activity.reader;

import com.sollario.mustachetest.activity.Activity_Mixed_FragmentHolderPro;

/**
 * Holds the reader's article popovers (the popover fragment named in "loadThisFragment"): a
 * dialog on tablets, a full screen with a coloured toolbar on phones; its result goes back to
 * the reader (request 785).
 */
public class Activity_Mixed_ReaderArticlePopups extends Activity_Mixed_FragmentHolderPro {
}
