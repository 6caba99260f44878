/*
 * A mutable event payload posted to the application bus, built through one of three constructors
 * depending on the kind of event. eventType and, for non-supported assets, positionList are filled
 * in by DownloadAssignment's sendEvents just before posting.
 */
package com.melvivik.ppe.utility;

import com.melvivik.ppe.downloadmanager.models.DownloadInfo;

import java.util.List;

public class DownloadEventData {
    public DownloadInfo plAsset;
    public int actualSize;
    public int downloadedSize;
    public String status;
    public String contentId;
    public boolean shldRestart;
    public String eventType;
    public boolean isFromInSufficientMemory;
    public List<String> assetNames;
    public List<Integer> positionList;
    public int position;

    /**
     * Only the status is set; DownloadAssignment uses this form for status, viewed and
     * non-supported events.
     */
    public DownloadEventData(String status) {
        this.status = status;
    }

    /**
     * Used for per-asset events, such as the OnCloud event posted for each cancelled record with
     * sizes 0 and shldRestart false.
     */
    public DownloadEventData(DownloadInfo plAsset, int actualSize, int downloadedSize, String status, boolean shldRestart, String contentId) {
        this.plAsset = plAsset;
        this.actualSize = actualSize;
        this.downloadedSize = downloadedSize;
        this.status = status;
        this.shldRestart = shldRestart;
        this.contentId = contentId;
    }

    public DownloadEventData(List<String> assetNames, boolean isFromInSufficientMemory, int position) {
        this.assetNames = assetNames;
        this.isFromInSufficientMemory = isFromInSufficientMemory;
        this.position = position;
    }

    /**
     * Subscribers see only these string values: VIEWED_CLOUD_EVENT carries "downloadEvent" and
     * DOWNLOAD_CLOUD_EVENT carries "cloudEvent".
     */
    public class EventType {
        public static final String STATUS_EVENT = "statusEvent";
        public static final String DOWNLOAD_CLOUD_EVENT = "cloudEvent";
        public static final String VIEWED_CLOUD_EVENT = "downloadEvent";
        public static final String NON_SUPPORTED_ASSET_EVENT = "nonSupportedAssetEvent";
    }
}
