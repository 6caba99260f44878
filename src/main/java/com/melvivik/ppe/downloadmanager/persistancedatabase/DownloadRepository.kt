/*
 * Wraps DataBaseAccess so that each database call runs off the calling thread, on the single
 * worker of its own executor, and returns at once. Tasks run one at a time in the order they were
 * submitted, so a write queued before a read is visible to that read. Results and completion
 * signals come back through the nested callback interfaces, invoked on the worker thread rather
 * than the caller's.
 */
package com.melvivik.ppe.downloadmanager.persistancedatabase

import android.content.Context
import com.melvivik.ppe.downloadmanager.DownloadConstants
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class DownloadRepository(context: Context?) {

    /**
     * With core and maximum size both 1 and an unbounded queue, the pool never grows past one
     * thread; for example, insertOrUpdate followed by updateStatus on the same URL finds the
     * inserted row.
     */
    private val NUMBER_OF_CORES = 1
    private val KEEP_ALIVE_TIME: Int = 1
    private val KEEP_ALIVE_TIME_UNIT: TimeUnit = TimeUnit.SECONDS

    /**
     * Unbounded, so execute queues every task instead of rejecting it when the worker is busy.
     */
    private val taskQueue: BlockingQueue<Runnable> = LinkedBlockingQueue()
    private val executorService: ExecutorService = ThreadPoolExecutor(
        NUMBER_OF_CORES,
        NUMBER_OF_CORES,
        KEEP_ALIVE_TIME.toLong(),
        KEEP_ALIVE_TIME_UNIT,
        taskQueue
    )
    private val dbAccess: DataBaseAccess

    /**
     * Shares the process-wide database instance, so several repositories write the same table, but
     * each has its own executor and ordering holds only within one repository; a null context on
     * the first instance creation throws here.
     */
    init {
        dbAccess = DownloadDatabase.getInstance(context)!!.dbAccess()
    }

    fun updateStatus(downloadStatusEntity: List<DownloadStatusEntity>) {
        executorService.execute(Runnable { dbAccess.updateInTransaction(downloadStatusEntity) })
    }

    fun migrateTaskStatus(downloadStatusEntity: List<DownloadStatusEntity>) {
        executorService.execute(Runnable { dbAccess.updateInTransactionForMigrate(downloadStatusEntity) })
    }

    fun insertOrUpdate(downloadStatusEntity: DownloadStatusEntity?) {
        executorService.execute(Runnable { dbAccess.insertOrUpdate(downloadStatusEntity) })
    }

    fun updateStatus(downloadStatus: Int, url: String?) {
        executorService.execute(Runnable { dbAccess.updateStatus(downloadStatus, url) })
    }

    /**
     * The callback runs only after the status row has been written, letting the caller act once
     * the cancel is stored; a null callback just skips the signal.
     */
    fun updateCancelStatus(downloadStatus: Int, url: String?, callback: CancelCallback?) {
        executorService.execute {
            dbAccess.updateStatus(downloadStatus, url)
            callback?.cancelDone()
        }
    }

    fun updateStatusWithInfo(downloadStatus: Int, url: String?, errorcode: Int) {
        executorService.execute(Runnable { dbAccess.updateStatusWithInfo(downloadStatus, url, errorcode) })
    }

    fun updateETag(etag: String?, url: String?) {
        executorService.execute(Runnable { dbAccess.updateETag(etag, url) })
    }

    /**
     * With a null callback the task is still queued but runs no query.
     */
    fun getAllDBData(getAllDownloadedData: DownloadedDataCallback?) {
        executorService.execute {
            if (getAllDownloadedData != null) {
                getAllDownloadedData.getData(dbAccess.getAllDownloadedData())
            }
        }
    }

    fun deleteAllDownloadData() {
        executorService.execute(Runnable { dbAccess.deleteAllDownloadData() })
    }

    fun getInProgressDowloadData(getInProgressDownloadedData: DownloadedDataCallback?) {
        executorService.execute {
            if (getInProgressDownloadedData != null) {
                getInProgressDownloadedData.getData(dbAccess.getInProgressDownloads(DownloadConstants.DOWNLOAD_INPROGRESS))
            }
        }
    }

    fun getInterruptedAndCanceledRecords(
        getInterrupDownloadedData: DownloadedDataCallback?
    ) {
        executorService.execute {
            if (getInterrupDownloadedData != null) {
                getInterrupDownloadedData.getData(
                    dbAccess.getInterruptAndCancelledRecords()
                )
            }
        }
    }

    /**
     * Records come back through getRecordsFromDB, one per URL and in the order of the url list.
     */
    fun getDownloadRecordTransaction(
        url: List<String>?,
        getRecordCallback: DownloadedDataCallback?
    ) {
        executorService.execute {
            if (getRecordCallback != null) {
                getRecordCallback.getData(dbAccess.getRecordsFromDB(url!!))
            }
        }
    }

    fun getDownloadRecord(url: String?, getRecordCallback: GetRecordCallback) {
        executorService.execute {
            getRecordCallback.getRecord(
                dbAccess.getDownloadRecord(url)
            )
        }
    }

    fun deleteRecord(url: String?, callback: DeleteRecordCallback?) {
        executorService.execute {
            dbAccess.deleteRecord(url)
            callback?.deleteRecord()
        }
    }

    interface DownloadedDataCallback {
        fun getData(downloadStatusEntities: List<DownloadStatusEntity?>)
    }

    interface GetRecordCallback {
        fun getRecord(downloadStatusEntity: DownloadStatusEntity?)
    }

    interface DeleteRecordCallback {
        fun deleteRecord()
    }

    interface CancelCallback {
        fun cancelDone()
    }

    interface GetCompletedCountCallback {
        fun onGetDownloadCompleteCount(count: Int)
    }
}
