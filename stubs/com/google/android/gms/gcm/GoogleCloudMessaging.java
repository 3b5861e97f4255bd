// Stand-in for Google Cloud Messaging (Google Play services), which the package registries here
// do not serve: only the members the app calls. A registration id is made once per sender id and
// given again on later calls, as a registration stays valid until it changes.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleCloudMessaging {

	private static final Map<String, String> registrations = new ConcurrentHashMap<>();

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String senderId) throws IOException {
		if (senderId == null || senderId.isEmpty())
			throw new IOException("INVALID_SENDER");
		return registrations.computeIfAbsent(context.getPackageName() + "/" + senderId,
				key -> senderId + ":" + UUID.randomUUID());
	}
}
