/*
 * Holds one stored download record: its URL, status and error codes, group, folder, sizes,
 * timestamps, local path, content id, eTag and extra details kept as JSON text. DownloadAssignment
 * matches records to assets by download URL and reads only the status, error code and URL.
 */
package com.melvivik.ppe.utility;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadDBRecord {
    private int _ID;
    private String userId;
    /**
     * This URL is the key that DownloadAssignment uses to match records to assets and to delete
     * them.
     */
    private String downloadUrl;
    /**
     * Compared against the DownloadConstants status codes such as DOWNLOAD_COMPLETED,
     * DOWNLOAD_CANCELED and DOWNLOAD_INTERRUPTED.
     */
    private int downloadStatus;
    private long groupId;
    private String folderName;
    private long createdTimestamp;
    private long totalSize;
    /**
     * Kept as plain JSON text; the accessors below turn it into a JSONObject and back.
     */
    public String additionalInformation;
    private long downloadedSize;
    /**
     * Compared against DownloadConstants.ERROR_404 to mark a completed asset as not supported.
     */
    private int errorCode;
    private String localFilePath;
    private long lastViewedTime;
    private String contentID;
    public String eTag;

    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    public int get_ID() {
        return _ID;
    }

    public void set_ID(int _ID) {
        this._ID = _ID;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * Parses the text on every call and returns a new object each time; malformed text prints the
     * JSONException and yields null.
     */
    public JSONObject getAdditionalInformation() {
        JSONObject additionalInformationObj = null;
        try {
            additionalInformationObj = new JSONObject(additionalInformation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return additionalInformationObj;
    }

    public void setAdditionalInformation(JSONObject additionalInformation) {
        // Needs a non-null object, since toString is called on it; the JSON is stored as a compact
        // string.
        this.additionalInformation = additionalInformation.toString();
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public long getLastViewedTime() {
        return lastViewedTime;
    }

    public void setLastViewedTime(long lastViewedTime) {
        this.lastViewedTime = lastViewedTime;
    }

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }
}
