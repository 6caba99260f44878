/*
 * Room access to the ppe_db tables: product details keyed by contentId, version records and
 * scores. Every insert replaces a row with the same primary key, so it acts as an upsert. The two
 * concrete methods loop over the single-row calls one item at a time and carry no @Transaction
 * annotation, so each call runs on its own.
 */
package com.melvivik.ppe.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.melvivik.ppe.model.VersionDTO

@Dao
public abstract class DbAccess {
    
    @Insert(onConflict=OnConflictStrategy.REPLACE)
     abstract fun insertOrUpdate(productStatusEntity: ProductsDetailsEntity)

    @Insert(onConflict=OnConflictStrategy.REPLACE)
    abstract fun insertOrUpdateScores(scoresEntity:ScoresEntity)

    @Query("SELECT * FROM products_details WHERE contentId = :contentId")
    abstract fun getProductData(contentId: String): ProductsDetailsEntity

    @Query("SELECT * FROM products_details")
    abstract fun allProductData(): List<ProductsDetailsEntity>

    @Query("SELECT * FROM products_details WHERE contentId = :entityId")
    abstract fun getProductRecord(entityId: String): List<ProductsDetailsEntity>

    @Query("DELETE  FROM products_details WHERE contentId = :entityId")
    abstract fun deleteRecord(entityId: String)

    /**
     * This clears the versiondto table, and products_details rows are removed only one at a time
     * through deleteRecord.
     */
    @Query("DELETE FROM versiondto")
    abstract fun deleteAllProductData()

    @Query("SELECT * FROM versiondto WHERE versionCode = :uid")
    abstract fun getLatestVersionRecord(uid: String): VersionDTO

    @Insert(onConflict=OnConflictStrategy.REPLACE)
    abstract fun insertOrUpdateLatest(versionDTO: VersionDTO)

    @Query("DELETE FROM scores")
    abstract fun deleteAllScoresData()

    @Query("SELECT * FROM scores")
    abstract fun getScoreRecord():List<ScoresEntity>


    /**
     * Skips ids that match no row, so the result can be shorter than the input but keeps its
     * order: ids [a, b] where only b exists yield one entity.
     */
    fun getRecordsInTransaction(productEntitiesId:List<String>):List<ProductsDetailsEntity>{
        val productStatusEntities =arrayListOf<ProductsDetailsEntity>()
        productEntitiesId.forEach {
            var productsDetailsEntity=  getProductData(it)
            if(productsDetailsEntity != null)
                productStatusEntities.add(productsDetailsEntity)
        }
        return productStatusEntities
    }

    /**
     * An activityId already stored is overwritten by the incoming score.
     */
    fun migrateScores(scoresEntity: List<ScoresEntity>){
        scoresEntity.forEach { it ->
            insertOrUpdateScores(it)
        }
    }
    
}
