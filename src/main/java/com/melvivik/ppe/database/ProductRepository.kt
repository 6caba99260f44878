/*
 * Lets callers use the Room DAO without blocking: writes return at once, and reads hand their
 * result to a callback. The queue is first in, first out, so a read queued after a write from any
 * instance sees that write. Callers that touch views from a callback must switch to the main
 * thread themselves.
 */
package com.melvivik.ppe.database

import android.content.Context
import com.melvivik.ppe.model.VersionDTO
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs every query, in order, on one worker thread shared by all instances; callbacks are
 * called on that thread.
 */
class ProductRepository(context: Context?) {

    companion object {
        /**
         * Held in the companion, so creating many repositories never adds threads or reorders
         * work.
         */
        private val executorService: ExecutorService = Executors.newSingleThreadExecutor()
    }
    /**
     * Throws at construction if Database.getInstance returns null.
     */
    private val dbAccess: DbAccess = Database.getInstance(context)!!.dbAccess()

    fun insertOrUpdate(productsDetailsEntity: ProductsDetailsEntity) {
        executorService.execute { dbAccess.insertOrUpdate(productsDetailsEntity) }
    }

    fun insertOrUpdateVersionData(versionDTO: VersionDTO) {
        executorService.execute { dbAccess.insertOrUpdateLatest(versionDTO) }
    }

    fun getVersionData(uid: String, callback: (VersionDTO?) -> Unit) {
        executorService.execute { callback(dbAccess.getLatestVersionRecord(uid)) }
    }

    fun getAllDBData(contentIds: List<String>, callback: ProductDataCallback) {
        executorService.execute { callback.getData(dbAccess.getRecordsInTransaction(contentIds)) }
    }

    fun insertOrUpdateScores(scoresEntity: ScoresEntity) {
        executorService.execute { dbAccess.insertOrUpdateScores(scoresEntity) }
    }

    fun getAllScoresData(callback: (List<ScoresEntity>?) -> Unit) {
        executorService.execute { callback(dbAccess.getScoreRecord()) }
    }

    fun deleteScoresData() {
        executorService.execute { dbAccess.deleteAllScoresData() }
    }

    interface ProductDataCallback {
        fun getData(products: List<ProductsDetailsEntity>?)
    }
}
