/*
 * Tests the WebView pages: link handling in the WebViewClient, and the back key, which steps back
 * through the page history before the two-press exit.
 */
package com.cydario.sam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WebViewActivityTest extends AppTest {

	@Test
	public void samLinksGoToTheAppAndOtherLinksStayInTheWebView() throws Exception {
		SamMainActivity main = launch(null).get();
		WebView web = ((WebViewActivity) tab(0)).samBrowser;
		String other = context.getString(R.string.app_domain) + context.getString(R.string.url1);

		// The client takes over every URL and loads an http page in the same WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other));
		assertEquals(other, shadowOf(web).getLastLoadedUrl());

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sam://setting"));
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals("sam://setting", link.getDataString());
		assertEquals(SamMainActivity.class.getName(),
				context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		assertEquals(other, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void backKeyGoesBackAPageAndWithoutHistoryTwoPressesLeave() throws Exception {
		launch(null);
		WebViewActivity page = (WebViewActivity) tab(0);
		// Two history entries make exactly one step back possible.
		shadowOf(page.samBrowser).pushEntryToHistory(context.getString(R.string.app_domain) + context.getString(R.string.url0));
		shadowOf(page.samBrowser).pushEntryToHistory(context.getString(R.string.app_domain) + context.getString(R.string.url2));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(page.samBrowser).getGoBackInvocations());
		assertFalse(ShadowToast.showedToast("'뒤로' 버튼을 한번 더 누르시면 종료됩니다."));

		// With no earlier page left, this press no longer calls goBack and warns instead.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(page.samBrowser).getGoBackInvocations());
		assertTrue(ShadowToast.showedToast("'뒤로' 버튼을 한번 더 누르시면 종료됩니다."));
		assertFalse(page.isFinishing());

		// The third press comes within two seconds of the warning, so it finishes the page.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(page.isFinishing());
	}
}
