/*
 * Dialog fragment showing a payment screen with sign-in and buy buttons. onCreate reads the
 * "isPhone" argument to choose a full-screen style. onResume sizes the window to fill the screen
 * on phones, or to wrap its content otherwise. buy either asks the subscription manager for a real
 * purchase or, when REAL_PAYMENTS is false, shows a confirmation alert. Confirming that alert puts
 * a new purchase into the manager's map and closes the dialog.
 */
package com.sollario.infinitypro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.PS_SubscriptionManager;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;

public class Fragment_PaymentDialog extends DialogFragment {

    /**
     * Stays true when the arguments cannot be read, because the exception is caught before the
     * field is reassigned.
     */
    protected boolean mIsPhone = true;
    /**
     * Chooses the path in buy: the subscription manager when true, the simulated alert when false.
     */
    protected boolean REAL_PAYMENTS = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            setShowsDialog(true);

            Bundle b = getArguments();
            // Bundle.getBoolean returns false when the key is absent, which leads to the non-phone
            // layout.
            mIsPhone = b.getBoolean("isPhone");
            if (mIsPhone) {
                // Prepare dialog for phones.
                setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PaymentsDialog_Fullscreen);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            Dialog d = super.onCreateDialog(savedInstanceState);
            // requestFeature is called here, before the fragment's view is set as the dialog
            // content.
            d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Dims the content behind the dialog to 80 percent.
            d.getWindow().setDimAmount((float) 0.8);
            return d;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if creating or configuring the dialog threw an exception.
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_payment, container, false);

        try {

            // One listener handles both buttons and chooses the action by the id of the clicked
            // view.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        switch (v.getId()) {
                            case R.id.sign_in_btn:
                                signIn();
                                break;

                            case R.id.buy_btn:
                                buy();
                                break;

                            default:
                                // do nothing
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            v.findViewById(R.id.sign_in_btn).setOnClickListener(onClickListener);
            v.findViewById(R.id.buy_btn).setOnClickListener(onClickListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Shows only a fixed toast.
     */
    protected void signIn() {
        try {
            Toast.makeText(getContext(), "There's nothing here...", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void buy() {

        if (REAL_PAYMENTS) {

            InfinityProApplication application = (InfinityProApplication) getActivity().getApplication();
            PS_SubscriptionManager manager = application.getSubscriptionManager();
            // Callbacks check isAdded, and success uses dismissAllowingStateLoss because the
            // result may arrive after the fragment's state has been saved.
            manager.requestSubscriptionPurchase(getActivity(), "", "", new PS_Misc.PurchaseListener() {
                @Override
                public void onPurchaseSuccess(PS_PurchaseReceipt purchaseReceipt) {
                    try {
                        if (isAdded()) {
                            dismissAllowingStateLoss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPurchaseFail() {
                    try {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), "onPurchaseFail()", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Test Purchase");
            builder.setMessage("Click \"Purchase\" to simulate a purchase");
            builder.setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        InfinityProApplication application = InfinityProApplication.getInstance();
                        PS_SubscriptionManager manager = application.getSubscriptionManager();

                        // Set the dummy map values.
                        String sessionCookie = "00000000-0000-0000-0000-000000000000";
                        // Adds a newly constructed purchase to the manager's map under a fixed
                        // key, then closes this dialog.
                        manager.getSubsManager().put(sessionCookie, new PS_SubscriptionPurchase());

                        dismissAllowingStateLoss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // Cancel closes only the alert and leaves the payment dialog open.
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if (mIsPhone) {
                // The size is set in onResume, when the dialog window exists. MATCH_PARENT fills
                // the screen on phones; WRAP_CONTENT sizes the window to its content elsewhere.
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
