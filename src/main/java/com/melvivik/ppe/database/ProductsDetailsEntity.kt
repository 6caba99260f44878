/*
 * Room entity for the products_details table.
 */
package com.melvivik.ppe.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "products_details")
class ProductsDetailsEntity {
    /**
     * Primary key: a second product with the same contentId maps to the same row.
     */
    @PrimaryKey
    var contentId: String = ""
    var id: String = ""
    var name: String? = null
    var version: String? = null
    var productIcon: String? = null
    var description: String? = null
    var trackerName: String? = null
}
