/*
 * Builds the vertical page fragment's loader, with its close-button setting taken from the
 * application, and finds the user id by checking two preference stores in turn.
 */
package com.sollario.mustachetest.fragment.reader;

import android.content.Context;
import android.text.TextUtils;

import com.sollario.infinitypro.fragment.reader.infinity.Fragment_VerticalPagePro;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.helper.MixedAtexLoader;
import com.sollario.readersdk.readertools.InfinityReader_AtexLoader;

public class Fragment_MixedVerticalPage extends Fragment_VerticalPagePro
{

    @Override
    protected InfinityReader_AtexLoader getAtexLoader()
    {
        MixedAtexLoader loader = new MixedAtexLoader();
        // The loader's close-button flag comes straight from the application-wide setting each
        // time a loader is built.
        loader.shouldRenderCloseButton = MustacheApplication.getInstance().mReaderEnableOverlayClose;
        return loader;
    }

    @Override
    protected String getUserId()
    {
        try
        {
            String userId = null;
            // The login store is read first. An empty or missing id falls through to the saved id
            // in the second store, and any exception returns null.
            userId = getActivity().getSharedPreferences("sollaRioLogin", Context.MODE_PRIVATE).getString("userID", null);
            if(TextUtils.isEmpty(userId))
            {
                userId = getActivity().getSharedPreferences("userPreferences", Context.MODE_PRIVATE).getString("savedUserID", null);
            }
            return userId;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
