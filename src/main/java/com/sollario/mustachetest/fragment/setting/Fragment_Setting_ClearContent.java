/*
 * Extends the clear cache screen on the same layout. The parent sets the description and first
 * button, then this adds a second button that opens a confirmation dialog. Only the dialog's
 * positive button deletes the editions through the reader SDK and sets the application's
 * mDownloadedEditionsModified flag. Cancel just dismisses the dialog.
 */
package com.sollario.mustachetest.fragment.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.statics.ReaderManager;

/**
 * Clear cache setting that also offers to delete the downloaded editions (second button, after
 * a confirmation).
 */
public class Fragment_Setting_ClearContent extends Fragment_Setting_ClearCache
{
    protected Button mClearEditionsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The parent must run first, since it inflates the layout and binds the description and
        // cache button that this screen keeps.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try
        {
            mClearEditionsButton = (Button) view.findViewById(R.id.setting_button2);
            mClearEditionsButton.setText(mMustacheApplication.getTranslatedString(getString(R.string.settings_clearEditions_title)));
            mClearEditionsButton.setVisibility(View.VISIBLE);
            mClearEditionsButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    confirmClearEditions();
                }
            });
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return view;
    }

    protected void confirmClearEditions()
    {
        try
        {
            // All dialog texts go through the app's translations with the resource strings as
            // keys. The null negative listener means Cancel only closes the dialog.
            new AlertDialog.Builder(getActivity())
                    .setMessage(mMustacheApplication.getTranslatedString(getString(R.string.settings_clearEditions_confirm)))
                    .setPositiveButton(mMustacheApplication.getTranslatedString(getString(R.string.str_ok)), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ReaderManager.deleteAllEditions();
                            // Raised after the deletion so the application knows the downloaded
                            // editions changed. It is set even when the fragment has since been
                            // detached.
                            mMustacheApplication.mDownloadedEditionsModified = true;
                            // The dialog can outlive the fragment's attachment, and getString
                            // would throw on a detached fragment.
                            if(isAdded())
                                Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(getString(R.string.settings_clearEditions_done)), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(mMustacheApplication.getTranslatedString(getString(R.string.Cancel)), null)
                    .show();
        }catch(Exception ex)
        {
            // A failure while building the dialog is logged, and no dialog appears.
            ex.printStackTrace();
        }
    }
}
