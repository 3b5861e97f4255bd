/*
 * Sends the broadcast that Google Play services uses for a push, with message and url extras, and
 * checks three outcomes. With the push setting off, nothing happens. In the foreground,
 * SamMainActivity starts at once. In the background, the message is kept and a notification later
 * opens it in tab 8.
 */
package com.cydario.sam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.cydario.sam.android.gcm.MessageReceivingService;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class PushMessageTest extends AppTest {

	private String url() {
		return context.getString(R.string.app_domain) + context.getString(R.string.url5);
	}

	/** A push as Google Play services broadcasts it. */
	private void push() {
		// setPackage limits the broadcast to this app's receivers. Idling the main looper runs
		// them before the test goes on.
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
				.putExtra("message", "hello").putExtra("url", url()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pushSwitchOn() {
		// Stores "Y" under btn3 in the "setting" preferences, which these tests treat as the push
		// switch being on.
		context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("btn3", "Y").commit();
	}

	private NotificationManager notifications() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void messageIsDroppedWhilePushSwitchIsOff() throws Exception {
		ActivityController<SamMainActivity> controller = launch(null);
		push();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		controller.pause().stop();
		push();
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		// setUp reset savedValues to null and saveToLog would have set it, so null shows that
		// nothing was stored.
		assertNull(MessageReceivingService.savedValues);
	}

	@Test
	public void foregroundMessageOpensItsUrlInTab8() throws Exception {
		ActivityController<SamMainActivity> controller = launch(null);
		pushSwitchOn();
		push();

		Intent toApp = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(SamMainActivity.class.getName(), toApp.getComponent().getClassName());
		// Hands the started intent back the way onNewIntent would deliver it to a single-top
		// activity.
		controller.pause().newIntent(toApp).resume();
		assertEquals(8, SamMainActivity.mTabHost.getCurrentTab());
		assertEquals(url(), shadowOf(((WebViewActivity) tab(8)).samBrowser).getLastLoadedUrl());
	}

	@Test
	public void backgroundMessageIsKeptAndOpenedFromItsNotification() throws Exception {
		ActivityController<SamMainActivity> controller = launch(null);
		pushSwitchOn();
		// Pausing and stopping puts the app in the background, so the push takes the stored path.
		controller.pause().stop();
		push();

		SharedPreferences saved = MessageReceivingService.savedValues;
		String missed = context.getString(R.string.num_of_missed_messages);
		String lines = context.getString(R.string.lines_of_message_count);
		assertEquals(1, saved.getInt(missed, 0));
		// The two extras, message and url, give two lines, and one message has been missed so far.
		assertEquals(2, saved.getInt(lines, 0));
		Notification notification = shadowOf(notifications()).getNotification(R.string.notification_number);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();

		// Restarting with the notification's intent is what a tap does. It must show the url in
		// tab 8, remove the notification and reset both counters.
		controller.restart().newIntent(tap).resume();
		assertEquals(8, SamMainActivity.mTabHost.getCurrentTab());
		assertEquals(url(), shadowOf(((WebViewActivity) tab(8)).samBrowser).getLastLoadedUrl());
		assertNull(shadowOf(notifications()).getNotification(R.string.notification_number));
		// The defaults of -1 show that the counters were written as 0 rather than removed.
		assertEquals(0, saved.getInt(missed, -1));
		assertEquals(0, saved.getInt(lines, -1));
	}
}
