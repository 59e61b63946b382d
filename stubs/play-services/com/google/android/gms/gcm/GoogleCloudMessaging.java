/*
 * Stand-in for Google Cloud Messaging (Google's push service is not rebuilt). register hands out
 * a new registration id; a push reaches the app as the device would deliver it, as a broadcast of
 * com.google.android.c2dm.intent.RECEIVE with a "message" extra.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0)
			throw new IOException("MISSING_SENDER");
		return senderIds[0] + ":" + UUID.randomUUID();
	}

	/** Ids are not kept here, so there is nothing to drop. */
	public void unregister() throws IOException {
	}

	/** The intent's message_type, a plain message when it has none. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
