package com.cydario.sam.android;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Back key: the first press shows a toast, a second press within 2 seconds finishes the activity.
 */
public class BackPressCloseHandler {

	private static final long INTERVAL_MS = 2000;

	private final Activity activity;
	private long backKeyPressedTime = 0;
	private Toast toast;

	public BackPressCloseHandler(Activity activity) {
		this.activity = activity;
	}

	public void onBackPressed() {
		long now = SystemClock.elapsedRealtime();
		if (toast != null && now <= backKeyPressedTime + INTERVAL_MS) {
			toast.cancel();
			activity.finish();
			return;
		}
		backKeyPressedTime = now;
		toast = Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
		toast.show();
	}
}
