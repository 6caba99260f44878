package com.melvivik.ppe.downloadmanager.tasks;

import com.melvivik.ppe.downloadmanager.listeners.DownloadStatusListener;
import com.melvivik.ppe.downloadmanager.models.DownloadStatus;

import java.util.List;
import java.util.Map;

/**
 * Update Task responsible for passing Status to callback
 */
public class ResultUpdateTask implements Runnable {

    /**
     * Stays null until setDownloadStatus gives the map to deliver, and run does nothing while it
     * is null.
     */
    private Map<String, List<DownloadStatus>> mDownloadStatus = null; //Contain consolidated Status
    private DownloadStatusListener mListener;//FrontEnd Client for updating status

    public ResultUpdateTask(DownloadStatusListener listener){
        mListener = listener;
    }

    public Map<String, List<DownloadStatus>> getDownloadStatus() {
        return mDownloadStatus;
    }

    public void setDownloadStatus(Map<String, List<DownloadStatus>> downloadStatus) {
        mDownloadStatus = downloadStatus;
    }

    public DownloadStatusListener getListener(){
        return mListener;
    }

    @Override
    public void run() {
        // Only reports to the listener when both a status map and a listener are present.
        if(mDownloadStatus != null && mListener != null){
            mListener.onDownloadStatusChange(mDownloadStatus);
        }
    }
}
