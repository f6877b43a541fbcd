package com.sollario.pushsuite.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.sollario.mustachetest.R;
import com.sollario.pushsuite.component.Foreground;

/**
 * Receives a push message (its fields as the intent's extras) and hands it to the app under the
 * extra "pushNotification": straight to the activity on screen, by a broadcast within the app
 * whose action is this class's name, or, with no activity on screen, as a notification that opens
 * the app.
 */
public class GenericReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE = "com.sollario.pushsuite.intent.RECEIVE";
	public static final String EXTRA_PUSH = "pushNotification";
	protected static final String CHANNEL_ID = "push";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle push = intent.getExtras();
			if (push == null) {
				return;
			}
			Foreground foreground = Foreground.get();
			if (foreground != null && foreground.isForeground()) {
				Intent toApp = new Intent(GenericReceiver.class.getCanonicalName());
				toApp.setPackage(context.getPackageName());
				toApp.putExtra(EXTRA_PUSH, push);
				context.sendBroadcast(toApp);
			} else {
				showNotification(context, push);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showNotification(Context context, Bundle push) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch == null) {
			return;
		}
		launch.putExtra(EXTRA_PUSH, push);
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int id = (int) (System.currentTimeMillis() & 0xFFFFFFF);
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, launch,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// The message's key is the app's (R.string.json_message_gcm), looked up by name.
		int messageKey = context.getResources().getIdentifier("json_message_gcm", "string", context.getPackageName());
		String message = messageKey != 0 ? push.getString(context.getString(messageKey)) : null;
		int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
		builder.setSmallIcon(icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(!TextUtils.isEmpty(message) ? message : "")
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		manager.notify(id, builder.build());
	}
}
