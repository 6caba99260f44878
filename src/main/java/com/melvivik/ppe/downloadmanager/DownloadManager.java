/*
 * Keeps one process-wide pair of helpers: the single enum constant's constructor runs once, on
 * first access, creating the MainThreadExecutor and DownloadHelper that every caller then shares
 * through the two getters.
 */
package com.melvivik.ppe.downloadmanager;

import com.melvivik.ppe.downloadmanager.executer.MainThreadExecutor;
import com.melvivik.ppe.downloadmanager.helpers.DownloadHelper;

public enum DownloadManager {

    INSTANCE;

    private MainThreadExecutor mUIThread;

    private DownloadHelper mDownloadHelper;

    DownloadManager() {
        mUIThread = new MainThreadExecutor();
        mDownloadHelper = new DownloadHelper();
    }

    public MainThreadExecutor getUIThread() {
        return mUIThread;
    }

    public DownloadHelper getDownloadHelper() {
        return mDownloadHelper;
    }

}
