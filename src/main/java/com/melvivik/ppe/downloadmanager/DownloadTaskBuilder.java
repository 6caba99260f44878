/*
 * Gathers one download's URL, target folder and file, sizes, status, headers, grouping data and
 * result listeners through chained setters, then build() passes the builder itself to the
 * DownloadTask constructor. Utils.convertTaskToEntity reads the same getters to make a
 * DownloadStatusEntity, copying everything except headers, position and listeners.
 */
package com.melvivik.ppe.downloadmanager;

import com.melvivik.ppe.downloadmanager.tasks.DownloadTask;
import com.melvivik.ppe.downloadmanager.tasks.ResultUpdateTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadTaskBuilder {

    private String url;

    private int downloadStatus;

    private long downloadedSize;

    private long actualFileSize;

    private Map headers;

    private String folderName;

    private String localFile;

    private long groupId;

    private String contentId;

    private long createdTimeStamp;

    private String eTag;

    private int position;

    /**
     * Starts empty and is never reassigned here, so getTaskUIListener and removeTaskListener
     * always see a non-null list.
     */
    private List<ResultUpdateTask> resultUpdateTask = new ArrayList<>();

    /**
     * Unlike the other two constructors, this one leaves downloadStatus at 0 rather than
     * NOT_YET_STARTED (101), and leaves folderName and localFile null until the setters fill them.
     */
    public DownloadTaskBuilder(String url) {
        this.url = url;
    }

    public DownloadTaskBuilder(String url, String filePath) {
        this.url = url;
        this.localFile = filePath;
        this.downloadStatus = DownloadConstants.NOT_YET_STARTED;
    }

    public DownloadTaskBuilder(String url, String folderName, String filePath) {
        this.url = url;
        this.folderName = folderName;
        this.localFile = filePath;
        this.downloadStatus = DownloadConstants.NOT_YET_STARTED;
    }

    public DownloadTaskBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Listeners are appended without a duplicate check, so one added twice is held twice.
     */
    public DownloadTaskBuilder addDownloadResultListener(ResultUpdateTask resultUpdateTask) {
        this.resultUpdateTask.add(resultUpdateTask);
        return this;
    }

    public DownloadTaskBuilder setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
        return this;
    }

    public DownloadTaskBuilder setDownloadedSize(long downloadedLength) {
        this.downloadedSize = downloadedLength;
        return this;
    }

    public DownloadTaskBuilder setActualFileSize(long actualFileSize) {
        this.actualFileSize = actualFileSize;
        return this;
    }

    public DownloadTaskBuilder setHeaders(Map headers) {
        this.headers = headers;
        return this;
    }

    public DownloadTaskBuilder setFolderName(String folderName) {
        this.folderName = folderName;
        return this;
    }

    public DownloadTaskBuilder setGroupId(long groupId) {
        this.groupId = groupId;
        return this;
    }

    /**
     * Reads and writes localFile, the same field the constructors' filePath argument fills; Utils
     * stores it as the entity's localFilePath.
     */
    public DownloadTaskBuilder setFileName(String filePath) {
        this.localFile = filePath;
        return this;
    }

    public DownloadTaskBuilder setCreatedTimeStamp(long timeStamp) {
        this.createdTimeStamp = timeStamp;
        return this;
    }

    public DownloadTaskBuilder setETag(String eTag) {
        this.eTag = eTag;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getActualFileSize() {
        return actualFileSize;
    }

    public Map getHeaders() {
        return headers;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getETag() {
        return eTag;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getContentId() {
        return contentId;
    }

    /**
     * Unlike the other setters, setContentId and setPosition return void and cannot be chained.
     */
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getCreatedTimeStamp() {
        return createdTimeStamp;
    }

    /**
     * Returns the builder's own list, not a copy, so changes made through it change the listeners
     * held here.
     */
    public List<ResultUpdateTask> getTaskUIListener() {
        return this.resultUpdateTask;
    }

    public String getFileName() {
        return localFile;
    }

    /**
     * List.remove drops only the first element equal to the argument; a listener not in the list
     * leaves it unchanged.
     */
    public void removeTaskListener(ResultUpdateTask resultUpdateTask) {
        if (this.resultUpdateTask != null && this.resultUpdateTask.size() > 0) {
            this.resultUpdateTask.remove(resultUpdateTask);
        }
    }

    public DownloadTask build() {
        return new DownloadTask(this);
    }
}
