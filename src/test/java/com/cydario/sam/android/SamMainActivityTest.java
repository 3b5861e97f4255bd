package com.cydario.sam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TabWidget;

import com.cydario.sam.android.util.common;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SamMainActivityTest extends AppTest {

	/**
	 * Entry i - 1 holds the page of tab i, for tabs 1 to 5.
	 */
	private static final int[] TAB_URLS = {R.string.url1, R.string.url2, R.string.url3, R.string.url4, R.string.url5};

	@Test
	public void tabsLoadTheirPagesAndHighlightTheCurrentOne() throws Exception {
		launch(null);
		TabWidget tabs = SamMainActivity.mTabHost.getTabWidget();
		for (int i = 1; i <= 5; i++) {
			// Selecting a tab creates its WebViewActivity on first use, so tab(i) is read only
			// after the selection.
			SamMainActivity.mTabHost.setCurrentTab(i);
			WebViewActivity page = (WebViewActivity) tab(i);
			assertEquals(context.getString(R.string.app_domain) + context.getString(TAB_URLS[i - 1]),
					shadowOf(page.samBrowser).getLastLoadedUrl());
			for (int j = 0; j < 9; j++)
				assertEquals(j == i ? 0xff00336c : 0xff006eea, ((ColorDrawable) tabs.getChildAt(j).getBackground()).getColor());
		}
	}

	@Test
	public void menuHomeGoesToFirstTabAndSettingsOpensSettingsTab() throws Exception {
		SamMainActivity main = launch(null).get();
		Menu menu = new RoboMenu(context);
		assertTrue(main.onCreateOptionsMenu(menu));

		assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
		assertEquals(6, SamMainActivity.mTabHost.getCurrentTab());
		assertTrue(tab(6) instanceof SettingActivity);

		// android.R.id.home is the action bar's home item, and it returns to tab 0.
		assertTrue(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertEquals(0, SamMainActivity.mTabHost.getCurrentTab());
	}

	@Test
	public void launchRegistersForPushAndKeepsTheToken() throws Exception {
		launch(null);
		// Registering again with the same sender gives the id the app got, because the GCM class
		// keeps one id per package and sender.
		String expected = GoogleCloudMessaging.getInstance(context).register(context.getString(R.string.project_number));
		// The app registers off the main thread, so the token appears in preferences only later.
		waitFor(() -> expected.equals(common.getPreferenceStr(context, "pushToken")));
	}

	@Test
	public void backKeyNeedsASecondPressWithinTwoSeconds() throws Exception {
		SamMainActivity main = launch(null).get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(ShadowToast.showedToast("'뒤로' 버튼을 한번 더 누르시면 종료됩니다."));
		assertFalse(main.isFinishing());

		// Advances the clock 3 s past the first press. Since 3000 > 2000 ms, the next press only
		// warns again and becomes the new first press. The press after it comes with no time
		// passed, so it finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse("a press after 2 s only warns again", main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void landscapeHidesActionBarAndTabsAndPortraitShowsThem() throws Exception {
		ActivityController<SamMainActivity> controller = launch(null);
		SamMainActivity main = controller.get();
		// Works on a copy so that changing the orientation does not alter the resources' own
		// configuration object.
		Configuration config = new Configuration(main.getResources().getConfiguration());

		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(config);
		// Idling runs any work the change posted before the bars are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.getActionBar().isShowing());
		assertEquals(View.GONE, SamMainActivity.mTabHost.getTabWidget().getVisibility());

		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(config);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getActionBar().isShowing());
		assertEquals(View.VISIBLE, SamMainActivity.mTabHost.getTabWidget().getVisibility());
	}

	@Test
	public void newerServerVersionShowsUpdateDialogThatOpensTheStore() throws Exception {
		// 1.1 is newer than the installed 1.0.
		server.versions.put("ANDROID", "1.1");
		SamMainActivity main = launch(null).get();
		// The version check runs in the background and stores the server's answer under
		// serverAppVersion.
		waitFor(() -> "1.1".equals(common.getPreferenceStr(context, "serverAppVersion")));

		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link carries the package name as its id parameter.
		assertEquals("com.cydario.sam.android", store.getData().getQueryParameter("id"));
	}

	@Test
	public void noUpdateDialogForSameVersionOrFailedCheck() throws Exception {
		launch(null);
		// The server's default 1.0 equals the installed version.
		assertNull("same version", ShadowAlertDialog.getLatestDialog());

		// With no version, SamServer answers 404. As HttpConnectionTest shows, that comes back as
		// "-1" and parses to "-2", which is stored and shows no dialog.
		server.versions.clear();
		launch(null);
		assertNull("server has no version", ShadowAlertDialog.getLatestDialog());
		waitFor(() -> "-2".equals(common.getPreferenceStr(context, "serverAppVersion")));
	}

	@Test
	public void updateUserInfoLinkSendsTokenAndDeviceInfoForTheUser() throws Exception {
		launch(null);
		// The link sends the stored token, so the test first waits for registration.
		waitFor(() -> !common.getPreferenceStr(context, "pushToken").isEmpty());

		launch(Uri.parse("sam://updateUserInfo?id=U7"));
		// The maps are read right after launch with no waiting, so the link's two posts must be
		// done by the time launch returns.
		Map<String, String> token = server.tokens.get("U7");
		assertEquals(common.getPreferenceStr(context, "pushToken"), token.get("pushToken"));
		assertEquals(common.getDeviceID(context), token.get("deviceSn"));
		assertEquals("N", token.get("pushYN"));
		Map<String, String> env = server.envs.get("U7");
		assertEquals(Build.MODEL, env.get("deviceNm"));
		assertEquals(common.getDeviceID(context), env.get("deviceSn"));
		assertEquals("1.0", env.get("appVersion"));
		assertEquals("com.cydario.sam.android", env.get("appId"));
		assertEquals("ANDROID", env.get("devicePlatform"));
	}

	@Test
	public void settingLinkOpensSettingsTab() throws Exception {
		launch(Uri.parse("sam://setting"));
		assertEquals(6, SamMainActivity.mTabHost.getCurrentTab());
		assertTrue(tab(6) instanceof SettingActivity);
	}
}
