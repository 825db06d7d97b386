/*
 * Stand-in for Google Play services' GoogleCloudMessaging. No messaging server is reached: the
 * registration ID is computed from the app's package and the sender IDs, and a sender ID that is
 * not a number is refused as the server would refuse it.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	/**
	 * A new instance each call; Play services returns one shared instance.
	 */
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		StringBuilder key = new StringBuilder(context.getPackageName());
		for (String senderId : senderIds) {
			if (senderId == null || !senderId.matches("\\d+")) {
				throw new IOException("INVALID_SENDER");
			}
			key.append(':').append(senderId);
		}
		return UUID.nameUUIDFromBytes(key.toString().getBytes(StandardCharsets.UTF_8)).toString();
	}
}
