/*
 * Bundles one asset to download with the callback that receives its status updates, plus the
 * content id, creation time and list position that the queuing code attaches after construction.
 */
package com.melvivik.ppe.utility;

import com.melvivik.ppe.downloadmanager.models.DownloadInfo;

public class AssetDownloadTask {
    private DownloadInfo asset;
    private DownloadManagerV1.GetDownloadStatusCallback callback;
    private long createTimeStamp;
    private String contentId;
    private int position;

    /**
     * Only the asset and callback are set here; contentId, createTimeStamp and position stay null,
     * 0 and 0 until their setters run, which DownloadAssignment.addToDownloadTask does for every
     * task before queuing it.
     */
    public AssetDownloadTask(DownloadInfo asset, DownloadManagerV1.GetDownloadStatusCallback callback) {
        this.asset = asset;
        this.callback = callback;
    }
    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setCreateTimeStamp(long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public DownloadInfo getAsset() {
        return asset;
    }

    public DownloadManagerV1.GetDownloadStatusCallback getCallback() {
        return callback;
    }

    public long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
