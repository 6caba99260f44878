/*
 * Turns asset requests into download tasks for the shared DownloadHelper, cancels queued tasks by
 * URL or by group, and reads or deletes stored download records through one DownloadRepository.
 * Each task reports its status map back to the callback of the AssetDownloadTask it came from.
 */
package com.melvivik.ppe.utility;

import com.melvivik.ppe.downloadmanager.DownloadManager;
import com.melvivik.ppe.downloadmanager.DownloadManagerModule;
import com.melvivik.ppe.downloadmanager.DownloadTaskBuilder;
import com.melvivik.ppe.downloadmanager.helpers.DownloadHelper;
import com.melvivik.ppe.downloadmanager.models.DownloadInfo;
import com.melvivik.ppe.downloadmanager.models.DownloadStatus;
import com.melvivik.ppe.downloadmanager.persistancedatabase.DownloadRepository;
import com.melvivik.ppe.downloadmanager.persistancedatabase.DownloadStatusEntity;
import com.melvivik.ppe.downloadmanager.tasks.DownloadTask;
import com.melvivik.ppe.downloadmanager.tasks.ResultUpdateTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Front of the download manager for asset downloads. Each asset is saved as
 * DOWNLOAD_DIR/path/id.zip and unpacked into DOWNLOAD_DIR/path.
 */
public class DownloadManagerV1 {

    /**
     * Built when the single instance is first created, so DownloadManagerModule must already hold
     * a context by the first getInstance call.
     */
    private final DownloadRepository downloadRepository =
            new DownloadRepository(DownloadManagerModule.getContext().getApplicationContext());

    public static DownloadManagerV1 getInstance() {
        return DownloadManagerV1Helper.INSTANCE;
    }

    /**
     * Holder class: the JVM creates INSTANCE once, on the first use of getInstance, without
     * explicit locking.
     */
    private static class DownloadManagerV1Helper {
        private static final DownloadManagerV1 INSTANCE = new DownloadManagerV1();
    }

    private DownloadHelper getDownloadHelper() {
        return DownloadManager.INSTANCE.getDownloadHelper();
    }

    /**
     * Gives one record per URL, in order, null where the URL has none. The callback runs on the
     * repository's worker thread.
     */
    public void getRecords(List<String> urls, DownloadedRecordCallback callback) {
        downloadRepository.getDownloadRecordTransaction(urls, entities -> {
            List<DownloadDBRecord> records = new ArrayList<>();
            // Only the URL, status and error code are copied into each record.
            for (DownloadStatusEntity entity : entities) {
                DownloadDBRecord record = null;
                if (entity != null) {
                    record = new DownloadDBRecord();
                    record.setDownloadUrl(entity.downloadUrl);
                    record.setDownloadStatus(entity.downloadStatus);
                    record.setErrorCode(entity.errorCode);
                }
                records.add(record);
            }
            callback.getRecords(records);
        });
    }

    public void addDownloadTaskList(List<AssetDownloadTask> assetDownloadTasks) {
        List<DownloadTask> tasks = new ArrayList<>();
        for (AssetDownloadTask assetDownloadTask : assetDownloadTasks) {
            DownloadInfo asset = assetDownloadTask.getAsset();
            // Each asset gets its own file named after its id: id "a7" with path "unit1" gives
            // unit1/a7.zip under the download directory.
            DownloadTaskBuilder builder = new DownloadTaskBuilder(asset.getUrl(), asset.getPath(), "/" + asset.getId() + ".zip");
            builder.setContentId(assetDownloadTask.getContentId());
            builder.setCreatedTimeStamp(assetDownloadTask.getCreateTimeStamp());
            builder.setPosition(assetDownloadTask.getPosition());
            // The listener passes each status map on together with the AssetDownloadTask it came
            // from, so one shared callback can tell the assets apart.
            builder.addDownloadResultListener(new ResultUpdateTask(statuses ->
                    assetDownloadTask.getCallback().onGetDownloadStatusResponse(assetDownloadTask, statuses)));
            tasks.add(builder.build());
        }
        // All tasks go to the helper in one call, and only after every builder has been built.
        getDownloadHelper().addDownloadTaskList(tasks);
    }

    public void cancelTask(String url, String id) {
        // Looks the task up by URL only; nothing happens when no task has that URL.
        DownloadTask task = getDownloadHelper().getDownloadTask(url);
        if (task != null) {
            task.cancelTask();
        }
    }

    /**
     * Cancels every queued download of the group contentId.
     */
    public void cancelTask(String contentId) {
        // Loops over a copy, so the loop is unaffected if cancelling changes the helper's list.
        // contentId must not be null, and tasks without a content id never match.
        for (DownloadTask task : new ArrayList<>(getDownloadHelper().getDownloadTaskList())) {
            if (contentId.equals(task.getTaskBuilder().getContentId())) {
                task.cancelTask();
            }
        }
    }

    public void deleteRecord(String url) {
        // Passes no completion callback.
        downloadRepository.deleteRecord(url, null);
    }

    public void deleteAllRecordData() {
        downloadRepository.deleteAllDownloadData();
    }

    public interface DownloadedRecordCallback {
        void getRecords(List<DownloadDBRecord> downloadedAssets);
    }

    public interface GetDownloadStatusCallback {
        void onGetDownloadStatusResponse(AssetDownloadTask downloadTask, Map<String, List<DownloadStatus>> statusList);
    }
}
