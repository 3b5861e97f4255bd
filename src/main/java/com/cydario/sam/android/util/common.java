/*
 * Static helpers that report this app and device to the server and keep small string settings.
 * Server calls build their URL from the app_domain resource plus an endpoint resource, send a map
 * of form fields through HttpConnection.SamHttpConnection, and log the reply. The push-token
 * update reads the pushToken and pushYN values that setPreference writes to the "setting"
 * preferences file. Failures are caught and printed rather than thrown, so callers get null, a
 * marker string, or nothing.
 */
package com.cydario.sam.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cydario.sam.android.R;
import com.cydario.sam.android.WebViewActivity;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class common {

	/**
	 * HttpConnectionThread sleeps this long per check, up to 10 checks, while a synchronous
	 * request waits to be picked up, so that wait lasts at most 5000 ms.
	 */
	public static final int THREAD_WAITTING_TIME = 500;

	public static WebViewActivity webViewActivity = null;
	
	
	/**
	 * App version
	 *
	 * @param context : 이 함수를 호출한 Context
	 * @return App Version
	 */
	public static String getVersion(Context context){
		// The caller can tell the failures apart: "..." means the package lookup failed, "-" means
		// any other error; a missing versionName is returned as null.
		String version = null;
		try {
			PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = i.versionName;
		} catch(PackageManager.NameNotFoundException e) { 
			e.printStackTrace();
			version = "...";
		} catch (Exception e) {
			e.printStackTrace();
			version = "-";
		}
		return version;
	}

	/**
	 * 서버에 등록된 최신앱 버전을 가져온다
	 *
	 * @param context : 이 함수를 호출한 Context
	 * @return 서버에 등록된 최신 버전
	 */
	public static String getServerAppVersion(Context context){
		// Stays null only if an exception is thrown before the request returns; a reply that is
		// not a JSON object with an appVersion field becomes "-2" through getJsonParse.
		String result=null;
		
		try{
			String targetUrl = context.getResources().getString(R.string.app_domain)+context.getResources().getString(R.string.urlServerAppVersion);
			
			HashMap<String, String> params = new HashMap<String, String>();	
			params.put("deviceOs", "ANDROID");
			result = HttpConnection.SamHttpConnection(targetUrl, params, false);
			Log.d("common getServerAppVersion", "result0 = "+result );
			
			result = getJsonParse(result, "appVersion");
			Log.d("common getServerAppVersion", "result1 = "+result );
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * 디바이스의 UUID 를 가져온다 
	 * 
	 * @param context : 이 함수를 호출한 Context
	 * @return 디바이스의 UUID
	 */
	public static String getDeviceID(Context context){
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Prefixing "" turns a null ID into the text "null", so hashCode never throws on a
			// missing value.
			final String tmDevice  = "" + tm.getDeviceId();
			final String tmSerial  = "" + tm.getSimSerialNumber();
			final String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// ANDROID_ID's hash fills the high 64 bits; the device ID's hash is shifted into the
			// top 32 of the low half, with the SIM serial's hash in the bottom 32. The same three
			// IDs therefore always give the same UUID string.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			deviceId = deviceUuid.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		// Null when any lookup throws, and that null is then sent as deviceSn.
		return deviceId;
	}

	
	/**
	 * 사용자의 앱, 디바이스 정보를 서버에 업데이트 한다 
	 * 
	 * @param context : 이 함수를 호출한 Context
	 */
	public static void updateUserInfo(Context context, String usertoken){
		try{
			// The token update runs first, and it catches its own errors, so a failure there does
			// not stop the version insert.
			userAppPushTokenUpdate(context, usertoken);	
			userAppVersionInsert(context, usertoken);
		}catch(Exception e){
			e.printStackTrace();
		}	
	}

	
	/**
	 * 사용자의 앱 버전, 디바이스 정보를 서버에 등록한다
	 */
	public static void userAppVersionInsert(Context context, String userToken){
		try{
			String targetUrl = context.getResources().getString(R.string.app_domain)+context.getResources().getString(R.string.urlUpdateEnv);
			String deviceNm = Build.MODEL;
			String deviceOs = Build.VERSION.RELEASE;
			String deviceSn = common.getDeviceID(context);
			// Fixed package name, not read from the Context.
			String appId = "com.cydario.sam.android";
			String appVersion = common.getVersion(context);

			Log.d("common userAppVersionInsert", "targetUrl = "+targetUrl );
			Log.d("common userAppVersionInsert", "deviceNm = "+deviceNm );
			Log.d("common userAppVersionInsert", "deviceOs = "+deviceOs );
			Log.d("common userAppVersionInsert", "deviceSn = "+deviceSn );
			Log.d("common userAppVersionInsert", "appId = "+appId );
			Log.d("common userAppVersionInsert", "appVersion = "+appVersion );
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", userToken);
			params.put("deviceNm", deviceNm);
			params.put("deviceOs", deviceOs);
			params.put("deviceSn", deviceSn);
			params.put("appId", appId);
			params.put("appVersion", appVersion);
			params.put("devicePlatform", "ANDROID");
			String result = HttpConnection.SamHttpConnection(targetUrl, params, false);
			Log.d("common userAppVersionInsert", "result = "+result );
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 사용자의 PUSH(토큰) 정보를 DB에 업데이트 한다
	 * 
	 * @param context 
	 */
	public static void userAppPushTokenUpdate(Context context, String userToken){
		try{
			String targetUrl = context.getResources().getString(R.string.app_domain)+context.getResources().getString(R.string.urlUpdateToken);
			String deviceSn = common.getDeviceID(context);
			String pushToken = common.getPreferenceStr(context, "pushToken");
			String pushYN = common.getPreferenceStr(context, "pushYN");
			// getPreferenceStr returns "" for a key never stored, so a user who never chose a push
			// setting is reported as "N".
			if( pushYN.length() == 0 ){
				pushYN = "N";
			}
			
			Log.d("common userAppPushTokenUpdate", "targetUrl = "+targetUrl );
			Log.d("common userAppVersionInsert", "deviceSn = "+deviceSn );
			Log.d("common userAppPushTokenUpdate", "pushToken = "+pushToken );
			Log.d("common userAppPushTokenUpdate", "pushYN = "+pushYN );
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", userToken);
			params.put("deviceSn", deviceSn);
			params.put("pushToken", pushToken);
			params.put("pushYN", pushYN);
			String result = HttpConnection.SamHttpConnection(targetUrl, params, false);
			Log.d("common userAppPushTokenUpdate", "result = "+result );
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * 유저에게 등록하고자 하는 값을 저장한다.
	 * 
	 * @param context : 이 함수를 호출한 Context
	 */
	public static void setPreference(final Context context, final String key, final String value){
		try{
			// The write runs on its own thread, so a getPreferenceStr call made right after this
			// returns may still see the old value or "".
			new Thread() {      
				@Override
				public void run() {
					Log.d("common", "setPreference Thread start--------------------");
					SharedPreferences pref = context.getSharedPreferences("setting",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString(key, value);
					editor.commit();
					Log.d("common", "setPreference Thread end--------------------");
				}
			}.start();	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 유저에게 저장된 값을 가져온다.
	 * 
	 * @param context : 이 함수를 호출한 Context
	 * @return String 데이터값
	 */
	public static String getPreferenceStr(Context context, String key){
		SharedPreferences pref = context.getSharedPreferences("setting",Context.MODE_PRIVATE);
		// Reads the same "setting" file that setPreference writes.
		return pref.getString(key, "");
	}
	
	/**
	 * Json Parsing
	 * 
	 * @param json Json String
	 * @param name Object Name
	 * @return Object Value
	 */
	public static String getJsonParse(String json, String name){
		String result = "";

		try{
			Log.d("getJsonParse", "start");
			JSONObject jsonObject = new JSONObject( json );
			Log.d("getJsonParse", "tmp0 = "+jsonObject.toString() );
			
			result = jsonObject.getString(name);
		}catch(Exception e){
			Log.d("common", "getJsonParse Error : "+e.toString() );
			// "-2" covers null or malformed JSON and a missing or null field alike, so callers
			// cannot tell these cases apart.
			result = "-2";
		}	
		return result;
	}

}
