/*
 * Declares the Room queries on offline_invoices, where each invoice carries a status of PENDING,
 * FAILED or SYNCED and status updates are keyed by localId.
 */
package com.example.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.local.entity.OfflineInvoiceEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface InvoiceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertInvoice(invoice: OfflineInvoiceEntity)

    @Query("SELECT * FROM offline_invoices ORDER BY timestamp DESC")
    fun getAllInvoices(): Flow<List<OfflineInvoiceEntity>>

    /**
     * FAILED rows are returned alongside PENDING ones so they are tried again, oldest timestamp
     * first.
     */
    @Query("SELECT * FROM offline_invoices WHERE status = 'PENDING' OR status = 'FAILED' ORDER BY timestamp ASC")
    suspend fun getPendingInvoices(): List<OfflineInvoiceEntity>

    /**
     * COALESCE keeps the stored qrCodeText when qrText is null, and errorMessage is cleared so a
     * row that failed earlier keeps no old error.
     */
    @Query(
        """
        UPDATE offline_invoices
        SET status = 'SYNCED', erpnextName = :invoiceName, qrCodeText = COALESCE(:qrText, qrCodeText), errorMessage = NULL
        WHERE localId = :localId
    """
    )
    suspend fun markSynced(localId: String, invoiceName: String, qrText: String? = null)

    @Query("UPDATE offline_invoices SET status = 'FAILED', errorMessage = :error WHERE localId = :localId")
    suspend fun markFailed(localId: String, error: String?)

    /**
     * Renames the customer on every invoice that has the old name, whatever its status.
     */
    @Query("UPDATE offline_invoices SET customerName = :newCustomerName WHERE customerName = :oldCustomerName")
    suspend fun updateCustomerNameInInvoices(oldCustomerName: String, newCustomerName: String)

    @Query("DELETE FROM offline_invoices WHERE status = 'SYNCED'")
    suspend fun deleteSyncedInvoices()
}
