/*
 * Login screen that offers an email and password form, a button that opens an external subscribe
 * page, and in-app subscription products with a restore option. onCreateView caches the views and
 * wires the buttons. onActivityCreated then relies on those fields to set text, styles and
 * visibility, and to build the two listeners and the LoginHelper. A login runs through doLogin and
 * LoginHelper.performLogin to mLoginListener, which either finishes the activity with RESULT_OK or
 * calls loginFailed. Purchases and restores go through the subscription manager to
 * mSubscriptionListener, which also finishes with RESULT_OK on success. The progress dialog is
 * created lazily, reused, and dropped in onDestroyView.
 */
package com.sollario.infinitypro.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.helper.LoginHelper;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.PS_SubscriptionManager;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;

import java.util.List;

public class Fragment_Login extends Fragment_Basic {

	/**
	 * Created at the end of onActivityCreated with mLoginListener attached; doLogin and the
	 * progress dialog's cancel handler both use it.
	 */
	protected LoginHelper mLoginHelper;
	/**
	 * Built on first use by showProgressSpinner and reused after that; onDestroyView nulls it so
	 * the next screen builds a fresh one.
	 */
	protected ProgressDialog mProgressDialog;
	protected LinearLayout mLoginCoreContainer, mLoginContainer, mSubscriptionsContainer, mSubscriptionList;
	protected Button mLoginBtn, mSubscriptionBtn, mSubscriptionRestoreBtn;
	protected TextView mIntroText, mSubscriptionsIntroText;
	protected TextView mEmailAddressText, mPasswordText;
	protected EditText mEmailAddressInput, mPasswordInput;
	protected ImageView mLogo;

