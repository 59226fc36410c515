/*
 * Stand-in for Google Play services' GoogleCloudMessaging (GCM). Push is not rebuilt: register
 * hands out a registration id, one per instance, and a message reaches the app as the GCM intent
 * that GcmBroadcastReceiver receives, whose "message_type" extra getMessageType reads.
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

    private static GoogleCloudMessaging instance;

    private final String registrationId = UUID.randomUUID().toString();

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Returns at once and ignores the sender ids; the real register blocks on a network call to
     * GCM and can throw IOException.
     */
    public String register(String... senderIds) throws IOException {
        return registrationId;
    }

    /** A plain message unless the intent's "message_type" extra says otherwise. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
