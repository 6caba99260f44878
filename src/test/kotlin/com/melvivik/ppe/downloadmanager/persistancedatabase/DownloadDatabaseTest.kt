package com.melvivik.ppe.downloadmanager.persistancedatabase

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class DownloadDatabaseTest {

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

            dao.updateInTransaction(listOf(record("http://host/a.zip", 101, 7)))

            assertEquals(listOf("http://host/a.zip"), dao.getDownloadRecords(101, listOf("7", "8")).map { it.downloadUrl })
            assertEquals(1, dao.getInProgressDownloads(100).size)
        }.get()
    }
}
