/*
 * Binds the shared setting layout's switch to the push SDK's stored state and routes changes back
 * to the application. Turning it on does not register here; it only calls
 * requestContactsPermission on the application. Turning it off stores a false user preference and
 * then calls registerForPush with a null argument.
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
import com.sollario.pushsuite.InfinityPushSDK;
import com.sollario.pushsuite.InfinityPushSuiteSDK;

/**
 * Push notifications setting: a switch that opts in (stores the preference and registers the
 * device) or out (stores the preference and unregisters the device); it shows the stored choice.
 */
public class Fragment_Setting_Notifications extends Fragment_MustacheBasic
{
    /**
     * Set when the screen sits inside the settings activity (tablet) rather than its own holder.
     */
    public boolean mIsLoadedAsFragment;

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
            ((TextView) view.findViewById(R.id.setting_description)).setText(mMustacheApplication.getTranslatedString(getString(R.string.str_push_preference)));
            mSwitch = (Switch) view.findViewById(R.id.setting_switch);
            mSwitch.setText(mMustacheApplication.getTranslatedString(getString(R.string.settings_notifications_title)));
            mSwitch.setVisibility(View.VISIBLE);
            // The switch shows on only when both stored flags are true, each defaulting to false.
            // A preference of true on a device never registered shows off.
            mSwitch.setChecked(InfinityPushSDK.getGCMPreferences(mApplication).getBoolean("user_preference", false)
                    && InfinityPushSDK.getGCMPreferences(mApplication).getBoolean("has_registered", false));
            // Attached after setChecked, so showing the stored state does not fire the listener.
            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if(isChecked)
                        mMustacheApplication.requestContactsPermission(getActivity());
                    else
                    {
                        // The opt-out is stored before registerForPush is called.
                        InfinityPushSuiteSDK.setUserPreference(mApplication, false);
                        mMustacheApplication.registerForPush(getActivity(), null);
                    }
                }
            });
        }catch(Exception ex)
        {
            // Binding errors are only logged, and the view is still returned.
            ex.printStackTrace();
        }
        return view;
    }
}
