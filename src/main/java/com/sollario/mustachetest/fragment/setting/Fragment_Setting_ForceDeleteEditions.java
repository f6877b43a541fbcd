/*
 * Builds one radio button per entry of a string array at runtime and keeps the cache helper's
 * stored choice in step with the checked button. An option's array index is both its tag and the
 * value saved. So the stored number maps back to the same label position on the next build.
 */
package com.sollario.mustachetest.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;

/**
 * Force-delete setting: how old downloaded editions may get before the app deletes them at
 * start (one choice of R.array.forceClear_labels, stored by the cache helper).
 */
public class Fragment_Setting_ForceDeleteEditions extends Fragment_MustacheBasic
{
    protected RadioGroup mOptions;

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_setting;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try
        {
            ((TextView) view.findViewById(R.id.setting_description)).setText(mMustacheApplication.getTranslatedString(getString(R.string.settings_forceClear_desc)));
            mOptions = (RadioGroup) view.findViewById(R.id.setting_options);
            mOptions.setVisibility(View.VISIBLE);

            String[] labels = getResources().getStringArray(R.array.forceClear_labels);
            // A stored value matching no index, such as -1, leaves no button checked.
            int selected = mMustacheApplication.mCacheHelper.getSelectedForceClearOption();
            for(int i = 0; i < labels.length; i++)
            {
                RadioButton option = new RadioButton(getActivity());
                // Generated ids keep the buttons from clashing with each other or with the layout,
                // which RadioGroup needs to track the checked one.
                option.setId(View.generateViewId());
                // The index is boxed as an Integer and read back in the listener as the value to
                // store; the third label has tag 2.
                option.setTag(i);
                option.setText(mMustacheApplication.getTranslatedString(labels[i]));
                mOptions.addView(option);
                // Checking happens before the listener is attached, so restoring the saved choice
                // does not write it back.
                if(i == selected)
                    mOptions.check(option.getId());
            }

            mOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    // checkedId is -1 when the group is cleared. findViewById then returns null,
                    // and nothing is saved.
                    View option = group.findViewById(checkedId);
                    if(option != null)
                        mMustacheApplication.mCacheHelper.setSelectedForceClearOption((Integer) option.getTag());
                }
            });
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return view;
    }
}
