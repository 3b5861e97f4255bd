/*
 * Builds the app's main screen: an action bar over a tab host whose nine tabs each start an
 * embedded activity, eight of them web views aimed at the app domain plus a per-tab path, and one
 * the settings screen. onCreate builds the tabs, starts push registration and the message service,
 * and acts on a deep-link URI. onResume shows any missed push message on the hidden tab 8 and
 * compares server and local versions to offer an update. Static fields expose the tab host,
 * current tab and action bar to the hosted screens, as SettingActivity does to log out.
 */
package com.cydario.sam.android;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cydario.sam.android.gcm.MessageReceivingService;
import com.cydario.sam.android.util.common;

import java.io.IOException;

@SuppressLint("NewApi")
public class SamMainActivity extends Activity implements TabHost.OnTabChangeListener {

	/**
	 * Static so that activities hosted in the tabs can switch tabs directly; it is set in
	 * onCreate, so it is null before the first creation.
	 */
	public static TabHost mTabHost = null;
	/**
	 * Index of the tab last chosen by code here; it matches the "tabNum" extra given to each tab's
	 * intent, e.g. 6 for settings and 8 for the generic web page.
	 */
	public static int tabNum = 0;
	public static ActionBar mBar = null;
	/**
	 * True from onStop until the next onResume, and also before the first resume.
	 */
	public static Boolean inBackground = true;

	private GoogleCloudMessaging gcm = null;
	private SharedPreferences savedValues;
	/**
	 * Holds the preference key, read from a string resource, under which the missed-message count
	 * is stored, not the count itself; the local int of the same name in onResume holds the count.
	 */
	private String numOfMissedMessages;

