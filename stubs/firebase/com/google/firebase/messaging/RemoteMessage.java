/*
 * Stand-in for Firebase Cloud Messaging's message (Google's cloud services can't be had here):
 * a bundle of strings whose "from" entry names the sender and whose other entries are the data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (!key.equals("from")) data.put(key, bundle.getString(key));
        }
        return data;
    }
}
