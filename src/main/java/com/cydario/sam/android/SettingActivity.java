/*
 * Shows the settings tab. It first refreshes the cached server version, so both the installed
 * version and the server version can be displayed. It then restores two check boxes from
 * preferences and saves each change back as "Y" or "N" under "btn2" and "btn3". After
 * confirmation, the logout button switches SamMainActivity's shared tab host to tab 7, the logout
 * web page, and the exit button finishes this activity and ends the process.
 */
package com.cydario.sam.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cydario.sam.android.util.common;

public class SettingActivity extends Activity {

	private BackPressCloseHandler backPressCloseHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the tvNewVersion text is built below, because that text reads this same
		// preference.
		common.setPreference(getApplicationContext(), "serverAppVersion", common.getServerAppVersion(getApplicationContext()));

		setContentView(R.layout.setting_activity);

		backPressCloseHandler = new BackPressCloseHandler(this);

		Button button1 	 	  = (Button) findViewById(R.id.button1);
		Button button2 	 	  = (Button) findViewById(R.id.button2);
		CheckBox option2 	  = (CheckBox)findViewById(R.id.checkBox2);
		CheckBox option3 	  = (CheckBox)findViewById(R.id.checkBox3);
		TextView tvNowVersion = (TextView) findViewById(R.id.tvNowVersion);
		TextView tvNewVersion = (TextView) findViewById(R.id.tvNewVersion);

		tvNowVersion.setText(getResources().getString(R.string.title_app_version_now) + " : " + common.getVersion(SettingActivity.this));
		tvNewVersion.setText(getResources().getString(R.string.title_app_version_new) + " : " + common.getPreferenceStr(getApplicationContext(), "serverAppVersion"));

		String sTmp = common.getPreferenceStr(getApplicationContext(), "btn2");
		Log.d("SettingActivity", "btn2: " + sTmp);
		// Any stored value other than "Y" leaves the box unchecked.
		if (sTmp.equals("Y")) option2.setChecked(true);
		else option2.setChecked(false);

		sTmp = common.getPreferenceStr(getApplicationContext(), "btn3");
		Log.d("SettingActivity", "btn3: " + sTmp);
		if (sTmp.equals("Y")) option3.setChecked(true);
		else option3.setChecked(false);

		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("SettingActivity", "button1 clicked");
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingActivity.this);
				alertDialog.setTitle("로그아웃");
				alertDialog.setMessage("로그아웃 하시겠습니까?");
				alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Relies on the static tab host set in SamMainActivity.onCreate; this
						// screen is itself hosted in that tab host as tab 6.
						SamMainActivity.mTabHost.setCurrentTab(7);
					}
				});
				alertDialog.show();
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("SettingActivity", "button2 clicked");
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingActivity.this);
				alertDialog.setTitle("종료");
				alertDialog.setMessage("종료 하시겠습니까?");
				alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
						// System.exit ends the whole process, not just this activity, so the main
						// activity and its other tabs close as well.
						System.exit(0);
					}
				});
				alertDialog.show();
			}
		});

		// Listeners are attached only after the first setChecked calls, so restoring the saved
		// state does not write it straight back.
		option2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					common.setPreference(getApplicationContext(), "btn2", "Y");
				}
				else {
					common.setPreference(getApplicationContext(), "btn2", "N");
				}
			}
		});

		option3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					common.setPreference(getApplicationContext(), "btn3", "Y");
				}
				else {
					common.setPreference(getApplicationContext(), "btn3", "N");
				}
			}
		});
	}

	// Back Key Event
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is handed to BackPressCloseHandler and consumed, so the default back handling does
		// not run for this screen.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Log.d("SettingActivity", "KEYCODE_BACK clicked");
				backPressCloseHandler.onBackPressed();
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
