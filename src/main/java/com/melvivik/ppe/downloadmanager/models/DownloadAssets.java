/*
 * Holds one group's content id with its DownloadInfo list; both fields stay null until set, and
 * the setter stores the caller's list itself, so later changes to that list show here.
 */
package com.melvivik.ppe.downloadmanager.models;

import java.util.List;

/**
 * The files of one unit or lesson, downloaded as a group.
 */
public class DownloadAssets {
    private String contentId;
    private List<DownloadInfo> downloadInfoList;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public List<DownloadInfo> getDownloadInfoList() {
        return downloadInfoList;
    }

    public void setDownloadInfoList(List<DownloadInfo> downloadInfoList) {
        this.downloadInfoList = downloadInfoList;
    }
}
