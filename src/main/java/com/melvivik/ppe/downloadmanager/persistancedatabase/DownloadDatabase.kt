package com.melvivik.ppe.downloadmanager.persistancedatabase

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Singleton class to provide a DB instance to access the Room DB
 */
@Database(
    entities = [DownloadStatusEntity::class],
    version = 14, exportSchema = false
)
abstract class DownloadDatabase : RoomDatabase() {
    abstract fun dbAccess(): DataBaseAccess

    companion object {
        private const val DB_NAME = "download_db"
        private var downloadDatabase: DownloadDatabase? = null

        /**
         * Synchronized so that concurrent first calls build only one Room instance.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): DownloadDatabase? {
            // The context is only needed on the first call; after that a null context still
            // returns the cached instance.
            if (downloadDatabase == null) {
                // A null context on the first call throws here. The records only mirror the
                // files on disk, so a database of an older version is dropped and built anew.
                downloadDatabase = Room.databaseBuilder(
                    context!!,
                    DownloadDatabase::class.java,
                    DB_NAME
                ).addCallback(databaseCallBack).fallbackToDestructiveMigration().build()
            }
            return downloadDatabase
        }

        /**
         * Only defers to the default onCreate, so creating a fresh database runs no extra setup.
         */
        private val databaseCallBack: Callback = object : Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
            }
        }
    }
}
