/*
 * Declares the Room queries on the customers table: upserting inserts, a live list with unsynced
 * rows first, lookups that accept either name column, and deletes by name, by sync flag or of
 * every row.
 */
package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.local.entity.CustomerEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CustomerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCustomer(customer: CustomerEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCustomers(customers: List<CustomerEntity>)

    /**
     * Unsynced rows (0) sort before synced ones (1), and each group sorts by customerName; an
     * unsynced Beta comes before a synced Alpha.
     */
    @Query("SELECT * FROM customers ORDER BY isSynced ASC, customerName ASC")
    fun getAllCustomers(): Flow<List<CustomerEntity>>

    @Query("SELECT * FROM customers WHERE isSynced = 0")
    suspend fun getUnsyncedCustomers(): List<CustomerEntity>

    /**
     * One argument is compared against both name and customerName, whereas deleteByName matches
     * name alone.
     */
    @Query("SELECT * FROM customers WHERE name = :name OR customerName = :name LIMIT 1")
    suspend fun getCustomerByName(name: String): CustomerEntity?

    @Query("SELECT * FROM customers WHERE name = :name OR customerName = :name LIMIT 1")
    fun getCustomerByNameSync(name: String): CustomerEntity?

    @Query("DELETE FROM customers WHERE name = :name")
    suspend fun deleteByName(name: String)

    @Query("DELETE FROM customers WHERE isSynced = 1")
    suspend fun deleteSyncedCustomers()

    @Query("DELETE FROM customers")
    suspend fun deleteAll()
}
