/*
 * Sets the translated help text and button label on the views of activity_helper. Tapping the
 * button ends the screen with RESULT_OK.
 */
package com.sollario.mustachetest.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollario.mustachetest.R;

/**
 * The app's help screen: how to use the app, closed with its button (RESULT_OK, so it is not
 * shown again).
 */
public class Activity_Helper extends Activity_Basic {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure, such as a missing view id or an unset mApplication, is printed and leaves
        // the screen partly set up instead of crashing it.
        try {
            ((TextView) findViewById(R.id.helper_text)).setText(mApplication.getTranslatedString(getString(R.string.helper_text)));
            Button done = (Button) findViewById(R.id.helper_doneButton);
            done.setText(mApplication.getTranslatedString(getString(R.string.str_ok)));
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving by the back key skips this call, so the caller then gets the default
                    // RESULT_CANCELED.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_helper;
    }
}
