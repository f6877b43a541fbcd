/*
 * Builds a modal consent dialog from four string arguments (title, HTML message, positive and
 * negative button labels). It stores the user's answer as a boolean under "GDPR_dialog_response"
 * in the "userPreferences" shared preferences and reports it to an optional listener. Callers fill
 * the arguments bundle using the public keys. The click handlers read mListener only when a button
 * is pressed, so registering it any time before the user answers is enough. Pressing back reports
 * a decline but writes no preference.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;

public class GDPRDialogFragment extends DialogFragment {

    //Constants
    public static final String GDPR_TITLE = "GDPR_title";
    /**
     * Keys of the arguments bundle. Title and message must both be non-empty for a dialog to be
     * built, while either button label may be absent.
     */
    public static final String GDPR_MSG = "GDPR_msg";
    public static final String GDPR_POSITIVE = "GDPR_positive";
    public static final String GDPR_NEGATIVE = "GDPR_negative";

    //Listener
    protected Listeners.GDPRDialogResponseListener mListener;

    /**
     * Returns a built dialog only when the fragment has an activity, has arguments, and both title
     * and message are non-empty. Every other path, including any exception thrown while building,
     * ends at the final return.
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog;
        try {
            final Activity myActivity = getActivity();
            if (myActivity != null) {
                Bundle myArgs = getArguments();
                if (myArgs != null) {
                    //Get the current UserPreferences
                    final SharedPreferences.Editor editor = myActivity.getSharedPreferences("userPreferences", Context.MODE_PRIVATE).edit();

                    // Build the dialog
                    View textEntryView = myActivity.getLayoutInflater().inflate(R.layout.dialog_gdpr, null, false);
                    // This view belongs to the inflated layout that becomes the dialog's content
                    // through setView, so the text and link handling set on it below appear inside
                    // the dialog.
                    TextView gdprLabel = textEntryView.findViewById(R.id.gdpr_message);

                    String gdprTitle, gdprMsg, positiveBtn, negativeBtn;

                    //Setup Text fields
                    gdprTitle = myArgs.getString(GDPR_TITLE);
                    gdprMsg = myArgs.getString(GDPR_MSG);
                    positiveBtn = myArgs.getString(GDPR_POSITIVE);
                    negativeBtn = myArgs.getString(GDPR_NEGATIVE);

                    if(!TextUtils.isEmpty(gdprTitle) && !TextUtils.isEmpty(gdprMsg)) {
                        // From API 24, fromHtml takes a flags argument. FROM_HTML_MODE_LEGACY
                        // separates block elements with blank lines, matching the older
                        // single-argument call used in the else branch.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            gdprLabel.setText(Html.fromHtml(gdprMsg, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            //noinspection deprecation
                            gdprLabel.setText(Html.fromHtml(gdprMsg));
                        }
                        // Without LinkMovementMethod, anchors in the HTML show as styled text but
                        // do nothing when tapped.
                        gdprLabel.setMovementMethod(LinkMovementMethod.getInstance());

                        dialog = new AlertDialog.Builder(myActivity)
                                .setTitle(gdprTitle)
                                .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                                    @SuppressLint("ApplySharedPref")
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // commit() writes synchronously, so the stored answer
                                            // is saved before the listener runs. The annotation
                                            // silences the lint warning about that choice.
                                            editor.putBoolean("GDPR_dialog_response", true).commit();

                                            //Notify listener that permission granted
                                            if(mListener != null)
                                                mListener.userAgreed();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
                                    @SuppressLint("ApplySharedPref")
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            // Declining stores false under the same key. Whether
                                            // the user has answered at all can therefore only be
                                            // told from whether the key exists.
                                            editor.putBoolean("GDPR_dialog_response", false).commit();

                                            //Notify listener that permission declined
                                            if(mListener != null)
                                                mListener.userDisagreed();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                })
                                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        // Back is consumed on both key-down and key-up, even with
                                        // no listener, so it never dismisses the dialog. The
                                        // listener is told only on ACTION_UP, giving one decline
                                        // per press.
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            try {
                                                //Notify listener that permission declined
                                                if(mListener != null && event.getAction() == KeyEvent.ACTION_UP)
                                                    mListener.userDisagreed();
                                                return true;
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                        // Any other key goes to the dialog's default handling.
                                        return false;
                                    }
                                })
                                .setView(textEntryView)
                                .create();

                        // Outside touches are ignored and back is consumed above, which leaves the
                        // two buttons as the way to close the dialog.
                        dialog.setCanceledOnTouchOutside(false);
                        return dialog;
                    }
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Register to be notified of User decision
     * @param listener
     */
    public void setGDPRDialogResponseListener(Listeners.GDPRDialogResponseListener listener){
        // The reference is read again on every button or back press, so replacing it changes which
        // object receives later answers.
        mListener = listener;
    }
}
