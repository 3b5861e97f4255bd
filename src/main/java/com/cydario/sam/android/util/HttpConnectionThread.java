package com.cydario.sam.android.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class HttpConnectionThread extends Thread{
	public volatile String result = null;		// http result
	public volatile int isOnOff = 3;				// 0=released by caller, 1=finished, 2=running, 3=not started

	String targetUrl;
	String method;
	HashMap<String, String> params;
	HashMap<String, String> setHeader;
	HashMap<String, String> addHeader;
	boolean isAsync;
	String cs;

	private OutputStream os;
	private BufferedWriter writer;

	/** Retries for network errors */
	private static final int RETRIES = 2;
	/** Delay between retries. */
	private static final int RETRY_DELAY_MS = 500;
	
	/** Connect Time Out */
	private static final int CONNECT_TIME_OUT = 15000;
	/** Read Time Out */
	private static final int READ_TIME_OUT = 10000;
		
	/**
	 * cs sets the charset for the body and the response, but buildParameters always encodes with
	 * UTF-8.
	 */
	public HttpConnectionThread(String targetUrl, String method, HashMap<String, String> params, 
			HashMap<String, String> setHeader, HashMap<String, String> addHeader, boolean isAsync, String cs)
	{
		this.targetUrl = targetUrl;
		this.method = method.toUpperCase(Locale.getDefault());
		this.params = params;
		this.setHeader = setHeader;
		this.addHeader = addHeader;
		this.isAsync = isAsync;
		this.cs = cs;
	}
	
	@Override
	public void run() {
		// Marked running before any work, so the caller's loop, which waits while isOnOff > 1,
		// keeps waiting.
		isOnOff = 2;
		super.run();
		try {
			boolean retry = false;
			int count = 0;
			HttpURLConnection conn = null;
			InputStream inputStream = null;
			result = null;
			
			// A 200 sets count to RETRIES and ends the loop. Any other code counts one failure, so
			// with RETRIES 2 there are at most two attempts, 500 ms apart, leaving "-1" if both
			// fail. An exception, such as a timeout, leaves through the outer catch with no
			// further attempt, which marks the request finished with the result so far.
			do {
				if (retry) {
					Thread.sleep(RETRY_DELAY_MS);
				}
				
				URL url = new URL(targetUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(READ_TIME_OUT);
				conn.setConnectTimeout(CONNECT_TIME_OUT);
				conn.setRequestMethod(method);
				
				// 처음부터 헤더 세팅하는거는 setHeader에 담아야 하고 object key에 array값들 삽입하는 것은 addHeader 에 담는다.
				if( setHeader != null && setHeader.size() > 0 ){
					Iterator<String> iter = setHeader.keySet().iterator();
					while (iter.hasNext()) {
						String myKey = iter.next();
						String myVal = setHeader.get(myKey);
						conn.setRequestProperty(myKey, myVal);
					}
				}
				if( addHeader != null && addHeader.size() > 0 ){
					Iterator<String> iter = addHeader.keySet().iterator();
					while (iter.hasNext()) {
						String myKey = iter.next();
						String myVal = addHeader.get(myKey);
						conn.addRequestProperty(myKey, myVal);
					}
				}

				if( params != null && params.size() > 0 ){
					conn.setDoOutput(true);
					os = conn.getOutputStream();
					writer = new BufferedWriter(new OutputStreamWriter(os, cs));
					writer.write(buildParameters(params));
					writer.flush();
					writer.close();
					os.close();
				}

				if (conn.getResponseCode() == 200) {
					StringBuilder total = new StringBuilder();
					try{
						inputStream = new BufferedInputStream(conn.getInputStream());
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, cs));
						String line; 
						// readLine drops line breaks, so a multi-line body comes back as one
						// joined line.
						while ((line = reader.readLine()) != null) {
							total.append(line);
						}
						reader.close();
					}catch (Exception e) {
						e.printStackTrace();
					}
					// If reading fails partway, the text collected so far becomes the result.
					result = total.toString();
					count = RETRIES;
				} else {
					count++;
					retry = true;
					result = "-1";
				}
				conn.disconnect();
			} while (count < RETRIES);
			isOnOff = 1;

			// wait for the caller to pick up the result
			int cnt = 0;
			// Holds the thread up to 10 × 500 ms = 5 s until the caller sets isOnOff to 0. Async
			// requests skip this wait.
			while (isOnOff == 1 && !isAsync && cnt < 10 ) {
				Thread.sleep(common.THREAD_WAITTING_TIME);
				cnt++;
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			isOnOff = 1;
		}
	}


	/**
	 * Convert a HashMap of name-value pairs into a URL-encoded String
	 *
	 * @param params
	 *            : the HashMap of name-value pairs
	 * @return String : the URL-encoded name=value pairs joined with '&'
	 */
	private String buildParameters(HashMap<String, String> params) throws UnsupportedEncodingException
	{
		StringBuilder result = new StringBuilder();
		try {
			boolean first = true;
			// HashMap order is unspecified, so parameter order can differ between calls.
			Iterator<String> iter = params.keySet().iterator();
			while (iter.hasNext()) {
				String myKey = iter.next();
				String myVal = params.get(myKey);

				if (first) {
					first = false;
				} else {
					result.append("&");
				}
				result.append(URLEncoder.encode(myKey, "UTF-8"));
				result.append("=");
				// A null value is written as the text "null", giving "key=null".
				if( myVal != null ){
					result.append(URLEncoder.encode(myVal, "UTF-8"));
				}else{
					result.append(myVal);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}


}
