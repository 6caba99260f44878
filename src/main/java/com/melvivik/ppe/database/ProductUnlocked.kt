/*
 * Room row keyed by userId that holds a user's unlocked product ids, with the list column relying
 * on the converters registered on ProductsDatabase.
 */
package com.melvivik.ppe.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "products_unlocked")
class ProductUnlocked {
    @PrimaryKey
    var userId: String = ""
    lateinit var productIds: List<String>
}
