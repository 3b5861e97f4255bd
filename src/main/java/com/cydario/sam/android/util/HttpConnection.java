/*
 * Posts form parameters through a new HttpConnectionThread and, for synchronous calls, polls the
 * thread's isOnOff status every 500 ms before returning its result.
 */
package com.cydario.sam.android.util;

import java.util.HashMap;

public class HttpConnection {
	
	private static final int THREAD_SLEEP_MS = 500;
	
	public static String SamHttpConnection(String targetUrl, HashMap<String, String> params, boolean isAsync){
		String result = null;
		HttpConnectionThread  connectionThread  = null;
		
		try {
			connectionThread = new HttpConnectionThread(targetUrl, "post", params, null, null, isAsync, "UTF-8");
			connectionThread.start();
			
			// async 일 경우 바로 리턴함
			if( !isAsync ){
				int cnt = 0;
				try {
					// Stops once the worker reports 1 (finished) or 0, or after 30 polls, about 15
					// s; on that timeout the result read next may still be null.
					while (connectionThread.isOnOff > 1 && !isAsync && cnt < 30 ) {
						Thread.sleep(THREAD_SLEEP_MS);
						cnt++;
					}
					result = connectionThread.result;
					connectionThread.isOnOff = 0;		// releases the worker thread's wait loop
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Null for async calls or when starting the thread throws.
		return result;
	}
}
