/*
 * Follows the same queued pattern as ProductRepository, but with its own executor over the
 * products database, so its work is not ordered against ProductRepository's.
 */
package com.melvivik.ppe.database

import android.content.Context
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs every query, in order, on one worker thread shared by all instances; callbacks are
 * called on that thread.
 */
class ProductUnlockRepository(context: Context?) {

    companion object {
        private val executorService: ExecutorService = Executors.newSingleThreadExecutor()
    }
    /**
     * Throws at construction if ProductsDatabase.getInstance returns null.
     */
    private val dbProductAccess: DbProductAccess = ProductsDatabase.getInstance(context)!!.dbProdAccess()

    fun insertOrUpdateProductUnlocked(productUnlocked: ProductUnlocked) {
        executorService.execute { dbProductAccess.insertOrUpdateProducts(productUnlocked) }
    }

    fun getRecordProductsDBData(callback: ProductRecordUnlockedDataCallback, userId: String?) {
        // A null userId is looked up as the empty string instead of being passed to the DAO.
        executorService.execute { callback.getRecordData(dbProductAccess.getProductUnlockedRecord(userId ?: "")) }
    }

    interface ProductRecordUnlockedDataCallback {
        fun getRecordData(productsDetailsEntities: ProductUnlocked?)
    }
}
