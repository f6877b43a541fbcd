/*
 * Supplies the saved-content list with a title and a thumbnail URL for each bookmarked
 * SavedReaderPage; any other object gets null for both.
 */
package com.sollario.infinitypro.adapter.reader;

import android.app.Activity;
import android.text.TextUtils;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The bookmarked reader pages: "edition name - page name" under the page's thumbnail.
 */
public class Adapter_ReaderBookmarks extends com.sollario.infinitypro.adapter.Adapter_Basic_SavedContent {

    public Adapter_ReaderBookmarks(InfinityProApplication application, Activity activity) {
        super(application, activity);
    }

    @Override
    protected String getContentTitle(Object obj) {
        if (obj instanceof SavedReaderPage) {
            SavedReaderPage page = (SavedReaderPage) obj;
            // With an edition name the title is "edition - page", e.g. "Daily" and "Page 4" give
            // "Daily - Page 4"; with a null or empty edition name only the page name is shown.
            if (!TextUtils.isEmpty(page.editionName)) {
                return page.editionName + " - " + page.name;
            }
            return page.name;
        }
        return null;
    }

    /** The page's thumbnail from the image service. */
    @Override
    protected String getContentImage(Object obj) {
        if (!(obj instanceof SavedReaderPage)) {
            return null;
        }
        SavedReaderPage page = (SavedReaderPage) obj;
        Map<String, String> params = new HashMap<String, String>();
        params.put("eid", page.editionGuid);
        params.put("pbid", page.publicationGuid);
        // A page number of 0 or below is sent as 1, so the request always names a page; e.g.
        // pageNumber 0 gives pnum "1", and 7 gives "7".
        params.put("pnum", Integer.toString(page.pageNumber > 0 ? page.pageNumber : 1));
        params.put("h", ReaderManager.mEditionCoverSize);
        // EncryptionUtils builds the URL from these parameters and the page's isEncrypted flag.
        return EncryptionUtils.getImageURL(page.isEncrypted, params);
    }
}
