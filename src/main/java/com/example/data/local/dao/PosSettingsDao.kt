/*
 * Room access to a single pos_settings row with id 1. Inserts replace that row, getSettings
 * streams it as a Flow (null while absent), getSettingsSync reads it once, and deleteAll empties
 * the table.
 */
package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.example.data.local.entity.PosSettingsEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface PosSettingsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSettings(settings: PosSettingsEntity)

    @Query("SELECT * FROM pos_settings WHERE id = 1")
    fun getSettings(): Flow<PosSettingsEntity?>

    @Query("SELECT * FROM pos_settings WHERE id = 1")
    suspend fun getSettingsSync(): PosSettingsEntity?

    @Query("DELETE FROM pos_settings")
    suspend fun deleteAll()
}
