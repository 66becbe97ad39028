/*
 * Wraps four DAOs behind one class. Items, customers, settings and invoices are exposed as Flow
 * streams taken straight from the DAOs, and the only writes go to the invoice table.
 */
package com.example.repository

import com.example.data.local.dao.CustomerDao
import com.example.data.local.dao.InvoiceDao
import com.example.data.local.dao.ItemDao
import com.example.data.local.dao.PosSettingsDao
import com.example.data.local.entity.CustomerEntity
import com.example.data.local.entity.ItemEntity
import com.example.data.local.entity.OfflineInvoiceEntity
import com.example.data.local.entity.PosSettingsEntity
import kotlinx.coroutines.flow.Flow

class PosRepository(
    private val itemDao: ItemDao,
    private val customerDao: CustomerDao,
    private val settingsDao: PosSettingsDao,
    private val invoiceDao: InvoiceDao
) {
    /**
     * Each stream is obtained once, when the repository is built; the settings stream is typed to
     * allow null.
     */
    val items: Flow<List<ItemEntity>> = itemDao.getAllItems()
    val customers: Flow<List<CustomerEntity>> = customerDao.getAllCustomers()
    val settings: Flow<PosSettingsEntity?> = settingsDao.getSettings()
    val invoices: Flow<List<OfflineInvoiceEntity>> = invoiceDao.getAllInvoices()

    suspend fun saveInvoice(invoice: OfflineInvoiceEntity) {
        invoiceDao.insertInvoice(invoice)
    }

    /**
     * Which invoices count as synced is decided entirely by the DAO query.
     */
    suspend fun deleteSyncedInvoices() {
        invoiceDao.deleteSyncedInvoices()
    }
}
