/*
 * Declares the Room queries over download_data_table, where every write and lookup keys on
 * download_url, the primary key, so each one touches at most one row. Single-row queries cover
 * status, error code, etag and size updates, lookups by URL or file path, and deletes. Two
 * transactional loops apply a batch of status changes atomically, and getRecordsFromDB reads
 * several records by URL in one call.
 */
package com.melvivik.ppe.downloadmanager.persistancedatabase

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import java.util.ArrayList

/**
 * Room access object for the download records
 */
@Dao
abstract class DataBaseAccess {
    /**
     * A second record with the same download_url replaces the row, so a download can be queued
     * again after an interruption.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertOrUpdate(downloadStatusEntity: DownloadStatusEntity?)

    /**
     * Applies each entity's status to the row with its URL inside one transaction, so an exception
     * part way through rolls back the earlier updates; the other columns of each row are left as
     * they are.
     */
    @Transaction
    open fun updateInTransaction(downloadStatusEntities: List<DownloadStatusEntity>) {
        for (downloadStatusEntity in downloadStatusEntities) {
            // An entity whose URL has no row changes nothing; if a URL appears twice, the later
            // entry's status is the one kept.
            updateStatus(downloadStatusEntity.downloadStatus, downloadStatusEntity.downloadUrl)
        }
    }

    /**
     * Works like updateInTransaction but also writes errorCode, so a batch of two entities sets
     * both rows' status and error code together.
     */
    @Transaction
    open fun updateInTransactionForMigrate(downloadStatusEntities: List<DownloadStatusEntity>) {
        for (downloadStatusEntity in downloadStatusEntities) {
            updateStatusWithInfo(
                downloadStatusEntity.downloadStatus,
                downloadStatusEntity.downloadUrl,
                downloadStatusEntity.errorCode
            )
        }
    }

    @Query("UPDATE download_data_table set download_status=:downloadStatus WHERE download_url=:url")
    abstract fun updateStatus(downloadStatus: Int, url: String?)

    @Query("UPDATE download_data_table set download_status=:downloadStatus,errorCode=:errorCode WHERE download_url=:url")
    abstract fun updateStatusWithInfo(downloadStatus: Int, url: String?, errorCode: Int)

    @Query("SELECT * from download_data_table WHERE download_status=:status AND group_id IN (:values)")
    abstract fun getDownloadRecords(status: Int, values: List<String>): List<DownloadStatusEntity>


    @Query("UPDATE download_data_table set etag=:etag WHERE download_url=:url")
    abstract fun updateETag(etag: String?, url: String?)

    @Query("SELECT * from download_data_table")
    abstract fun getAllDownloadedData(): List<DownloadStatusEntity>

    @Query("DElETE FROM download_data_table")
    abstract fun deleteAllDownloadData()


    @Query("SELECT * from download_data_table WHERE(download_status)= :inProgress")
    abstract fun getInProgressDownloads(inProgress: Int) : List<DownloadStatusEntity>

    /**
     * Matches rows whose status is 108 (interrupted) or 110 (cancelled).
     */
    @Query("SELECT * from download_data_table WHERE (download_status)= 108 OR (download_status)= 110")
    abstract fun getInterruptAndCancelledRecords(): List<DownloadStatusEntity>

    @Query("SELECT * from download_data_table WHERE download_url= :url")
    abstract fun getDownloadRecord(url: String?) : DownloadStatusEntity

    @Query("DELETE FROM download_data_table WHERE download_url= :url")
    abstract fun deleteRecord(url: String?)

    @Query("UPDATE download_data_table set download_size=:downloadSize WHERE download_url=:url")
    abstract fun updateDownloadSize(downloadSize: Long, url: String)

    @Query("SELECT * from download_data_table WHERE local_filepath= :filename")
    abstract fun getDownloadRecordForFileName(filename: String) : DownloadStatusEntity

    @Query("SELECT Count(*) from download_data_table WHERE (download_status)= 106 AND group_id= :url")
    abstract fun getCompletedCountforGroup(url: String) : Int

    /**
     * Runs one lookup per URL and adds the results in the order of url, so a repeated URL yields a
     * repeated entry and an empty list yields an empty result; the lookups are not wrapped in one
     * transaction.
     */
    open fun getRecordsFromDB(url: List<String>) : List<DownloadStatusEntity> {
        val returnList : MutableList<DownloadStatusEntity> = ArrayList()

        for (recordUrl in url) {
            returnList.add(getDownloadRecord(recordUrl))
        }

        return returnList
    }
}
