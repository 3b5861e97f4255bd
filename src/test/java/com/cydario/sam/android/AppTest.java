/*
 * Base of the Robolectric tests. Before each test it takes the application context, starts one
 * SamServer for the whole run on the port of app_domain, and resets the server's maps and the
 * app's static fields, which outlive a single test. launch resolves its intent through the package
 * manager as the system would. tab reads a tab's child activity. clickDialogButton and waitFor
 * idle the main looper so that posted work and background results arrive before the asserts.
 */
package com.cydario.sam.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cydario.sam.android.gcm.MessageReceivingService;
import com.cydario.sam.android.util.common;
import com.cydario.sam.server.SamServer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as Android does, against the SAM server stand-in on app_domain's port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static SamServer server;
	protected Context context;

	@Before
	public void setUpAppAndServer() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The field is static and the server is created once because its port can be bound only
		// once, so later tests reuse the running server.
		if (server == null)
			server = new SamServer(Uri.parse(context.getString(R.string.app_domain)).getPort());
		server.versions.clear();
		// 1.0 matches the installed version that the settings page shows, so by default no update
		// dialog appears.
		server.versions.put("ANDROID", "1.0");
		server.tokens.clear();
		server.envs.clear();
		SamMainActivity.mTabHost = null;
		SamMainActivity.tabNum = 0;
		SamMainActivity.inBackground = true;
		common.webViewActivity = null;
		MessageReceivingService.savedValues = null;
	}

	/** SamMainActivity as the manifest's launcher intent starts it, or as a sam:// link's VIEW intent does. */
	@SuppressWarnings("unchecked")
	protected ActivityController<SamMainActivity> launch(Uri data) throws Exception {
		Intent intent = data == null ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				: new Intent(Intent.ACTION_VIEW, data);
		Intent resolved = new Intent(intent).setComponent(
				intent.resolveActivity(context.getPackageManager()));
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(resolved.getComponent().getClassName());
		return (ActivityController<SamMainActivity>) Robolectric.buildActivity(launcher, resolved).setup();
	}

	protected static Activity tab(int n) {
		// TabHost keeps its LocalActivityManager private. This looks up the child started under
		// the id "tab" plus n, and gives null for a tab never opened.
		LocalActivityManager manager = ReflectionHelpers.getField(SamMainActivity.mTabHost, "mLocalActivityManager");
		return manager.getActivity("tab" + n);
	}

	protected static void clickDialogButton(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 100 times, 100 ms apart (about 10 seconds), idling the main looper each
		// time. The final check fails the test if the condition is still false.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}
}
