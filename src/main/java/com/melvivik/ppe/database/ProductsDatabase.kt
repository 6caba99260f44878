/*
 * Declares a second Room database file, ppe_products_db, apart from ppe_db, which holds only the
 * unlocked-products table and registers DataConverter for column types Room cannot store directly.
 * One instance is built lazily and reused, and getInstance is synchronized so concurrent first
 * calls build it only once. The context must be non-null on that first call, and the creation
 * callback adds nothing beyond the base behavior.
 */
package com.melvivik.ppe.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import com.melvivik.ppe.servercommunication.serieslist.model.DataConverter

@Database(entities = [ProductUnlocked::class], version = 1)
@TypeConverters(DataConverter::class)
abstract class ProductsDatabase : RoomDatabase() {

    companion object {
        private const val DB_NAME: String = "ppe_products_db"

        private var database: ProductsDatabase? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): ProductsDatabase? {
            if (database == null) {
                database = Room.databaseBuilder(context!!, ProductsDatabase::class.java,
                        DB_NAME)
                        .addCallback(databaseCallBack).build()
            }
            return database
        }

        private val databaseCallBack = object : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)


            }
        }

    }

    abstract fun dbProdAccess(): DbProductAccess


}
