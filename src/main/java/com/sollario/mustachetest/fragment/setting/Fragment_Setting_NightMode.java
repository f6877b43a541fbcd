/*
 * Binds the shared setting layout's switch to the application's mIsNightMode and asks the
 * application to toggle night mode when the user flips it.
 */
package com.sollario.mustachetest.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;

/**
 * Night mode setting: a switch that turns the app's night mode on and off.
 */
public class Fragment_Setting_NightMode extends Fragment_MustacheBasic
{
    protected Switch mSwitch;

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
            ((TextView) view.findViewById(R.id.setting_description)).setText(mMustacheApplication.getTranslatedString(getString(R.string.settings_nightMode_desc)));
            mSwitch = (Switch) view.findViewById(R.id.setting_switch);
            mSwitch.setText(mMustacheApplication.getTranslatedString(getString(R.string.settings_nightMode_title)));
            mSwitch.setVisibility(View.VISIBLE);
            // Set before the listener is attached, so showing the current state does not trigger a
            // toggle.
            mSwitch.setChecked(mMustacheApplication.mIsNightMode);
            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // switchNightMode takes no target value, so it is called only when the switch
                    // disagrees with the flag. Turning the switch on while mIsNightMode is already
                    // true does nothing, so the mode is never toggled twice.
                    if(isChecked != mMustacheApplication.mIsNightMode)
                        mMustacheApplication.switchNightMode();
                }
            });
        }catch(Exception ex)
        {
            // Binding errors are only logged, and the view comes back without a working switch.
            ex.printStackTrace();
        }
        return view;
    }
}
