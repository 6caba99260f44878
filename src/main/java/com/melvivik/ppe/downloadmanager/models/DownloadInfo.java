package com.melvivik.ppe.downloadmanager.models;

/**
 * One file to download: its URL, the activity id, the folder under the download directory it is
 * unpacked into, and the content id of the group it belongs to.
 */
public class DownloadInfo {
    /**
     * url is the download source; path and id together name the saved file, path/id.zip, through
     * DownloadManagerV1.
     */
    private String url;
    private String id;
    private String path;
    private String contentId;
    /**
     * Passed to the download task builder as the task's position.
     */
    private int position;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
