/*
 * Robolectric tests of the download-status DAO: inserts, a transactional update, status queries
 * and opening a file from an older schema version. Each query runs on a one-thread executor, and
 * get() rethrows any assertion failure from it into the test. The database instance lives as long
 * as the process, so the second test clears its rows. The third test nulls the instance by
 * reflection so that getInstance opens the file again.
 */
package com.melvivik.ppe.downloadmanager.persistancedatabase

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class DownloadDatabaseTest {

    /**
     * Only the url, status and group are set; the other fields keep their defaults.
     */
    private fun record(url: String, status: Int, group: Long) = DownloadStatusEntity().apply {
        downloadUrl = url
        downloadStatus = status
        groupId = group
    }

    @Test
    fun recordsAreStoredAndTheirStatusUpdatedInOneTransaction() {
        val dao = DownloadDatabase.getInstance(RuntimeEnvironment.getApplication())!!.dbAccess()
        // Room refuses the main thread, as the app's download threads do not use it
        Executors.newSingleThreadExecutor().submit {
            dao.insertOrUpdate(record("http://host/a.zip", 100, 7))
            dao.insertOrUpdate(record("http://host/b.zip", 100, 8))

            // A record with a's url and status 101 replaces a's stored status.
            dao.updateInTransaction(listOf(record("http://host/a.zip", 101, 7)))

            // Group ids are passed as strings; only a has status 101.
            assertEquals(listOf("http://host/a.zip"), dao.getDownloadRecords(101, listOf("7", "8")).map { it.downloadUrl })
            // b keeps status 100.
            assertEquals(1, dao.getInProgressDownloads(100).size)
        }.get()
    }

    @Test
    fun interruptedAndCancelledRecordsAndTheCompletedCountReadTheirOwnStatuses() {
        val dao = DownloadDatabase.getInstance(RuntimeEnvironment.getApplication())!!.dbAccess()
        Executors.newSingleThreadExecutor().submit {
            // Clears rows left by earlier tests in the same process.
            dao.deleteAllDownloadData()
            // Six records in group 9, each with its own status.
            listOf(101, 102, 104, 106, 108, 110).forEach { dao.insertOrUpdate(record("http://host/$it.zip", it, 9)) }

            // Of the six statuses, only 108 and 110 are returned as interrupted or cancelled.
            assertEquals(setOf("http://host/108.zip", "http://host/110.zip"), dao.getInterruptAndCancelledRecords().map { it.downloadUrl }.toSet())
            // Exactly one of the six counts as completed for group 9.
            assertEquals(1, dao.getCompletedCountforGroup("9"))
        }.get()
    }

    @Test
    fun theDatabaseOfAnEarlierVersionOpensWithoutItsRecords() {
        val app = RuntimeEnvironment.getApplication()
        // The file is written where the app looks for it; its folder is created first.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("download_db").apply { parentFile!!.mkdirs() }, null).apply {
            execSQL("CREATE TABLE download_data_table (download_url TEXT PRIMARY KEY NOT NULL, download_status INTEGER NOT NULL)")
            execSQL("INSERT INTO download_data_table VALUES ('http://host/a.zip', 106)")
            // The table has only two columns, and the version is set to 13 before closing.
            version = 13
            close()
        }
        // The app opens its database once per process: a fresh process is the one that meets the old file
        DownloadDatabase::class.java.getDeclaredField("downloadDatabase").apply { isAccessible = true }.set(null, null)
        val dao = DownloadDatabase.getInstance(app)!!.dbAccess()

        // The old file's row is not read back.
        assertEquals(0, Executors.newSingleThreadExecutor().submit<Int> { dao.getAllDownloadedData().size }.get())
    }
}
