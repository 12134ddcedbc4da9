// Stand-in for Google Play services' GoogleCloudMessaging: hands out this device's registration id.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final SharedPreferences store;

    private GoogleCloudMessaging(Context context) {
        store = context.getApplicationContext().getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** The registration id of this device, the same on each call; fails without a sender id. */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String id = store.getString("registration_id", null);
        if (id == null) {
            id = "APA91b" + UUID.randomUUID().toString().replace("-", "");
            store.edit().putString("registration_id", id).commit();
        }
        return id;
    }
}