	private BackPressCloseHandler backPressCloseHandler;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.tabbar_activity);

		backPressCloseHandler = new BackPressCloseHandler(this);

		mBar = getActionBar();
		mBar.setCustomView(R.layout.actionbar_custom_view_home);
		mBar.setIcon(R.drawable.ico_home_48);
		mBar.setDisplayShowHomeEnabled(true);
		mBar.setHomeButtonEnabled(true);
		mBar.setDisplayUseLogoEnabled(true);
		mBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);

		LocalActivityManager mLocalActivityManager = new LocalActivityManager(this, false);

		// The manager must be created and dispatched before TabHost.setup, because tabs whose
		// content is an Intent are started as child activities through it.
		mLocalActivityManager.dispatchCreate(savedInstanceState);

		mTabHost.setup(mLocalActivityManager);
		mTabHost.setOnTabChangedListener(this);

		setupTabs();

		getRegisterationID();

		numOfMissedMessages = getString(R.string.num_of_missed_messages);

		startService(new Intent(this, MessageReceivingService.class));

		// Handle received intent/data.
		if (getIntent() != null) {
			Uri data = getIntent().getData();
			if (data != null) {
				Log.d("SamMainActivity", "uri: " + data.toString());
				Log.d("SamMainActivity", "id: " + data.getQueryParameter("id"));
				Log.d("SamMainActivity", "getQuery: " + data.getQuery());
				Log.d("SamMainActivity", "getHost: " + data.getHost());

				// Deep links are dispatched by host: "updateUserInfo" passes the "id" query value
				// on, and "setting" opens tab 6; any other host is only logged.
				if (data.getHost().equals("updateUserInfo")) {
					common.updateUserInfo(this, data.getQueryParameter("id"));
				} else if (data.getHost().equals("setting")) {
					tabNum = 6; //setting
					mTabHost.setCurrentTab(tabNum);
				}
			}
		}
	}

	/**
	 * Adds nine tabs whose index equals their "tabNum" extra: tabs 0-5 and 7 load app_domain plus
	 * a path resource, tab 6 is SettingActivity, and tab 8 starts with an empty url that onResume
	 * later points at push links. Only tabs 1 to 5 stay visible.
	 */
	private void setupTabs() {
		// 길찾기
		Intent mIntent = new Intent(this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("url", getResources().getString(R.string.app_domain) + getResources().getString(R.string.url0));
		mIntent.putExtra("tabNum", 0);
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec("tab0");
		tabSpec.setIndicator("", getResources().getDrawable(R.drawable.tab00_indicator));
		tabSpec.setContent(mIntent);
		mTabHost.addTab(tabSpec);

		// 둘러보기
		mIntent = new Intent(this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("url", getResources().getString(R.string.app_domain) + getResources().getString(R.string.url1));
		mIntent.putExtra("tabNum", 1);
		tabSpec = mTabHost.newTabSpec("tab1");
		tabSpec.setIndicator("", getResources().getDrawable(R.drawable.tab01_indicator));
		tabSpec.setContent(mIntent);
		mTabHost.addTab(tabSpec);

		// 장소 등록/관리
		mIntent = new Intent(this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("url", getResources().getString(R.string.app_domain) + getResources().getString(R.string.url2));
		mIntent.putExtra("tabNum", 2);
		tabSpec = mTabHost.newTabSpec("tab2");
		tabSpec.setIndicator("", getResources().getDrawable(R.drawable.tab02_indicator));
		tabSpec.setContent(mIntent);
		mTabHost.addTab(tabSpec);

		// 나의 장소
		mIntent = new Intent(this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("url", getResources().getString(R.string.app_domain) + getResources().getString(R.string.url3));
		mIntent.putExtra("tabNum", 3);
		tabSpec = mTabHost.newTabSpec("tab3");
		tabSpec.setIndicator("", getResources().getDrawable(R.drawable.tab03_indicator));
		tabSpec.setContent(mIntent);
		mTabHost.addTab(tabSpec);

		// 설정
		mIntent = new Intent(this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("url", getResources().getString(R.string.app_domain) + getResources().getString(R.string.url4));
		mIntent.putExtra("tabNum", 4);
		tabSpec = mTabHost.newTabSpec("tab4");
		tabSpec.setIndicator("", getResources().getDrawable(R.drawable.tab04_indicator));
		tabSpec.setContent(mIntent);
		mTabHost.addTab(tabSpec);

		// 지금 삼과 얘기를 나눠 보세요.
		mIntent = new Intent(this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("url", getResources().getString(R.string.app_domain) + getResources().getString(R.string.url5));
		mIntent.putExtra("tabNum", 5);
		tabSpec = mTabHost.newTabSpec("tab5");
		tabSpec.setIndicator("", getResources().getDrawable(R.drawable.tab05_indicator));
		tabSpec.setContent(mIntent);
		mTabHost.addTab(tabSpec);

		// 셋팅
		mIntent = new Intent(this, SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("tabNum", 6);
		tabSpec = mTabHost.newTabSpec("tab6");
		tabSpec.setIndicator("", getResources().getDrawable(R.drawable.ico_setting_48));
		tabSpec.setContent(mIntent);
		mTabHost.addTab(tabSpec);

		//로그아웃
		mIntent = new Intent(this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("url", getResources().getString(R.string.app_domain) + getResources().getString(R.string.urlLogout));
		mIntent.putExtra("tabNum", 7);
		tabSpec = mTabHost.newTabSpec("tab7");
		tabSpec.setIndicator("", getResources().getDrawable(R.drawable.ico_setting_48));
		tabSpec.setContent(mIntent);
		mTabHost.addTab(tabSpec);

		// 일반 웹 페이지 호출용
		mIntent = new Intent(this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("url", "");
		mIntent.putExtra("tabNum", 8);
		tabSpec = mTabHost.newTabSpec("tab8"); // Create a new TabSpec using tab host
		tabSpec.setIndicator("", null); // Set the Tab name and Activity
		tabSpec.setContent(mIntent); // that the tabSpec point to
		mTabHost.addTab(tabSpec);

		mTabHost.setBackgroundColor(Color.parseColor("#006eea"));

		// tabHost splitter remove
		mTabHost.getTabWidget().setDividerDrawable(null);
		// Styles tabs 1 to 7 at 64 dp high, e.g. 64 × 2.0 = 128 px at density 2.0; tabs 0 and 8
		// keep their default size and are hidden just below.
		for (int i=1; i<=7; i++) {
			mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) (64 * getResources().getDisplayMetrics().density);
			mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#006eea"));
			mTabHost.getTabWidget().getChildAt(i).setPadding(0, 0, 0, 0);
		}
		// hide tabs
		mTabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
		mTabHost.getTabWidget().getChildAt(6).setVisibility(View.GONE);
		mTabHost.getTabWidget().getChildAt(7).setVisibility(View.GONE);
		mTabHost.getTabWidget().getChildAt(8).setVisibility(View.GONE);
	}

	/*
	 * get new registration id from GCM
	 */
	public void getRegisterationID() {
		// Runs GCM registration on a worker thread because register blocks on the network; the
		// token it gets is stored in preferences under "pushToken". On IOException only the
		// returned text changes and no token is saved.
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(SamMainActivity.this);
					}
					String regId = gcm.register(getString(R.string.project_number));
					Log.d("in async task", regId);
					msg = "Device registered, registration ID=" + regId;
					common.setPreference(getApplicationContext(), "pushToken", regId);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}

				return msg;
			}
		}.execute(null, null, null);
	}

	// ========================================================================================================
	@Override
	public void onStop() {
		super.onStop();
		inBackground = true;
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	// ========================================================================================================

	@Override
	public void onResume() {
		super.onResume();

		inBackground = false;

		// Shares the preferences object owned by MessageReceivingService; while that is still null
		// the missed count stays 0.
		savedValues = MessageReceivingService.savedValues;

		int numOfMissedMessages = 0;
		if (savedValues != null)
			numOfMissedMessages = savedValues.getInt(this.numOfMissedMessages, 0);

		// getMessage always ends with an extra newline, so a length of 1 means there is nothing to
		// show: with no missed messages and no intent extras it returns just "\n" and this block
		// is skipped.
		String newMessage = getMessage(numOfMissedMessages);
		if (newMessage != "" && newMessage.length() > 1) {
			Log.i("displaying message", newMessage);

			// Read from the intent last stored by onNewIntent, or else the launch intent; only an
			// http or https link is loaded, into the hidden tab 8.
			String url = getIntent().getStringExtra("url");
			Log.d("SamMainActivity", "url=" + url + ", newMessage=[" + newMessage + "]" + newMessage.length());

			if (url != null && url.length() != 0 && isWebUrl(url)) {
				//display push message page
				tabNum = 8; //push message
				mTabHost.setCurrentTab(tabNum);
				common.webViewActivity.samBrowser.loadUrl(url);
			}
		}

		// get server version
		String serverAppVersion = common.getServerAppVersion(getApplicationContext()); //raw data
		String localAppVersion = common.getVersion(getApplicationContext()); //param
		common.setPreference(getApplicationContext(), "serverAppVersion", serverAppVersion);
		Log.i("displaying serverAppVersion", serverAppVersion);

		// Stays 0 if the server text does not parse, which keeps the dialog from showing; e.g.
		// server "1.3" against local "1.2" gives 1.3 > 1.2 and the dialog appears.
		float sVersion = 0;
		try {
			sVersion = Float.parseFloat(serverAppVersion);
		} catch (Exception x) {
			x.printStackTrace();
		}

		float lVersion = Float.parseFloat(localAppVersion);

		if (sVersion > lVersion) {
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					SamMainActivity.this);
			alertDialog.setTitle("업데이트");
			alertDialog.setMessage("새로운 버전이 있습니다. 업데이트 해주세요.");
			alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// url로 가기
					Intent intentWeb = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=com.cydario.sam.android"));
					startActivity(intentWeb, null);
				}
			});
			alertDialog.show();
		}
	}

	/**
	 * True only for an absolute http or https URL, compared without regard to case; a relative
	 * path such as "page.html" has a null scheme and gives false.
	 */
	private static boolean isWebUrl(String url) {
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent so that the onResume that follows reads the new url and
		// extras instead of the launch intent's.
		setIntent(intent);
	}

	/**
	 * With missed messages, it joins the stored lines MessageLine0 up to the stored line count,
	 * cancels the notification and resets both counters to 0, so the same lines are not shown
	 * twice. With none, it lists the current intent's extras as key=value lines. In both cases one
	 * more newline is appended.
	 */
	private String getMessage(int numOfMissedMessages) {
		String message = "";

		String linesOfMessageCount = getString(R.string.lines_of_message_count);
		if (numOfMissedMessages > 0) {
			String plural = numOfMissedMessages > 1 ? "s" : "";

			Log.i("onResume", "missed " + numOfMissedMessages + " message" + plural);
			for (int i = 0; i < savedValues.getInt(linesOfMessageCount, 0); i++) {
				String line = savedValues.getString("MessageLine" + i, "");
				message += line + "\n";
			}

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(R.string.notification_number);

			SharedPreferences.Editor editor = savedValues.edit();
			editor.putInt(this.numOfMissedMessages, 0);
			editor.putInt(linesOfMessageCount, 0);
			editor.commit();
		} else {
			Log.i("onResume", "no missed messages");
			Intent intent = getIntent();
			if (intent != null) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					for (String key : extras.keySet()) {
						message += key + "=" + extras.get(key) + "\n";
					}
				}
			}
		}

		return message + "\n";
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape hides the action bar and the tab strip to give the content the full screen;
		// portrait restores both, and other orientation values change nothing.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mBar.hide();
			mTabHost.getTabWidget().setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mBar.show();
			mTabHost.getTabWidget().setVisibility(View.VISIBLE);
		}
	}

	// ========================================================================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sam_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// Switching to tab 8 first makes the following setCurrentTab a real change even when the
		// target is already current, since TabHost ignores a request for the tab it already shows.
		if (id == android.R.id.home) { //main
			mTabHost.setCurrentTab(8);
			tabNum = 0; //길찾기
			mTabHost.setCurrentTab(tabNum);
			return true;
		} else if (id == R.id.action_settings) { //setting
			mTabHost.setCurrentTab(8);
			tabNum = 6; //setting
			mTabHost.setCurrentTab(tabNum);
			return true;
		}

		Log.d("SamMainActivity", "onOptionsItemSelected " + id);
		return super.onOptionsItemSelected(item);
	}

	// ========================================================================================================
	@Override
	public void onTabChanged(String tabId) {
		// set children tab color
		for (int i=0; i<mTabHost.getTabWidget().getChildCount(); i++)
			mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#006eea"));
		// Runs after every child has been reset to the base blue, so only the current tab keeps
		// the darker highlight.
		mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#00336c"));

		Log.d("SamMainActivity", "onTabChanged "+tabId);
	}

	// ========================================================================================================
	// Back Key Event
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is handed to BackPressCloseHandler and reported as handled, so the default back
		// behaviour does not run; all other keys go to the superclass.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Log.d("SamMainActivity", "KEYCODE_BACK clicked");
				backPressCloseHandler.onBackPressed();
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