	/**
	 * Receives the login result from mLoginHelper.
	 */
	protected Listeners.Listener_Login mLoginListener;
	/**
	 * Shared by purchase and restore callbacks so both end the same way: finish on success, toast
	 * on failure.
	 */
	protected Listeners.Listener_Subscription mSubscriptionListener;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// The base class inflates R.layout.fragment_login through the getLayout override here; if
		// that returned null, no view is cached or wired.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (v != null) {
			try {
				// Save key views for future use.
				mLogo = (ImageView) v.findViewById(R.id.login_logo);
				mLoginCoreContainer = (LinearLayout) v.findViewById(R.id.login_core);
				mEmailAddressText = (TextView) v.findViewById(R.id.login_emailaddresstext);
				mPasswordText = (TextView) v.findViewById(R.id.login_passwordtext);
				mIntroText = (TextView) v.findViewById(R.id.login_intro);
				mSubscriptionsIntroText = (TextView) v.findViewById(R.id.login_subscriptions_intro);
				mEmailAddressInput = (EditText) v.findViewById(R.id.login_emailaddressinput);
				mPasswordInput = (EditText) v.findViewById(R.id.login_passwordinput);
				// Returning false leaves the keyboard action to the default handling of the
				// EditText.
				mPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
						return false;
					}
				});
				mLoginBtn = (Button) v.findViewById(R.id.login_loginbtn);
				// Each button is wired only if findViewById found it in the layout.
				if (mLoginBtn != null) {
					mLoginBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// Exceptions are printed so that a click never crashes the screen.
								doLogin();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

				mSubscriptionBtn = (Button) v.findViewById(R.id.login_subscribebtn);
				if (mSubscriptionBtn != null) {
					mSubscriptionBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								loginSubscription();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				mSubscriptionsContainer = (LinearLayout) v.findViewById(R.id.login_subscriptions);
				mSubscriptionList = (LinearLayout) v.findViewById(R.id.login_subscriptions_list);

				mSubscriptionRestoreBtn = (Button) v.findViewById(R.id.login_subscriptions_restorebtn);
				if (mSubscriptionRestoreBtn != null) {
					mSubscriptionRestoreBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								restoreSubscription();

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
				}

			} catch (Exception e) {
				// A failed cast or missing view stops the wiring of the views after it; fields
				// assigned before the failure stay set.
				e.printStackTrace();
			}

		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// Pan mode shifts the window up so the focused input stays visible when the keyboard
			// opens, rather than resizing the layout.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

			// Set the strings.
			mSubscriptionsIntroText.setText(application.getTranslatedString(R.string.payments_introtext) + getResources().getString(R.string.sign_colon));
			mEmailAddressText.setText(application.getTranslatedString(R.string.Email_Address) + getResources().getString(R.string.sign_colon));
			mPasswordText.setText(application.getTranslatedString(R.string.Password) + getResources().getString(R.string.sign_colon));

			// Load the logo at the top of the view.
			if (application.mAppConfig != null && application.mAppConfig.mStyles != null && application.mAppConfig.mStyles.mHeaderImageUrl != null && !TextUtils.isEmpty(application.mAppConfig.mStyles.mHeaderImageUrl)) {
				if (mLogo != null) {
					InfinityProApplication.mImageHandler.cancelLoading(mLogo);
					mLogo.setVisibility(View.VISIBLE);
					mLogo.setTag(application.mAppConfig.mStyles.mHeaderImageUrl);
					InfinityProApplication.mImageHandler.loadImage(mLogo, application.mAppConfig.mStyles.mHeaderImageUrl, null);
				}
			} else {
				if (mLogo != null) {
					mLogo.setVisibility(View.GONE);
				}
			}

			// Set styles.
			if (application.mStyleHandler != null) {

				// Set typefaces.
				mEmailAddressText.setTypeface(application.mStyleHandler.mAppTypeface);
				mPasswordText.setTypeface(application.mStyleHandler.mAppTypeface);
				mIntroText.setTypeface(application.mStyleHandler.mAppTypeface);
				mSubscriptionsIntroText.setTypeface(application.mStyleHandler.mAppTypeface);
				mEmailAddressInput.setTypeface(application.mStyleHandler.mAppTypeface);
				mPasswordInput.setTypeface(application.mStyleHandler.mAppTypeface);
				mLoginBtn.setTypeface(application.mStyleHandler.mAppTypeface);
				mSubscriptionBtn.setTypeface(application.mStyleHandler.mAppTypeface);
				mSubscriptionRestoreBtn.setTypeface(application.mStyleHandler.mAppTypeface);

				// Set colours.
				int headerColourBG = application.mStyleHandler.getHeaderBackgroundColour();
				int headerColourFG = application.mStyleHandler.getHeaderForegroundColour();
				application.mStyleHandler.applyBackground(mLoginBtn, headerColourFG, headerColourBG, true);
				application.mStyleHandler.applyBackground(mSubscriptionBtn, headerColourFG, headerColourBG, true);
				application.mStyleHandler.applyBackground(mSubscriptionRestoreBtn, headerColourFG, headerColourBG, true);

				mLoginBtn.setTextColor(application.mStyleHandler.selectorText(headerColourBG, headerColourFG));
				mSubscriptionBtn.setTextColor(application.mStyleHandler.selectorText(headerColourBG, headerColourFG));
				mSubscriptionRestoreBtn.setTextColor(application.mStyleHandler.selectorText(headerColourBG, headerColourFG));
			}

			// Initial login spinners and button states.
			updateLoginGUI(true);

			// Show/hide containers.
			if (application.getSubscriptionManager() != null && application.mAppConfig != null && application.mAppConfig.mPaymentConfig.hasAppSubscriptions) {
				mSubscriptionsContainer.setVisibility(View.VISIBLE);
				setupSubscriptionOptions();
				if (application.isKindle && mSubscriptionRestoreBtn != null) {
					mSubscriptionRestoreBtn.setVisibility(View.GONE);
				}
			} else {
				mSubscriptionsContainer.setVisibility(View.GONE);
			}

			// Show login form if it's a SollaRio login provider.
			if (application.mAppConfig != null && !TextUtils.isEmpty(application.mAppConfig.mLoginProvider) && application.mAppConfig.mLoginProvider.equals("SOLLARIO")) {
				mLoginCoreContainer.setVisibility(View.VISIBLE);
			} else {
				mLoginCoreContainer.setVisibility(View.GONE);
			}

			// Set the listener for login success/failure.
			mLoginListener = new Listeners.Listener_Login() {

				@Override
				public void loginSuccess(String userSession) {
					try {
						hideProgressSpinner();
						Toast.makeText(getActivity(), application.getTranslatedString(R.string.login_success), Toast.LENGTH_SHORT).show();
						Intent returnIntent = new Intent();
						getActivity().setResult(Activity.RESULT_OK, returnIntent);
						getActivity().finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void loginFailure(DownloaderException e, String message) {
					try {
						loginFailed(e, message);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			};

			// Set the listener for subscription success/failure.
			mSubscriptionListener = new Listeners.Listener_Subscription() {

				@Override
				public void subscriptionSuccess(String userSession) {
					try {
						if (isAdded() && getActivity() != null) {
							// Subscription was successful.
							hideProgressSpinner();
							Toast.makeText(getActivity(), application.getTranslatedString(R.string.payments_success), Toast.LENGTH_SHORT).show();
							Intent returnIntent = new Intent();
							getActivity().setResult(Activity.RESULT_OK, returnIntent);
							getActivity().finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void subscriptionFailure(String sessionCookie, String message) {
					try {
						if (isAdded() && getActivity() != null) {
							hideProgressSpinner();
							Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			// Create login helper for performing logins with.
			mLoginHelper = new LoginHelper();
			mLoginHelper.mLoginListener = mLoginListener;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Setup our subscriptions product options.
	 */
	protected void setupSubscriptionOptions() {
		try {
			// Cleared first so that calling this again does not duplicate rows.
			mSubscriptionList.removeAllViews();
			List<PS_SubscriptionProduct> subscriptionProducts = application.getSubscriptionManager().getProductList();

			// One row is added per product that is not a single payment. For example, with
			// products A (subscription), B (singlepayment) and C (subscription), only the rows for
			// A and C appear.
			for (final PS_SubscriptionProduct currentProduct : subscriptionProducts) {
				if (!currentProduct.singlepayment) {
					// Inflated with no parent; the row is attached explicitly by addView below.
					View subRow = LayoutInflater.from(getActivity()).inflate(R.layout.row_subscription, null, false);
					TextView rowName = (TextView) subRow.findViewById(R.id.rowName);
					TextView rowPrice = (TextView) subRow.findViewById(R.id.rowPrice);

					rowName.setText(currentProduct.Name);
					rowPrice.setText(currentProduct.display_price);
					// These two tags are read back by subscriptionProductClicked to identify the
					// product to buy.
					subRow.setTag(R.id.productSku, currentProduct.product_id);
					subRow.setTag(R.id.guid, currentProduct.Guid);
					subRow.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								subscriptionProductClicked(v);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					if (application.mStyleHandler != null) {
						rowName.setTypeface(application.mStyleHandler.mAppTypeface);
						rowPrice.setTypeface(application.mStyleHandler.mAppTypeface);
					}
					mSubscriptionList.addView(subRow);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when the login button is clicked.
	 */
	protected void doLogin() {
		try {

			// Disables the form and shows the spinner before the request. The result arrives later
			// through mLoginListener, which re-enables the form on failure.
			if (isAdded() && getActivity() != null) {

				// Initial login spinners and button states.
				updateLoginGUI(false);

				// Show a spinner.
				showProgressSpinner();

				// Perform the login.
				String emailAddress = mEmailAddressInput.getText().toString().trim();
				String password = mPasswordInput.getText().toString().trim();
				mLoginHelper.performLogin(getActivity(), emailAddress, password);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when the subscribe button is tapped. Opens up the url for custom
	 * login subscriptions.
	 */
	protected void loginSubscription() {
		try {

			if (isAdded() && getActivity() != null) {
				// Open URL for login subscriptions.

				String subscribeUrl = getResources().getString(R.string.urls_login_subscribe);

				// Track the journey.
				if (application.mTrackingHandler != null) {
					application.mTrackingHandler.trackViewExternalSubscriptions(getActivity(), subscribeUrl);
				}

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(subscribeUrl));
				getActivity().startActivity(intent);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when a subscription option is tapped on to buy.
	 * 
	 * @param view
	 *            The subscription row view that was tapped on.
	 */
	protected void subscriptionProductClicked(View view) {
		try {
			// Both tags must be present, so views without them are ignored.
			if (isAdded() && getActivity() != null && view != null && view.getTag(R.id.productSku) != null && view.getTag(R.id.guid) != null) {
				String productPK = (String) view.getTag(R.id.productSku);
				String productGuid = (String) view.getTag(R.id.guid);
				PS_SubscriptionManager buysdk = application.getSubscriptionManager();
				if (buysdk != null) {
					// On success the shared subscription listener finishes the activity. On
					// failure it toasts the translated failure text and leaves the screen open.
					buysdk.requestSubscriptionPurchase(getActivity(), productPK, productGuid, new PS_Misc.PurchaseListener() {

						@Override
						public void onPurchaseSuccess(PS_PurchaseReceipt purchaseReceipt) {
							try {
								if (isAdded() && getActivity() != null && mSubscriptionListener != null) {
									mSubscriptionListener.subscriptionSuccess("");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onPurchaseFail() {
							try {
								if (isAdded() && getActivity() != null && mSubscriptionListener != null) {
									mSubscriptionListener.subscriptionFailure("", application.getTranslatedString(R.string.payments_subscriptions_failed));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when the login screen's restore subscription button has been
	 * tapped on.
	 */
	protected void restoreSubscription() {
		try {
			PS_SubscriptionManager sdk = application.getSubscriptionManager();
			if (sdk != null) {
				// A successful restore takes the same path as a purchase and finishes the activity
				// with RESULT_OK; a failed restore shows the failure toast.
				sdk.restoreTransactions(new PS_Misc.TransactionRestoreListener() {

					@Override
					public void onTransactionsRestored() {
						try {
							// Call our listener to complete the success of the
							// restore.
							mSubscriptionListener.subscriptionSuccess("subscription");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onTransactionsRestoreFailed() {
						// Call our listener to complete the failure of the
						// restore.
						mSubscriptionListener.subscriptionFailure("", getString(R.string.payments_subscriptions_failed));
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when a login fails.
	 * 
	 * @param errorException
	 *            The failure exception data.
	 */
	protected void loginFailed(DownloaderException errorException, String message) {
		try {

			// Reset the login button and show error message.
			updateLoginGUI(true);
			hideProgressSpinner();
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates the GUI to reset the login fields and button.
	 * 
	 * @param allowLogin
	 *            Whether or not to allow a login to be performed.
	 */
	protected void updateLoginGUI(boolean allowLogin) {
		try {
			mEmailAddressInput.setEnabled(allowLogin);
			mPasswordInput.setEnabled(allowLogin);
			mLoginBtn.setEnabled(allowLogin);
			// The "Logging in" label is followed by the ellipsis string.
			mLoginBtn.setText(allowLogin ? application.getTranslatedString(R.string.Log_in) : application.getTranslatedString(R.string.Logging_in) + getString(R.string.ellipsis));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates & shows a progress spinner.
	 */
	protected void showProgressSpinner() {
		try {
			// Built once per view lifetime and then shown again on each login.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(getActivity());
				mProgressDialog.setMessage(application.getTranslatedString(R.string.Logging_in));
				mProgressDialog.setCanceledOnTouchOutside(false);
				// The back key can cancel the dialog, but a touch outside it cannot.
				mProgressDialog.setCancelable(true);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						try {
							// Cancelling also calls cancelPost on the helper to stop the login
							// request in progress.
							dialog.dismiss();
							if (mLoginHelper != null) {
								mLoginHelper.cancelPost();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			mProgressDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the progress bar if it's active.
	 */
	protected void hideProgressSpinner() {
		try {
			// Does nothing when no dialog has been created yet.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tracks the login page view event.
	 */
	protected void trackPage() {
		try {

			// Logs a login page view when a tracking handler is configured.
			if (application.mTrackingHandler != null) {
				application.mTrackingHandler.trackViewLogin(getActivity());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		// The dialog is dismissed before the reference is cleared so that it does not stay on
		// screen after the view is gone.
		hideProgressSpinner();
		mProgressDialog = null;
		super.onDestroyView();
	}

	@Override
	protected int getLayout() {
		// Supplies the login layout to the base onCreateView.
		return R.layout.fragment_login;
	}

}
