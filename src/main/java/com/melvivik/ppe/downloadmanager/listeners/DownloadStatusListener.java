package com.melvivik.ppe.downloadmanager.listeners;

import com.melvivik.ppe.downloadmanager.models.DownloadStatus;

import java.util.List;
import java.util.Map;

/**
 * Callback that is triggered whenever status of download is changed.
 */
public interface DownloadStatusListener {

    /**
     * The map passed here is read by the listener as given; it holds one list of statuses per key.
     */
    void onDownloadStatusChange(Map<String, List<DownloadStatus>> downloadStatuses);
}
