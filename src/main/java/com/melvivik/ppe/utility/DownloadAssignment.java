/*
 * Coordinates assignment asset downloads as one shared instance: it decides whether a set of
 * assets is finished by asking DownloadManagerV1 for stored records and falling back to
 * directories on disk, queues tasks only for assets without a completed record, and cancels tasks
 * and deletes their records. Several methods block the calling thread on a CountDownLatch until
 * the getRecords callback counts it down. Results and progress reach the UI as objects posted to
 * the application bus on the main thread. The completion flags, the asset list and the timer
 * fields are fields of the singleton, so every caller shares them.
 */
package com.melvivik.ppe.utility;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melvivik.ppe.PPEApplication;
import com.melvivik.ppe.database.ProductRepository;
import com.melvivik.ppe.downloadmanager.DownloadConstants;
import com.melvivik.ppe.downloadmanager.models.DownloadAssets;
import com.melvivik.ppe.downloadmanager.models.DownloadInfo;
import com.melvivik.ppe.downloadmanager.models.DownloadStatus;
import com.melvivik.ppe.downloadmanager.tasks.UnzipUtility;
import com.melvivik.ppe.servercommunication.serieslist.model.Children;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class DownloadAssignment {

    /**
     * Rebuilt on every addAssignmentDownload call and filled by getUrlFromPLAsset;
     * addToDownloadTask then reads it, so the two must run in that order.
     */
    private List<DownloadInfo> downloadSupportedAsset;
    /**
     * The timer fields work together: waitingTime holds the time of the latest status update,
     * timerTaskObj is replaced on each update with one that posts the newest map, and
     * executeOnlyOnce is true while a timer is running so that a second timer is not started.
     */
    private CountDownTimer yourCountDownTimer;
    private Runnable timerTaskObj;
    private long waitingTime;
    private boolean executeOnlyOnce;
    /**
     * Set in the cancelTask callback when at least one stored record was handled, and decides
     * whether the final OnCloud status event is sent.
     */
    private boolean isInprogressTask;
    /**
     * Every bus event is posted through this main-looper handler, so subscribers receive it on the
     * main thread whatever thread produced it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * allAssetsDownloadedWithException is reset at the start of each completion check, so it
     * reflects that check's records only.
     */
    boolean allAssetsDownloaded = false;
    boolean allAssetsDownloadedWithException = false;

    /**
     * Callers use getInstance; the holder class below creates the single instance the first time
     * getInstance is called, and the JVM's class initialization makes that creation thread-safe.
     */
    DownloadAssignment() {
    }

    public static DownloadAssignment getInstance() {
        return DownloadAssignmentV2Helper.INSTANCE;
    }

    private static class DownloadAssignmentV2Helper {
        private static final DownloadAssignment INSTANCE = new DownloadAssignment();
    }

    /**
     * Returns false and posts nothing when the asset or its list is null. Otherwise it scans the
     * records: a null, canceled or interrupted record sets false and stops the scan, and a
     * completed record sets true. For example, records [completed, canceled] give true and then
     * false, so the decision moves to the directory check. If the scan does not end with true,
     * every asset id must exist as a directory under DOWNLOAD_DIR/downloadedDirectory for the
     * result to be true.
     */
    public boolean checkForDownloadCompletion(DownloadAssets downloadAsset, String downloadedDirectory) {
        allAssetsDownloaded = false;
        allAssetsDownloadedWithException = false;
        List<Integer> exceptionPositionList = new ArrayList<>();
        if (downloadAsset != null && downloadAsset.getDownloadInfoList() != null) {
            final List<DownloadInfo> assets = downloadAsset.getDownloadInfoList();
            final List<String> urls = new ArrayList<>();
            final List<String> ids = new ArrayList<>();
            // One count, released at the end of the callback; the await below keeps this method
            // from reading the flags before the callback has set them.
            CountDownLatch lock = new CountDownLatch(1);
            for (int i = 0; i < assets.size(); i++) {
                urls.add(assets.get(i).getUrl());
                ids.add(assets.get(i).getId());
            }
            DownloadManagerV1.getInstance().getRecords(urls, new DownloadManagerV1.DownloadedRecordCallback() {
                @Override
                public void getRecords(List<DownloadDBRecord> downloadedAssets) {
                    if (downloadedAssets != null) {
                        for (DownloadDBRecord downloadedRecord : downloadedAssets) {
                            if (downloadedRecord == null || (downloadedRecord.getDownloadStatus() == DownloadConstants.DOWNLOAD_CANCELED) || (downloadedRecord.getDownloadStatus() == DownloadConstants.DOWNLOAD_INTERRUPTED)) {
                                allAssetsDownloaded = false;
                                break;
                            } else if (downloadedRecord.getDownloadStatus() == DownloadConstants.DOWNLOAD_COMPLETED) {
                                // A completed record that carries ERROR_404 still counts as
                                // downloaded, but its asset's index is collected for the
                                // non-supported event.
                                if (downloadedRecord.getErrorCode() == DownloadConstants.ERROR_404) {
                                    allAssetsDownloadedWithException = true;
                                    exceptionPosition(exceptionPositionList, assets, downloadedRecord.getDownloadUrl());
                                }
                                allAssetsDownloaded = true;
                            }
                        }
                    }

                    // Fallback for assets that lack usable records: the first missing directory
                    // sets the result to false and ends the check.
                    if (!allAssetsDownloaded) {
                        for (String id : ids) {
                            if (new File(DownloadConstants.DOWNLOAD_DIR + "/" + downloadedDirectory + "/" + id).exists()) {
                                allAssetsDownloaded = true;
                            } else {
                                allAssetsDownloaded = false;
                                break;
                            }
                        }
                    }
                    lock.countDown();
                }
            });
            try {
                // On interruption the trace is printed and the method goes on with whatever the
                // flags hold at that moment.
                lock.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Picks the event: downloaded with 404 records sends NON_SUPPORTED_ASSET_EVENT with
            // their positions, downloaded without them sends VIEWED_CLOUD_EVENT, and not
            // downloaded sends nothing, even when a 404 was seen.
            if (allAssetsDownloadedWithException && allAssetsDownloaded) {
                sendEvents(new DownloadEventData(getDownloadStatusAsString(DownloadItemInfo.DownloadStatus.DownloadStatusCompleted)), DownloadEventData.EventType.NON_SUPPORTED_ASSET_EVENT, exceptionPositionList);
            } else if (allAssetsDownloaded) {
                sendEvents(new DownloadEventData(getDownloadStatusAsString(DownloadItemInfo.DownloadStatus.DownloadStatusCompleted)), DownloadEventData.EventType.VIEWED_CLOUD_EVENT);
            }
        }
        return allAssetsDownloaded;
    }

    /**
     * Adds every index whose URL equals downloadUrl, so an asset URL listed twice adds two
     * indices; it changes the given list in place and returns it.
     */
    private List<Integer> exceptionPosition(List<Integer> exceptionList, List<DownloadInfo> assets, String downloadUrl) {
        for (int i = 0; i < assets.size(); i++) {
            if (assets.get(i).getUrl().equals(downloadUrl)) {
                exceptionList.add(i);
            }
        }
        return exceptionList;
    }

    /**
     * Walks a two-level tree and checks only the second-level children, pairing each
     * learning-object URL with its id by index. Only children whose directory is missing are
     * looked up in the records. For example, with three children of which two directories exist,
     * the result comes from the one remaining record. A null, in-progress, canceled or interrupted
     * record makes the result false; if none is completed, it stays false.
     */
    public boolean checkForUnitDownloadCompletion(List<Children> children, String downloadedDirectory) {
        final List<String> urls = new ArrayList<>();
        final List<String> downloadeUrls = new ArrayList<>();
        final List<String> ids = new ArrayList<>();
        CountDownLatch lock = new CountDownLatch(1);
        allAssetsDownloaded = false;

        // children and each first-level child's getChildren() are dereferenced directly, so both
        // must be non-null.
        final int levelOneCount = children.size() - 1;
        for (int i = 0; i <= levelOneCount; i++) {
            final int levelTwoCount = children.get(i).getChildren().size() - 1;
            List<Children> childrens = children.get(i).getChildren();
            for (int j = 0; j <= levelTwoCount; j++) {
                urls.add(childrens.get(j).getValue().getLearningObject());
                ids.add(childrens.get(j).getId());
            }
        }
        for (int i = 0; i < ids.size(); i++) {
            if (!new File(DownloadConstants.DOWNLOAD_DIR + "/" + downloadedDirectory + "/" + ids.get(i)).exists()) {
                downloadeUrls.add(urls.get(i));
            }
        }
        if (downloadeUrls.size() > 0) {
        DownloadManagerV1.getInstance().getRecords(downloadeUrls, downloadedAssets -> {
            if (downloadedAssets != null) {
                for (DownloadDBRecord downloadedRecord : downloadedAssets) {
                    if (downloadedRecord == null || (downloadedRecord.getDownloadStatus() == DownloadConstants.DOWNLOAD_INPROGRESS) || (downloadedRecord.getDownloadStatus() == DownloadConstants.DOWNLOAD_CANCELED) || (downloadedRecord.getDownloadStatus() == DownloadConstants.DOWNLOAD_INTERRUPTED)) {
                        allAssetsDownloaded = false;
                        break;
                    } else if (downloadedRecord.getDownloadStatus() == DownloadConstants.DOWNLOAD_COMPLETED) {
                        allAssetsDownloaded = true;
                    }
                }
            }

            lock.countDown();
        });
    } else {
        // Every directory already exists, so the result is true and the latch is released here so
        // that the await below returns at once.
        allAssetsDownloaded = true;
        lock.countDown();
    }

        try {
        lock.await();
    } catch(
    InterruptedException e)

    {
        e.printStackTrace();
    }

        return allAssetsDownloaded;
}

    /**
     * Returns without any event for a null asset. Otherwise it posts the InProgress status first
     * and then blocks in addAssetsToDownloadTask while records are read and tasks are queued.
     */
    public void addAssignmentDownload(DownloadAssets downloadAsset, int position, String id) {
        if (downloadAsset == null) return;

        List<DownloadInfo> tempPlAssets = downloadAsset.getDownloadInfoList();
        List<AssetDownloadTask> downloadTasks = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        // Must be reset before getUrlFromPLAsset runs, because that method appends to this list.
        downloadSupportedAsset = new ArrayList<>();
        getUrlFromPLAsset(tempPlAssets, urls);
        sendEvents(new DownloadEventData(getDownloadStatusAsString(DownloadItemInfo.DownloadStatus.DownloadStatusInProgress)), DownloadEventData.EventType.STATUS_EVENT);
        addAssetsToDownloadTask(urls, downloadTasks, position, id);
    }

    /**
     * Collects completed records keyed by download URL, waits for them, then builds tasks only for
     * the other assets and hands the list, which may be empty, to the download manager.
     */
    private void addAssetsToDownloadTask(List<String> urls, List<AssetDownloadTask> downloadTasks, int position, String id) {
        CountDownLatch lock = new CountDownLatch(1);
        final HashMap<String, DownloadDBRecord> downloadedRecordViewMap = new HashMap<>();
        DownloadManagerV1.getInstance().getRecords(urls, new DownloadManagerV1.DownloadedRecordCallback() {
            @Override
            public void getRecords(List<DownloadDBRecord> downloadedAssets) {
                if (downloadedAssets != null) {
                    for (DownloadDBRecord dbRecord : downloadedAssets) {
                        if (dbRecord != null && dbRecord.getDownloadStatus() == DownloadConstants.DOWNLOAD_COMPLETED) {
                            downloadedRecordViewMap.put(dbRecord.getDownloadUrl(), dbRecord);
                        }
                    }
                }
                lock.countDown();
            }

        });

        try {
            lock.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        addToDownloadTask(downloadedRecordViewMap, downloadTasks, position, id);
        DownloadManagerV1.getInstance().addDownloadTaskList(downloadTasks);
    }

    /**
     * Fills urls and downloadSupportedAsset in the same order, so index i refers to the same asset
     * in both.
     */
    private void getUrlFromPLAsset(List<DownloadInfo> tempPlAssets, List<String> urls) {
        for (int i = 0; i < tempPlAssets.size(); i++) {
            urls.add(tempPlAssets.get(i).getUrl());
            downloadSupportedAsset.add(tempPlAssets.get(i));
        }
    }

    private void addToDownloadTask(final HashMap<String, DownloadDBRecord> downloadedRecordViewMap, List<AssetDownloadTask> downloadTasks, int position, String id) {

        // All tasks from one call share this timestamp and the same position and content id.
        long createNow = System.currentTimeMillis();
        for (int i = 0; i < downloadSupportedAsset.size(); i++) {
            // Assets with a completed record are skipped; with assets A and B where A is
            // completed, only B is queued.
            if (!downloadedRecordViewMap.containsKey(downloadSupportedAsset.get(i).getUrl())) {
                AssetDownloadTask task = new AssetDownloadTask(downloadSupportedAsset.get(i), new DownloadManagerV1.GetDownloadStatusCallback() {
                    @Override
                    public void onGetDownloadStatusResponse(AssetDownloadTask downloadTask, Map<String, List<DownloadStatus>> statusList) {
                        // Copies the map into a new HashMap before handing it on, so the timer
                        // posts this map object rather than the caller's; the lists inside are
                        // shared.
                        HashMap<String, List<DownloadStatus>> status = new HashMap<>();
                        status.putAll(statusList);
                        setDownloadStatus(status);
                    }
                });
                task.setCreateTimeStamp(createNow);
                task.setPosition(position);
                task.setContentId(id);
                downloadTasks.add(task);
            }
        }
    }

    // Re-posts the latest status every second; stops once no update has arrived for 5 seconds.
    private void setDownloadStatus(final HashMap<String, List<DownloadStatus>> status) {
        // Each update moves the 5-second deadline forward and replaces the runnable; the running
        // timer reads timerTaskObj on every tick, so it picks up the new map without restarting.
        waitingTime = System.currentTimeMillis();
        // TimerTask is used only as a Runnable here; it is run directly by the countdown ticks and
        // never scheduled on a java.util.Timer.
        timerTaskObj = new TimerTask() {
            @Override
            public void run() {
                sendEvents(status);
                // With the last update at 10,000 ms, a tick at 15,500 ms cancels the timer and
                // clears executeOnlyOnce, so the next update starts a new timer.
                if (System.currentTimeMillis() > waitingTime + 5000) {
                    if (yourCountDownTimer != null) {
                        yourCountDownTimer.cancel();
                        executeOnlyOnce = false;
                    }
                }
            }
        };
        if (!executeOnlyOnce) {
            executeOnlyOnce = true;
            // Ticks every 1,000 ms for up to 5,000,000 ms; onFinish does nothing.
            yourCountDownTimer = new CountDownTimer(5000000, 1000) {
                public void onTick(long millisUntilFinished) {
                    timerTaskObj.run();
                }
                public void onFinish() {
                }
            }.start();

        }

    }

    /**
     * Returns for a null asset. Otherwise it cancels each asset's task by URL, then deletes every
     * stored record it finds, posting a DOWNLOAD_CLOUD_EVENT for that asset and one OnCloud
     * STATUS_EVENT if any record was handled. The id-level cancelTask is issued right after
     * getRecords returns and does not wait for the callback.
     */
    public void cancelTask(final DownloadAssets downloadAsset, String id) {
        if (downloadAsset == null) return;

        List<DownloadInfo> downloadAssets = downloadAsset.getDownloadInfoList();
        final List<String> urls = new ArrayList<>();
        // Reset before the lookup so that the flag reflects only this call's records.
        isInprogressTask = false;
        for (int i = 0; i < downloadAssets.size(); i++) {
            urls.add(downloadAssets.get(i).getUrl());
            DownloadManagerV1.getInstance().cancelTask(downloadAssets.get(i).getUrl(), "");

        }
        // An empty asset list skips both the record lookup and the id-level cancel.
        if(urls.size() > 0) {
            DownloadManagerV1.getInstance().getRecords(urls, new DownloadManagerV1.DownloadedRecordCallback() {
                @Override
                public void getRecords(List<DownloadDBRecord> downloadedAssets) {
                    if (downloadedAssets != null && downloadedAssets.size() > 0) {
                        for (DownloadDBRecord dbRecord : downloadedAssets) {
                            if (dbRecord != null && dbRecord.getDownloadUrl() != null) {
                                isInprogressTask = true;
                                // Assumes the record's URL matches an asset in the list:
                                // getPlAsset returns -1 otherwise, and get(-1) throws
                                // IndexOutOfBoundsException.
                                int len = getPlAsset(dbRecord.getDownloadUrl(), downloadAsset.getDownloadInfoList());
                                sendEvents(new DownloadEventData(downloadAsset.getDownloadInfoList().get(len), 0, 0, getDownloadStatusAsString(DownloadItemInfo.DownloadStatus.DownloadStatusOnCloud), false, downloadAsset.getDownloadInfoList().get(len).getContentId()), DownloadEventData.EventType.DOWNLOAD_CLOUD_EVENT);
                                DownloadManagerV1.getInstance().deleteRecord(dbRecord.getDownloadUrl());
                            }
                        }
                    }
                    if (isInprogressTask) {
                        sendEvents(new DownloadEventData(getDownloadStatusAsString(DownloadItemInfo.DownloadStatus.DownloadStatusOnCloud)), DownloadEventData.EventType.STATUS_EVENT);
                    }
                }

            });
            DownloadManagerV1.getInstance().cancelTask(id);
        }
    }

    /**
     * Returns the enum constant's name as text, or "DownloadStatusOnCloud" for null; the default
     * null applies only to a constant missing from the switch, and all nine current constants are
     * listed.
     */
    public String getDownloadStatusAsString(DownloadItemInfo.DownloadStatus downloadStatus) {
        String status = "DownloadStatusOnCloud";
        if (downloadStatus == null)
            return status;
        switch (downloadStatus) {
            case DownloadStatusOnCloud:
                status = "DownloadStatusOnCloud";
                break;

            case DownloadStatusInProgress:
                status = "DownloadStatusInProgress";
                break;

            case DownloadStatusPaused:
                status = "DownloadStatusPaused";
                break;

            case DownloadStatusFailed:
                status = "DownloadStatusFailed";
                break;

            case DownloadStatusCompleted:
                status = "DownloadStatusCompleted";
                break;

            case DownloadStatusCancelled:
                status = "DownloadStatusCancelled";
                break;
            case DownloadStatusNotSupported:
                status = "DownloadStatusNotSupported";
                break;
            case DownloadStatusInterrupted:
                status = "DownloadStatusInterrupted";
                break;
            case DownloadStatusInterruptedOffline:
                status = "DownloadStatusInterruptedOffline";
                break;

            default:
                status = null;
                break;
        }

        return status;
    }

    /**
     * Posts the raw status map to the application bus on the main thread.
     */
    private void sendEvents(final Map<String, List<DownloadStatus>> status) {
        mHandler.post(new Runnable() {
            public void run() {
                PPEApplication.Companion.getBus().post(status);
            }
        });
    }

    /**
     * Writes the event type into the caller's object before posting it, so the object must not be
     * reused for another event type.
     */
    private void sendEvents(final DownloadEventData eventData, String eventType) {
        eventData.eventType = eventType;
        mHandler.post(new Runnable() {
            public void run() {
                PPEApplication.Companion.getBus().post(eventData);
            }
        });
    }

    /**
     * Also attaches the list of asset positions that NON_SUPPORTED_ASSET_EVENT carries.
     */
    private void sendEvents(final DownloadEventData eventData, String eventType, List<Integer> positionList) {
        eventData.eventType = eventType;
        eventData.positionList = positionList;
        mHandler.post(new Runnable() {
            public void run() {
                PPEApplication.Companion.getBus().post(eventData);
            }
        });
    }

    /**
     * Returns the index of the first asset whose URL equals url, or -1 when url is null or empty,
     * the list is null, or nothing matches.
     */
    private int getPlAsset(String url, List<DownloadInfo> downloadedAssets) {
        if (!TextUtils.isEmpty(url) && downloadedAssets != null) {
            for (int len = 0; len < downloadedAssets.size(); len++) {
                if (TextUtils.equals(downloadedAssets.get(len).getUrl(), url)) {
                    return len;
                }
            }
        }
        return -1;
    }

    /**
     * A null or empty path is ignored.
     */
    public void deleteDirectory(String downloadPath) {

        if (downloadPath != null && !downloadPath.equals("")) {
            // Waits for an extraction in progress, which would otherwise write files back
            synchronized (UnzipUtility.class) {
                FileUtil.removeDirectory(new File(downloadPath));
            }
        }
    }

    /**
     * Runs on a new thread: it removes each subdirectory under downloadPath but keeps files lying
     * directly in it, then clears all download records and score data even when the path is null
     * or empty. The callback runs on the main thread 3,000 ms after that.
     */
    public void deleteAllDirectoryFiles(Context context, String downloadPath, FileUtil.DeleteDownloadCallback deleteDownloadCallback) {
        new Thread(() -> {
            if (downloadPath != null && !downloadPath.equals("")) {
                File file = new File(downloadPath);
                // listFiles returns null when the path is not a directory or cannot be read, in
                // which case no folder is removed.
                File[] folders = file.listFiles();
                if (folders != null) {
                    for (File folder : folders) {
                        if (folder.isDirectory()) {
                            // The lock is taken for one folder at a time, so an extraction can run
                            // between two folder deletions.
                            synchronized (UnzipUtility.class) {
                                FileUtil.removeDirectory(folder);
                            }
                        }
                    }
                }
            }
            DownloadManagerV1.getInstance().deleteAllRecordData();
            ProductRepository mRepository = new ProductRepository(context);
            mRepository.deleteScoresData();
            if (deleteDownloadCallback != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deleteDownloadCallback.onDeleteDownload();
                    }
                }, 3000);
            }
        }).start();
    }
}
