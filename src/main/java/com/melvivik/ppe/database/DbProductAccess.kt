/*
 * Room access to the products_unlocked table of ProductsDatabase, where each row holds one user's
 * unlocked product ids. Saving replaces any existing row for the same userId, and
 * deleteAllProductData empties the whole table.
 */
package com.melvivik.ppe.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
public abstract class DbProductAccess {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertOrUpdateProducts(productsUnlockedStatusEntity: ProductUnlocked)

    @Query("SELECT * FROM products_unlocked WHERE userId = :entityId")
    abstract fun getProductUnlockedRecord(entityId: String): ProductUnlocked

   @Query("SELECT * FROM products_unlocked")
   abstract  fun allProductUnlockedData(): List<ProductUnlocked>

    @Query("DELETE FROM products_unlocked")
    abstract fun deleteAllProductData()
}
