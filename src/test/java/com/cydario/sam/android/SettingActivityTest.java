/*
 * Tests the settings page in tab 6: version labels from the installed app and from SamServer,
 * checkboxes whose states are stored and shown again, the logout and exit questions, and the
 * two-press back key.
 */
package com.cydario.sam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cydario.sam.android.util.common;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingActivityTest extends AppTest {

	private SettingActivity openSettings() {
		// TabHost ignores a request to select the tab that is already current, so passing through
		// tab 1 makes the switch to 6 a real change every time.
		SamMainActivity.mTabHost.setCurrentTab(1);
		SamMainActivity.mTabHost.setCurrentTab(6);
		return (SettingActivity) tab(6);
	}

	@Test
	public void settingsShowVersionsKeepCheckboxesAndAskBeforeLogoutAndExit() throws Exception {
		server.versions.put("ANDROID", "1.2");
		launch(null);
		waitFor(() -> "1.2".equals(common.getPreferenceStr(context, "serverAppVersion")));
		SettingActivity settings = openSettings();
		// The labels show the installed version 1.0 and the 1.2 that the server reported.
		assertEquals("현재 버전 : 1.0", ((TextView) settings.findViewById(R.id.tvNowVersion)).getText().toString());
		assertEquals("최신 버전 : 1.2", ((TextView) settings.findViewById(R.id.tvNewVersion)).getText().toString());

		((CheckBox) settings.findViewById(R.id.checkBox2)).performClick();
		((CheckBox) settings.findViewById(R.id.checkBox3)).performClick();
		// The clicks store "Y" under btn2 and btn3, but not at once, so the test polls.
		waitFor(() -> "Y".equals(common.getPreferenceStr(context, "btn2")) && "Y".equals(common.getPreferenceStr(context, "btn3")));
		// When the page is opened again, it must show both boxes checked from the stored values.
		settings = openSettings();
		assertTrue(((CheckBox) settings.findViewById(R.id.checkBox2)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.checkBox3)).isChecked());
		((CheckBox) settings.findViewById(R.id.checkBox3)).performClick();
		waitFor(() -> "N".equals(common.getPreferenceStr(context, "btn3")));

		// button1 asks before logging out. The negative answer closes the question and stays on
		// tab 6. The positive answer opens tab 7 on the logout page.
		settings.findViewById(R.id.button1).performClick();
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals(6, SamMainActivity.mTabHost.getCurrentTab());
		settings.findViewById(R.id.button1).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(7, SamMainActivity.mTabHost.getCurrentTab());
		assertEquals(context.getString(R.string.app_domain) + context.getString(R.string.urlLogout),
				shadowOf(((WebViewActivity) tab(7)).samBrowser).getLastLoadedUrl());

		// exit's 확인 calls System.exit: only its question is checked
		settings = openSettings();
		settings.findViewById(R.id.button2).performClick();
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		// Only the negative answer is pressed, so the dialog closes and the page keeps running.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
		assertFalse(settings.isFinishing());
	}

	@Test
	public void backKeyNeedsASecondPress() throws Exception {
		launch(null);
		SettingActivity settings = openSettings();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		assertTrue(settings.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(settings.isFinishing());
		// No time passes between the presses, so the second one finishes the page.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(settings.isFinishing());
	}
}
