/*
 * Fills the shared setting layout with a translated description and one button that hands cache
 * clearing to the application's cache helper. Every screen on this layout makes visible only the
 * controls it uses. Subclasses reuse this view and add their own controls after it.
 */
package com.sollario.mustachetest.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;

/**
 * Clear cache setting: explains what clearing does and clears the app's cached content (with
 * the cache helper's confirmation) on the button.
 */
public class Fragment_Setting_ClearCache extends Fragment_MustacheBasic
{
    protected Button mClearCacheButton;

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_setting;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Subclasses call this and then look up more views in the returned layout, so this setup
        // finishes before theirs begins.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A missing view or translation is only logged, and the view is still returned, possibly
        // half filled.
        try
        {
            ((TextView) view.findViewById(R.id.setting_description)).setText(mMustacheApplication.getTranslatedString(getString(R.string.settings_clearCache_desc)));
            mClearCacheButton = (Button) view.findViewById(R.id.setting_button);
            mClearCacheButton.setText(mMustacheApplication.getTranslatedString(getString(R.string.settings_clearCache_title)));
            mClearCacheButton.setVisibility(View.VISIBLE);
            mClearCacheButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The activity is read when the button is tapped, so the helper gets the one
                    // attached at that moment.
                    mMustacheApplication.mCacheHelper.clearCache(getActivity());
                }
            });
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return view;
    }
}
