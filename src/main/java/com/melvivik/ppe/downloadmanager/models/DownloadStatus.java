/*
 * Carries one download's status code, name, progress, sizes and error code as plain fields, and
 * bases identity on the URL alone, so collections treat later updates of the same download as the
 * same element.
 */
package com.melvivik.ppe.downloadmanager.models;

import android.text.TextUtils;

/**
 * Latest state of one download. Two statuses are equal when their URLs are, so a group list keeps
 * one entry per download.
 */
public class DownloadStatus {
    private int downloadStatus;
    private String name;
    private int progress;
    private String url;
    private String contentId;
    private long actualFileSize;
    private long downloadedSize;
    private int errorCode;

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public long getActualFileSize() {
        return actualFileSize;
    }

    public void setActualFileSize(long actualFileSize) {
        this.actualFileSize = actualFileSize;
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

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null URLs as equal, so two statuses without a URL match.
        // Every other field is ignored, progress included: url "a" at 10 and url "a" at 90 are
        // equal.
        return o instanceof DownloadStatus && TextUtils.equals(url, ((DownloadStatus) o).url);
    }

    @Override
    public int hashCode() {
        // Hashes only the URL, with 0 for null, which keeps it consistent with equals so statuses
        // equal by URL share a hash.
        return url == null ? 0 : url.hashCode();
    }
}
