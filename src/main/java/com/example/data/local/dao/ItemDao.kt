/*
 * Declares Room access to the items table: a bulk insert that replaces conflicting rows, a Flow of
 * all items sorted by item_name ascending, and deletion of every row.
 */
package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.example.data.local.entity.ItemEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface ItemDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItems(items: List<ItemEntity>)

    @Query("SELECT * FROM items ORDER BY item_name ASC")
    fun getAllItems(): Flow<List<ItemEntity>>

    @Query("DELETE FROM items")
    suspend fun deleteAll()
}
