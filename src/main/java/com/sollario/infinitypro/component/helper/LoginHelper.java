/*
 * Posts the email and password as a form on a worker thread, reads the JSON answer from the
 * success or error stream, and reports to mLoginListener on the main thread. A session counts only
 * with status 200 and a session key, after which the credentials and expiry are stored in the
 * prefs. mCancelled and mConnection are shared with cancelPost, which can run on another thread to
 * drop the connection and silence the callback.
 */
package com.sollario.infinitypro.component.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Logs in to the publisher's login service (R.string.urls_login) with an email address and a
 * password, posted as a form. The service answers 200 with {"session", "expiry"} or an error
 * status with {"message"}. A good login keeps the credentials and the expiry in the prefs file
 * (loginEmail, loginPassword, loginExpiry), which the splash uses to log in again.
 */
public class LoginHelper {

	/**
	 * Read only when the result is posted on the main thread, so it may be set after performLogin
	 * starts.
	 */
	public Listeners.Listener_Login mLoginListener;

	protected volatile boolean mCancelled = false;
	/**
	 * Holds the connection of the latest login so cancelPost can disconnect it from another
	 * thread.
	 */
	protected volatile HttpURLConnection mConnection;

	public void performLogin(final Activity activity, final String email, final String password) {
		// Reset on each call, so cancelling an earlier login does not silence this one.
		mCancelled = false;
		final Context context = activity.getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String session = null;
				String message = null;
				DownloaderException error = null;
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(context.getString(R.string.urls_login)).openConnection();
					mConnection = connection;
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					// Both values are URL-encoded, so characters such as & or + cannot break the
					// form; for example, "a&b" is sent as a%26b.
					String form = "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
					OutputStream out = connection.getOutputStream();
					out.write(form.getBytes("UTF-8"));
					out.close();
					int status = connection.getResponseCode();
					// Statuses of 400 and above are read from the error stream, which can be null,
					// in which case the body stays empty.
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buffer = new byte[4096];
						int read;
						while ((read = in.read(buffer)) != -1) {
							body.write(buffer, 0, read);
						}
						in.close();
					}
					// An empty body becomes an empty object, so a bare error status still reaches
					// the failure branch with the fallback message. A body that is not JSON throws
					// and is reported like a network error.
					JSONObject json = body.size() > 0 ? new JSONObject(body.toString("UTF-8")) : new JSONObject();
					if (status == HttpURLConnection.HTTP_OK && json.has("session")) {
						session = json.getString("session");
						context.getSharedPreferences("prefsFile", Context.MODE_PRIVATE).edit()
								.putString("loginEmail", email)
								.putString("loginPassword", password)
								.putString("loginExpiry", json.optString("expiry", ""))
								.apply();
					} else {
						error = new DownloaderException(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE);
						// The server's message is used when present; otherwise the message is
						// R.string.login_failed.
						message = json.optString("message", context.getString(R.string.login_failed));
					}
					connection.disconnect();
				} catch (Exception e) {
					if (connection != null) {
						connection.disconnect();
					}
					// A disconnect from cancelPost surfaces here as an exception. mCancelled tells
					// it apart from a real network error, though both get the same message.
					error = new DownloaderException(mCancelled ? DownloaderException.ERROR.REQUEST_CANCELLED : DownloaderException.ERROR.IOEXCEPTION);
					message = context.getString(R.string.No_Internet_Connection);
				}
				final String result = session;
				final String failMessage = message;
				final DownloaderException failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Once the login is cancelled, neither callback runs, even if the answer
						// had already arrived.
						if (mLoginListener == null || mCancelled) {
							return;
						}
						if (result != null) {
							mLoginListener.loginSuccess(result);
						} else {
							mLoginListener.loginFailure(failure, failMessage);
						}
					}
				});
			}
		}).start();
	}

	/** Stops the login under way; its listener is told nothing. */
	public void cancelPost() {
		// The flag is set before disconnecting so the worker already sees it when the disconnect
		// makes its I/O throw.
		mCancelled = true;
		HttpURLConnection connection = mConnection;
		if (connection != null) {
			connection.disconnect();
		}
	}
}
