/*
 * Launches SamMainActivity as the home screen does. It checks the action bar, the nine tabs, the
 * first page's URL and progress bar, and that the push message service is started.
 */
package com.cydario.sam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.view.View;
import android.widget.TabWidget;

import com.cydario.sam.android.gcm.MessageReceivingService;

import org.junit.Test;

public class LaunchTest extends AppTest {

	@Test
	public void launcherShowsActionBarTabsAndFirstPage() throws Exception {
		SamMainActivity main = launch(null).get();

		ActionBar bar = main.getActionBar();
		assertTrue(bar.isShowing());
		assertNotNull(bar.getCustomView());
		assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);

		TabWidget tabs = SamMainActivity.mTabHost.getTabWidget();
		assertEquals(9, tabs.getTabCount());
		for (int i = 0; i < 9; i++)
			assertEquals("tab " + i, i >= 1 && i <= 5 ? View.VISIBLE : View.GONE, tabs.getChildAt(i).getVisibility());

		WebViewActivity first = (WebViewActivity) tab(0);
		assertEquals(context.getString(R.string.app_domain) + context.getString(R.string.url0),
				shadowOf(first.samBrowser).getLastLoadedUrl());
		assertNotNull(first.findViewById(R.id.progressBar1));
		assertEquals(MessageReceivingService.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());
	}
}
