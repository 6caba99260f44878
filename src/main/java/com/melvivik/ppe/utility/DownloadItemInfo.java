/*
 * Lists the download states; DownloadAssignment.getDownloadStatusAsString turns each one into its
 * name for event payloads.
 */
package com.melvivik.ppe.utility;

public class DownloadItemInfo {

    public enum DownloadStatus {
        DownloadStatusOnCloud,
        DownloadStatusInProgress,
        DownloadStatusPaused,
        DownloadStatusFailed,
        DownloadStatusCompleted,
        DownloadStatusCancelled,
        DownloadStatusNotSupported,
        DownloadStatusInterrupted,
        DownloadStatusInterruptedOffline,
    }
}
