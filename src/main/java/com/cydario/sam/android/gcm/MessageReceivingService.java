/*
 * Turns a push message's extras into stored preference lines plus counters and a notification, or
 * opens SamMainActivity with them at once. The static savedValues is shared state: onCreate fills
 * it when the service starts, and saveToLog fills it itself if it runs first. Both paths build
 * their intent through messageIntent, so the activity gets the same extras whether it is opened
 * directly or from the notification.
 */
package com.cydario.sam.android.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.cydario.sam.android.R;
import com.cydario.sam.android.SamMainActivity;

/**
 * Keeps push messages that arrive while the app is in the background, and hands the others to the app.
 */
public class MessageReceivingService extends Service {

	private static final String CHANNEL_ID = "sam_push";

	/** Where missed messages wait: their lines, the line count and the number of missed messages. */
	public static SharedPreferences savedValues;

	@Override
	public void onCreate() {
		super.onCreate();
		savedValues = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so returning null refuses any binding.
		return null;
	}

	/** Opens SamMainActivity with the message's extras. */
	public static void sendToApp(Bundle extras, Context context) {
		// NEW_TASK is required because context may be a receiver or service context rather than an
		// Activity.
		context.startActivity(messageIntent(extras, context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Keeps the message as lines and posts a notification that opens SamMainActivity with it. */
	public static void saveToLog(Bundle extras, Context context) {
		if (savedValues == null)
			savedValues = PreferenceManager.getDefaultSharedPreferences(context);
		String numOfMissedMessages = context.getString(R.string.num_of_missed_messages);
		String linesOfMessageCount = context.getString(R.string.lines_of_message_count);

		SharedPreferences.Editor editor = savedValues.edit();
		int line = 0;
		String text = "";
		if (extras != null) {
			// Each extra becomes "key=value" under MessageLine0, MessageLine1 and so on, so extras
			// message and url give two lines and a line count of 2. Null extras store a count of 0
			// but still add a missed message.
			for (String key : extras.keySet()) {
				String message = key + "=" + extras.get(key);
				editor.putString("MessageLine" + line++, message);
				text += message + " ";
			}
		}
		// Lines of an earlier, longer message past this count stay stored, so readers must go by
		// the count.
		editor.putInt(linesOfMessageCount, line);
		editor.putInt(numOfMissedMessages, savedValues.getInt(numOfMissedMessages, 0) + 1);
		editor.commit();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		// Request code 0 with UPDATE_CURRENT reuses one PendingIntent and replaces its extras with
		// the latest message's. Android 12 and later require a mutability flag.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, messageIntent(extras, context),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ico_home_48)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		// The id is fixed, so a newer message replaces the previous notification.
		manager.notify(R.string.notification_number, notification);
	}

	private static Intent messageIntent(Bundle extras, Context context) {
		// SINGLE_TOP sends the intent to a SamMainActivity already on top through onNewIntent
		// instead of creating a new instance.
		Intent intent = new Intent(context, SamMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (extras != null)
			intent.putExtras(extras);
		return intent;
	}
}
