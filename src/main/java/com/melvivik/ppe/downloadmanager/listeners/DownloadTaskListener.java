package com.melvivik.ppe.downloadmanager.listeners;

/**
 * Callback that is triggered whenever status of download is changed for particular File
 */
public interface DownloadTaskListener {

    void onDownloadStarted();

    /**
     * Receives the running byte total for the file, not the size of the latest chunk.
     */
    void onDownloadProgress(long downLoadedByte);

    void onDownloadCompleted();

    /**
     * The error is one of the codes from DownloadConstants.EXCEPTION, or an HTTP 404.
     */
    void onInterrupted(int error);

    void onCancelled();
}
