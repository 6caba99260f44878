/*
 * Keeps the in-memory list of download tasks, saves their state through DownloadRepository and
 * turns each task's callbacks into a per-content-id status map that is posted to UI listeners on
 * the main looper. A task enters through addDownloadTask or addDownloadTaskList: its row is
 * written, setListener gives it a listener, it is added to the list and then handed to
 * DownloadThreadPoolHelper. Each callback of that listener updates the task builder's status, the
 * repository row and rawSegregateUpdater, then posts a copy of the whole map to every
 * ResultUpdateTask of the task. A cancellation that leaves the list empty posts onCancelComplete.
 * migrateInProgressToInterrupt rewrites rows still marked in progress as interrupted.
 */
package com.melvivik.ppe.downloadmanager.helpers;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melvivik.ppe.downloadmanager.DownloadConstants;
import com.melvivik.ppe.downloadmanager.DownloadManagerModule;
import com.melvivik.ppe.downloadmanager.Utils;
import com.melvivik.ppe.downloadmanager.listeners.DownloadTaskListener;
import com.melvivik.ppe.downloadmanager.models.DownloadStatus;
import com.melvivik.ppe.downloadmanager.persistancedatabase.DownloadRepository;
import com.melvivik.ppe.downloadmanager.persistancedatabase.DownloadStatusEntity;
import com.melvivik.ppe.downloadmanager.tasks.DownloadTask;
import com.melvivik.ppe.downloadmanager.tasks.ResultUpdateTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadHelper {

    // Changed by the pool threads and read by the callers' threads; blocks that iterate or test
    // and then change it lock the list itself, as its single calls do.
    private List<DownloadTask> mDownloadStackList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Picks or creates the executor for each new task; tasks reach it only after their listener is
     * set.
     */
    private DownloadThreadPoolHelper mPoolHelper = null;
    /**
     * Called on the main looper by updateCancelComplete and then cleared.
     */
    private DownloadCancelCallback mCancelCallback;
    /**
     * Every listener and cancel callback is posted through this handler, so UI code runs on the
     * main thread whatever pool thread fired the event.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps a content id to the latest status of each download in that group; every listener
     * callback gets a copy of this whole map, not just the entry that changed. Written by the pool
     * threads, so reads and changes that span more than one call lock the map.
     */
    public Map<String, List<DownloadStatus>> rawSegregateUpdater = Collections.synchronizedMap(new HashMap<>());

    private DownloadRepository downloadRepository;

    public DownloadHelper() {
        mPoolHelper = new DownloadThreadPoolHelper();
        // Needs DownloadManagerModule.getContext() to return a context before the helper is built;
        // a null context throws here.
        downloadRepository = new DownloadRepository(DownloadManagerModule.getContext().getApplicationContext());
    }


    /*
    * Fetches the in-progress entries from the database; anything still in progress
    * was killed while downloading, so it is marked as interrupted with the APP_KILL error code.
    * */
    public void migrateInProgressToInterrupt() {

        downloadRepository.getInProgressDowloadData(downloadStatusEntities -> {

            // Null or empty results write nothing.
            if (downloadStatusEntities == null || downloadStatusEntities.size() == 0) {
                return;
            }
            for (DownloadStatusEntity downloadStatusEntity : downloadStatusEntities) {
                downloadStatusEntity.downloadStatus = DownloadConstants.DOWNLOAD_INTERRUPTED;
                downloadStatusEntity.errorCode = DownloadConstants.EXCEPTION.APP_KILL_EXCEPTION.getErrorCode();
            }
            // All changed rows go back in one call, each with DOWNLOAD_INTERRUPTED and the
            // app-kill error code.
            downloadRepository.migrateTaskStatus(downloadStatusEntities);
        });

    }

    public void addDownloadTask(DownloadTask task) {
        // A task that is already cancelled is neither saved nor scheduled; only its cancelled
        // callback runs.
        if (!task.isCancelled()) {
            addTask(task);
        } else {
            task.publishCancelledCallback();
        }
    }

    private void addTask(DownloadTask task) {
        // Unlike addTaskList, no equal task already in the list is looked for or replaced; the new
        // task is appended.
        downloadRepository.insertOrUpdate(Utils.convertTaskToEntity(task.getTaskBuilder()));

        // The listener must be set before the pool gets the task, or early callbacks from the pool
        // thread would miss this helper.
        setListener(task);
        mDownloadStackList.add(task);
        mPoolHelper.addTask(task);
    }

    /**
     * Cancelled tasks get their cancelled callback published and are dropped from the list;
     * the remaining tasks are added to the stack and the thread pool.
     */
    synchronized public void addDownloadTaskList(List<DownloadTask> taskList) {

        if (taskList != null) {
            List<DownloadTask> cancelledItem = new ArrayList<>();
            for (DownloadTask downloadTask : taskList) {
                if (downloadTask.isCancelled()) {
                    downloadTask.publishCancelledCallback();
                    cancelledItem.add(downloadTask);
                }
            }
            if (taskList != null && taskList.size() > 0) {
                // The caller's list must be mutable. removeAll matches by equals, so any task
                // equal to a cancelled one is dropped as well.
                taskList.removeAll(cancelledItem);
            }
            addTaskList(taskList);
        }
    }

    private void addTaskList(List<DownloadTask> taskList) {
        // A null or empty list, including one left empty after cancelled tasks were removed, adds
        // nothing.
        if (taskList == null || taskList.size() == 0) {
            return;
        }

        for (DownloadTask task : taskList) {

            downloadRepository.insertOrUpdate(Utils.convertTaskToEntity(task.getTaskBuilder()));
            setListener(task);
            // Tasks are equal when their URLs are, so a task already listed for this URL is
            // replaced: it is cancelled without callbacks, as its URL is downloaded again.
            synchronized (mDownloadStackList) {
                if (mDownloadStackList.contains(task)) {
                    int index = mDownloadStackList.indexOf(task);
                    // The old task loses its listener before it is cancelled, so its cancel
                    // callback does not write a cancelled status for the URL that is now being
                    // downloaded again.
                    mDownloadStackList.get(index).updateDownloadTaskListener(null);
                    mDownloadStackList.get(index).cancelTask();
                    // The new task starts out as DOWNLOAD_STARTED, the same state the replaced one
                    // is dropped from.
                    task.getTaskBuilder().setDownloadStatus(DownloadConstants.DOWNLOAD_STARTED);
                    // Removing by index and appending moves the replacement to the end of the
                    // list.
                    mDownloadStackList.remove(index);
                    mDownloadStackList.add(task);
                } else {
                    mDownloadStackList.add(task);
                }
            }
            // Scheduling happens outside the list lock, so a slow executor call does not block
            // readers of the list.
            mPoolHelper.addTask(task);
        }
    }

    public DownloadTask getDownloadTask(String url) {
        if (!isTaskStackEmpty()) {
            try {
                // The list's own lock, which every change takes, is held for the loop.
                synchronized (mDownloadStackList) {
                    for (DownloadTask task : mDownloadStackList) {
                        // Returns the first task whose URL matches; TextUtils.equals treats two
                        // nulls as equal, so a null url matches a task with a null URL.
                        if (TextUtils.equals(url, task.getUrl())) {
                            return task;
                        }
                    }
                }
            } catch (ConcurrentModificationException e) {
                // A ConcurrentModificationException is logged and the method returns null, as it
                // does when no task matches.
                e.printStackTrace();
            }

        }
        return null;
    }


    /**
     * Iterates without taking the list lock itself; its caller, removeTaskFromStack, already holds
     * it. Returns null when the list is empty and an empty list when no task has the content id.
     */
    private List<DownloadTask> getGroupTask(String contentId) {
        if (!isTaskStackEmpty()) {
            List<DownloadTask> groupedList = new ArrayList<>();
            for (DownloadTask task : mDownloadStackList) {
                if (task.getTaskBuilder() != null && TextUtils.equals(task.getTaskBuilder().getContentId(), contentId)) {
                    groupedList.add(task);
                }
            }
            return groupedList;
        }
        return null;
    }

    private void removeTaskFromStack(DownloadTask task) {
        if (!isTaskStackEmpty()) {
            synchronized (mDownloadStackList) {
                if (task.getTaskBuilder() == null) {
                    return;
                }
                // Example: three listed tasks share content id c1; completing one gives a group of
                // three, so it is removed. A task that is alone in its group (size 1) stays in the
                // list.
                List<DownloadTask> groupList = getGroupTask(task.getTaskBuilder().getContentId());
                if (groupList != null && groupList.size() > 0) {
                    if (groupList.size() > 1) {
                        // remove uses equals, so this does nothing if the task is no longer
                        // listed.
                        mDownloadStackList.remove(task);
                    }
                }
            }

        }
    }

    public boolean isTaskStackEmpty() {
        // The null check keeps this usable from callbacks without a separate guard.
        return mDownloadStackList == null || mDownloadStackList.isEmpty();
    }

    public boolean hasInProgressTask() {
        if (!isTaskStackEmpty()) {
            synchronized (mDownloadStackList) {
                for (DownloadTask task : mDownloadStackList) {
                    // Only DOWNLOAD_INPROGRESS counts; a started task that has not reported
                    // progress yet returns false here.
                    if (task != null && task.getTaskBuilder() != null && task.getTaskBuilder().getDownloadStatus() == DownloadConstants.DOWNLOAD_INPROGRESS) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Set the listeners on the downloadTask so that download APIs are published from here.
     * So onDownloadStarted(),onDownloadProgress(), onDownloadCompleted(),onInterrupted(int errorCode),onCancelled
     * will send single callback and those will be parsed and will update all the callback which are
     * subscribed.
     *
     * @param task - DownloadTask object
     */
    private void setListener(final DownloadTask task) {
        task.updateDownloadTaskListener(new DownloadTaskListener() {
            // Last percent written into the map for this task; starting at -1 means the first
            // progress event, even at 0%, is always recorded.
            int progress = -1;

            @Override
            public void onDownloadStarted() {
                DownloadStatus downloadStatus = new DownloadStatus();
                downloadStatus.setDownloadStatus(DownloadConstants.DOWNLOAD_STARTED);
                downloadStatus.setName(task.getTaskBuilder().getFileName());
                downloadStatus.setProgress(0);
                downloadStatus.setUrl(task.getTaskBuilder().getUrl());
                downloadStatus.setContentId(task.getTaskBuilder().getContentId());
                // The map is updated before the post, so the copy the listener later gets includes
                // this entry.
                createDownloadGroupByContentId(downloadStatus);
                task.getTaskBuilder().setDownloadStatus(DownloadConstants.DOWNLOAD_STARTED);
                downloadRepository.updateStatus(DownloadConstants.DOWNLOAD_STARTED, task.getTaskBuilder().getUrl());
                updateDownloadStatus(task.getTaskBuilder().getTaskUIListener(), rawSegregateUpdater);
            }

            @Override
            public void onDownloadProgress(long completed) {

                // The repository is written only when the status changes to in progress, not on
                // every progress event.
                if (task.getTaskBuilder().getDownloadStatus() != DownloadConstants.DOWNLOAD_INPROGRESS) {
                    task.getTaskBuilder().setDownloadStatus(DownloadConstants.DOWNLOAD_INPROGRESS);
                    downloadRepository.updateStatus(DownloadConstants.DOWNLOAD_INPROGRESS, task.getUrl());

                }

                DownloadStatus downloadStatus = new DownloadStatus();
                downloadStatus.setDownloadStatus(DownloadConstants.DOWNLOAD_INPROGRESS);
                downloadStatus.setActualFileSize(task.getTaskBuilder().getActualFileSize());
                downloadStatus.setDownloadedSize(completed);
                downloadStatus.setName(task.getLocalFile());
                // Example: 512 of 2048 bytes gives 0.25 * 100 = 25. With an actual size of 0, the
                // division gives Infinity or NaN, which the cast turns into Integer.MAX_VALUE or
                // 0.
                int progress = (int) ((double) completed / task.getTaskBuilder().getActualFileSize() * 100);
                downloadStatus.setProgress(progress);
                downloadStatus.setUrl(task.getTaskBuilder().getUrl());
                downloadStatus.setContentId(task.getTaskBuilder().getContentId());

                // The map changes only when the whole percent changes, but listeners are still
                // posted on every call below, each getting the latest map.
                if (progress != this.progress) {
                    createDownloadGroupByContentId(downloadStatus);
                    this.progress = progress;
                }
                updateDownloadStatus(task.getTaskBuilder().getTaskUIListener(), rawSegregateUpdater);


            }

            @Override
            public void onDownloadCompleted() {
                // The row is marked completed before the listeners are posted and before the task
                // leaves the list.
                downloadRepository.updateStatus(DownloadConstants.DOWNLOAD_COMPLETED, task.getTaskBuilder().getUrl());

                DownloadStatus downloadStatus = new DownloadStatus();
                downloadStatus.setDownloadStatus(DownloadConstants.DOWNLOAD_COMPLETED);
                downloadStatus.setName(task.getLocalFile());

                downloadStatus.setDownloadedSize(task.getTaskBuilder().getDownloadedSize());
                downloadStatus.setActualFileSize(task.getTaskBuilder().getActualFileSize());
                downloadStatus.setName(task.getLocalFile());
                downloadStatus.setUrl(task.getTaskBuilder().getUrl());
                downloadStatus.setContentId(task.getTaskBuilder().getContentId());
                downloadStatus.setProgress(100);
                createDownloadGroupByContentId(downloadStatus);
                task.getTaskBuilder().setDownloadStatus(DownloadConstants.DOWNLOAD_COMPLETED);
                updateDownloadStatus(task.getTaskBuilder().getTaskUIListener(), rawSegregateUpdater);

                // Done last, so the listener posts above still have the task's own builder data.
                removeTaskFromStack(task);

            }

            @Override
            public void onInterrupted(int errorCode) {
                DownloadStatus downloadStatus = new DownloadStatus();
                downloadStatus.setName(task.getLocalFile());
                downloadStatus.setUrl(task.getTaskBuilder().getUrl());
                downloadStatus.setContentId(task.getTaskBuilder().getContentId());
                downloadStatus.setErrorCode(errorCode);
                // Offline and insufficient-memory errors get their own statuses in the builder and
                // the map; any code not matched below becomes DOWNLOAD_INTERRUPTED.
                if (errorCode == DownloadConstants.EXCEPTION.OFFLINE_ERROR.getErrorCode()) {
                    task.getTaskBuilder().setDownloadStatus(DownloadConstants.NETWORK_INTERRUPTED);
                    downloadStatus.setDownloadStatus(DownloadConstants.NETWORK_INTERRUPTED);
                } else if (errorCode == DownloadConstants.EXCEPTION.INSUFFICIENT_MEMORY.getErrorCode()) {
                    task.getTaskBuilder().setDownloadStatus(DownloadConstants.MEMORY_INTERRUPTED);
                    downloadStatus.setDownloadStatus(DownloadConstants.MEMORY_INTERRUPTED);
                }else if (errorCode == DownloadConstants.ERROR_404 ) {
                    task.getTaskBuilder().setDownloadStatus(DownloadConstants.DOWNLOAD_COMPLETED);
                    downloadStatus.setDownloadStatus(DownloadConstants.DOWNLOAD_COMPLETED);
                    downloadStatus.setActualFileSize(task.getTaskBuilder().getActualFileSize());
                    downloadStatus.setDownloadedSize(task.getTaskBuilder().getActualFileSize());
                } else {
                    task.getTaskBuilder().setDownloadStatus(DownloadConstants.DOWNLOAD_INTERRUPTED);
                    downloadStatus.setDownloadStatus(DownloadConstants.DOWNLOAD_INTERRUPTED);
                }
                createDownloadGroupByContentId(downloadStatus);

                // The repository keeps only two outcomes: completed for 404, interrupted for every
                // other code including network and memory, with the code stored alongside.
                if (errorCode == DownloadConstants.ERROR_404 ) {
                    downloadRepository.updateStatusWithInfo(DownloadConstants.DOWNLOAD_COMPLETED, task.getUrl(), errorCode);
                }else {
                    downloadRepository.updateStatusWithInfo(DownloadConstants.DOWNLOAD_INTERRUPTED, task.getUrl(), errorCode);
                }
                updateDownloadStatus(task.getTaskBuilder().getTaskUIListener(), rawSegregateUpdater);

            }

            @Override
            public void onCancelled() {

                // The map, listeners and list are updated only after the repository confirms the
                // cancel status, inside its callback.
                downloadRepository.updateCancelStatus(DownloadConstants.DOWNLOAD_CANCELED, task.getTaskBuilder().getUrl(), () -> {
                    DownloadStatus downloadStatus = new DownloadStatus();
                    downloadStatus.setDownloadStatus(DownloadConstants.DOWNLOAD_CANCELED);
                    downloadStatus.setName(task.getLocalFile());
                    // The builder is null-checked only here; without a builder no status is
                    // published, but the task is still removed and the empty-list check still
                    // runs.
                    if (task.getTaskBuilder() != null) {
                        downloadStatus.setUrl(task.getTaskBuilder().getUrl());
                        downloadStatus.setContentId(task.getTaskBuilder().getContentId());
                        task.getTaskBuilder().setDownloadStatus(DownloadConstants.DOWNLOAD_CANCELED);
                        createDownloadGroupByContentId(downloadStatus);
                        updateDownloadStatus(task.getTaskBuilder().getTaskUIListener(), rawSegregateUpdater);
                    }
                    removeTaskFromStack(task);
                    // onCancelComplete is posted only once the list is empty.
                    if (isTaskStackEmpty()) {
                        updateCancelComplete();
                    }
                });
            }

        });
    }

    private void createDownloadGroupByContentId(DownloadStatus downloadStatus) {
        // Entries are replaced in a copied list, then put back, so a map already handed to a
        // listener keeps its old list; replacement relies on DownloadStatus equality to find the
        // earlier entry for the same download. The map is locked so that two downloads of one
        // group do not each put back a list without the other's entry.
        synchronized (rawSegregateUpdater) {
            if (rawSegregateUpdater.containsKey(downloadStatus.getContentId())) {
                List<DownloadStatus> list = new ArrayList<>();
                list.addAll(rawSegregateUpdater.get(downloadStatus.getContentId()));
                // Example: the map holds c1 to [A for url1]; a new status for url1 gives [A'],
                // while one for url2 gives [A, B]. A replaced entry moves to the end of its list.
                // A null content id is kept under the null key.
                if (list.contains(downloadStatus)) {
                    int index = list.indexOf(downloadStatus);
                    list.remove(index);
                    list.add(downloadStatus);
                    rawSegregateUpdater.put(downloadStatus.getContentId(), list);
                } else {
                    list.add(downloadStatus);
                    rawSegregateUpdater.put(downloadStatus.getContentId(), list);
                }
            } else {
                List<DownloadStatus> list = new ArrayList<>();
                list.add(downloadStatus);
                rawSegregateUpdater.put(downloadStatus.getContentId(), list);
            }
        }
    }

    private void updateDownloadStatus(final ResultUpdateTask task, final Map<String, List<DownloadStatus>> status) {
        // Listeners always run on the main looper; they receive a copy of the map taken under its
        // lock when they run, so it holds the latest status of each download by then.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null updater or listener skips this post without error.
                if (task != null && task.getListener() != null) {
                    HashMap<String, List<DownloadStatus>> copy;
                    synchronized (status) {
                        copy = new HashMap<>(status);
                    }
                    task.getListener().onDownloadStatusChange(copy);
                }
            }
        });
    }

    private void updateCancelComplete() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCancelCallback != null) {
                    mCancelCallback.onCancelComplete();
                }
                // Cleared after the call, so a set callback fires at most once.
                mCancelCallback = null;
            }
        });
    }

    private void updateDownloadStatus(final List<ResultUpdateTask> updaters, final Map<String, List<DownloadStatus>> status) {
        // A null or empty updater list posts nothing.
        if (updaters == null || updaters.size() == 0) {
            return;
        }
        for (ResultUpdateTask task : updaters) {
            // Each updater gets its own post and its own copy, taken when that post runs.
            updateDownloadStatus(task, status);
        }
    }

    public List<DownloadTask> getDownloadTaskList() {
        // Returns the live synchronized list, not a copy; callers that iterate it must lock on it
        // as this class does.
        return mDownloadStackList;
    }

    /**
     * Implemented by callers that need to know when cancelling has emptied the task list.
     */
    public interface DownloadCancelCallback {
        void onCancelComplete();
    }
}
