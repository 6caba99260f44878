package com.melvivik.ppe.downloadmanager;

import okhttp3.OkHttpClient;

/**
 * Builds the OkHttp client of a download.
 */
public class ClientBuilderHelper {

    public OkHttpClient.Builder createClientBuilder() {
        // A fresh builder on each call; callers add their settings before build().
        return new OkHttpClient.Builder();
    }
}
