/*
 * Declares the Room database file ppe_db, which holds product details, version records and scores
 * behind one lazily built instance. getInstance is synchronized, so concurrent first calls build
 * it once, and the context must be non-null on that first call.
 */
package com.melvivik.ppe.database

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

import com.melvivik.ppe.model.VersionDTO

@androidx.room.Database(entities = [ProductsDetailsEntity::class,VersionDTO::class,ScoresEntity::class], version = 1)
abstract class Database : RoomDatabase() {

    companion object {
        private const val DB_NAME: String = "ppe_db"

        private var database: Database? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): Database? {
            if (database == null) {
                database =Room.databaseBuilder(context!!, Database::class.java,
                        DB_NAME)
                        .addCallback(databaseCallBack).build()
            }
            return database
        }
        /**
         * The creation hook only calls the base method and adds no seeding.
         */
        private val databaseCallBack = object : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)


            }
        }

    }
    abstract fun dbAccess(): DbAccess


}
