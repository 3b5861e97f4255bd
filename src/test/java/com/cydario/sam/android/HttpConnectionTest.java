/*
 * Checks the HTTP helpers' error codes against SamServer, and checks that form parameters survive
 * encoding.
 */
package com.cydario.sam.android;

import static org.junit.Assert.assertEquals;

import com.cydario.sam.android.util.HttpConnection;
import com.cydario.sam.android.util.common;

import java.util.HashMap;

import org.junit.Test;

public class HttpConnectionTest extends AppTest {

	@Test
	public void failedAnswersAndUnreadableJsonGiveErrorCodes() {
		HashMap<String, String> params = new HashMap<>();
		params.put("deviceOs", "ANDROID");
		// SamServer answers 404 for a path it does not serve, which the helper reports as "-1".
		// Parsing "-1", HTML, or JSON without the key gives "-2".
		assertEquals("-1", HttpConnection.SamHttpConnection(context.getString(R.string.app_domain) + "missing", params, false));
		assertEquals("-2", common.getJsonParse("-1", "appVersion"));
		assertEquals("-2", common.getJsonParse("<html><body>route</body></html>", "appVersion"));
		assertEquals("-2", common.getJsonParse("{\"result\":\"OK\"}", "appVersion"));
	}

	@Test
	public void postParametersReachTheServerUrlEncoded() {
		// Hangul, a space, &, =, + and % would each split or change the form unless encoded. The
		// server decodes the body and keys the tokens by userId.
		String user = "김 a&b=c+d %";
		common.userAppPushTokenUpdate(context, user);
		assertEquals(user, server.tokens.get(user).get("userId"));
	}
}
