/*
 * Supplies the Android application Context that DownloadManagerModule stores for the download
 * code.
 */
package com.melvivik.ppe.downloadmanager;

import android.content.Context;

public abstract class DownloadManagerContext {

    public abstract Context getApplicationContext();

}
