/*
 * Stores and reads offline invoice rows in the `offline_invoices` table over a Room database
 * connection. Inserts go through one insert adapter that binds all sixteen columns in the order
 * its INSERT statement lists them. The two read methods prepare a SELECT, look up each column
 * index by name once, then step through the rows and build an OfflineInvoiceEntity from each. The
 * update methods change a row's status to 'synced' or 'failed', rename customers across invoices,
 * or delete synced rows. getAllInvoices returns a Flow that Room re-queries when
 * `offline_invoices` is written through this database, so every write method here can cause a new
 * emission.
 */
package com.example.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.local.entity.OfflineInvoiceEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName", "RedundantVisibilityModifier")
public class InvoiceDao_Impl(
  private val __db: RoomDatabase,
) : InvoiceDao {
  /**
   * Shared by insertInvoice for each insert. INSERT OR REPLACE means a row that conflicts on a
   * unique key the table declares is deleted and replaced in full, so no constraint error is
   * raised for it.
   */
  private val __insertAdapterOfOfflineInvoiceEntity: EntityInsertAdapter<OfflineInvoiceEntity> =
      object : EntityInsertAdapter<OfflineInvoiceEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `offline_invoices` (`localId`,`customerName`,`itemsJson`,`taxEnabled`,`modeOfPayment`,`grandTotal`,`netTotal`,`taxAmount`,`createdAt`,`syncStatus`,`syncedInvoiceName`,`syncError`,`posProfile`,`ksaEinvQr`,`cashAmount`,`networkAmount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Placeholder numbers are 1-based and must follow the column order in createQuery exactly. If
    // a column is added or reordered, both the SQL and these indices must change together, or
    // values land in the wrong columns.
    protected override fun bind(statement: SQLiteStatement, entity: OfflineInvoiceEntity) {
      statement.bindText(1, entity.localId)
      statement.bindText(2, entity.customerName)
      statement.bindText(3, entity.itemsJson)
      // SQLite has no boolean type, so the flag is stored as 1 or 0. The read paths turn any
      // nonzero value back into true.
      val _tmp: Int = if (entity.taxEnabled) 1 else 0
      statement.bindLong(4, _tmp.toLong())
      statement.bindText(5, entity.modeOfPayment)
      statement.bindDouble(6, entity.grandTotal)
      statement.bindDouble(7, entity.netTotal)
      statement.bindDouble(8, entity.taxAmount)
      statement.bindLong(9, entity.createdAt)
      statement.bindText(10, entity.syncStatus)
      // Each nullable field is checked and bound as SQL NULL rather than as text, so the read
      // side's isNull check gives back null and not an empty value.
      val _tmpSyncedInvoiceName: String? = entity.syncedInvoiceName
      if (_tmpSyncedInvoiceName == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmpSyncedInvoiceName)
      }
      val _tmpSyncError: String? = entity.syncError
      if (_tmpSyncError == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmpSyncError)
      }
      val _tmpPosProfile: String? = entity.posProfile
      if (_tmpPosProfile == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmpPosProfile)
      }
      val _tmpKsaEinvQr: String? = entity.ksaEinvQr
      if (_tmpKsaEinvQr == null) {
        statement.bindNull(14)
      } else {
        statement.bindText(14, _tmpKsaEinvQr)
      }
      // A missing cash amount is stored as NULL, which stays distinct from 0.0 when read back. For
      // example, null is stored as NULL and read back as null, while 0.0 is stored as 0.0.
      val _tmpCashAmount: Double? = entity.cashAmount
      if (_tmpCashAmount == null) {
        statement.bindNull(15)
      } else {
        statement.bindDouble(15, _tmpCashAmount)
      }
      val _tmpNetworkAmount: Double? = entity.networkAmount
      if (_tmpNetworkAmount == null) {
        statement.bindNull(16)
      } else {
        statement.bindDouble(16, _tmpNetworkAmount)
      }
    }
  }

  /**
   * The flags are isReadOnly = false and inTransaction = true, so the insert runs as a write
   * inside a transaction.
   */
  public override suspend fun insertInvoice(invoice: OfflineInvoiceEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfOfflineInvoiceEntity.insert(_connection, invoice)
  }

  /**
   * Rows are ordered newest first by createdAt. An empty table emits an empty list, not null.
   */
  public override fun getAllInvoices(): Flow<List<OfflineInvoiceEntity>> {
    val _sql: String = "SELECT * FROM offline_invoices ORDER BY createdAt DESC"
    // The second argument means the query is not wrapped in a transaction. The table-name array is
    // what Room watches to decide when to re-run this block and emit a fresh list.
    return createFlow(__db, false, arrayOf("offline_invoices")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SELECT * gives no fixed column positions, so each index is resolved by name. A column
        // missing from the table's schema makes this throw before any row is read.
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfItemsJson: Int = getColumnIndexOrThrow(_stmt, "itemsJson")
        val _columnIndexOfTaxEnabled: Int = getColumnIndexOrThrow(_stmt, "taxEnabled")
        val _columnIndexOfModeOfPayment: Int = getColumnIndexOrThrow(_stmt, "modeOfPayment")
        val _columnIndexOfGrandTotal: Int = getColumnIndexOrThrow(_stmt, "grandTotal")
        val _columnIndexOfNetTotal: Int = getColumnIndexOrThrow(_stmt, "netTotal")
        val _columnIndexOfTaxAmount: Int = getColumnIndexOrThrow(_stmt, "taxAmount")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfSyncedInvoiceName: Int = getColumnIndexOrThrow(_stmt, "syncedInvoiceName")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _columnIndexOfPosProfile: Int = getColumnIndexOrThrow(_stmt, "posProfile")
        val _columnIndexOfKsaEinvQr: Int = getColumnIndexOrThrow(_stmt, "ksaEinvQr")
        val _columnIndexOfCashAmount: Int = getColumnIndexOrThrow(_stmt, "cashAmount")
        val _columnIndexOfNetworkAmount: Int = getColumnIndexOrThrow(_stmt, "networkAmount")
        val _result: MutableList<OfflineInvoiceEntity> = mutableListOf()
        // step() advances one row and returns false after the last one, so a query with no matches
        // leaves _result empty.
        while (_stmt.step()) {
          val _item: OfflineInvoiceEntity
          val _tmpLocalId: String
          _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpItemsJson: String
          _tmpItemsJson = _stmt.getText(_columnIndexOfItemsJson)
          val _tmpTaxEnabled: Boolean
          val _tmp: Int
          // For example, a stored 1 yields true and a stored 0 yields false.
          _tmp = _stmt.getLong(_columnIndexOfTaxEnabled).toInt()
          _tmpTaxEnabled = _tmp != 0
          val _tmpModeOfPayment: String
          _tmpModeOfPayment = _stmt.getText(_columnIndexOfModeOfPayment)
          val _tmpGrandTotal: Double
          _tmpGrandTotal = _stmt.getDouble(_columnIndexOfGrandTotal)
          val _tmpNetTotal: Double
          _tmpNetTotal = _stmt.getDouble(_columnIndexOfNetTotal)
          val _tmpTaxAmount: Double
          _tmpTaxAmount = _stmt.getDouble(_columnIndexOfTaxAmount)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncStatus: String
          _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
          // Nullable columns are checked with isNull first, because reading a NULL cell with
          // getText does not give a Kotlin null.
          val _tmpSyncedInvoiceName: String?
          if (_stmt.isNull(_columnIndexOfSyncedInvoiceName)) {
            _tmpSyncedInvoiceName = null
          } else {
            _tmpSyncedInvoiceName = _stmt.getText(_columnIndexOfSyncedInvoiceName)
          }
          val _tmpSyncError: String?
          if (_stmt.isNull(_columnIndexOfSyncError)) {
            _tmpSyncError = null
          } else {
            _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          }
          val _tmpPosProfile: String?
          if (_stmt.isNull(_columnIndexOfPosProfile)) {
            _tmpPosProfile = null
          } else {
            _tmpPosProfile = _stmt.getText(_columnIndexOfPosProfile)
          }
          val _tmpKsaEinvQr: String?
          if (_stmt.isNull(_columnIndexOfKsaEinvQr)) {
            _tmpKsaEinvQr = null
          } else {
            _tmpKsaEinvQr = _stmt.getText(_columnIndexOfKsaEinvQr)
          }
          val _tmpCashAmount: Double?
          if (_stmt.isNull(_columnIndexOfCashAmount)) {
            _tmpCashAmount = null
          } else {
            _tmpCashAmount = _stmt.getDouble(_columnIndexOfCashAmount)
          }
          val _tmpNetworkAmount: Double?
          if (_stmt.isNull(_columnIndexOfNetworkAmount)) {
            _tmpNetworkAmount = null
          } else {
            _tmpNetworkAmount = _stmt.getDouble(_columnIndexOfNetworkAmount)
          }
          // The constructor arguments are positional, so their order must match
          // OfflineInvoiceEntity's parameter order, not the column order of the query.
          _item = OfflineInvoiceEntity(_tmpLocalId,_tmpCustomerName,_tmpItemsJson,_tmpTaxEnabled,_tmpModeOfPayment,_tmpGrandTotal,_tmpNetTotal,_tmpTaxAmount,_tmpCreatedAt,_tmpSyncStatus,_tmpSyncedInvoiceName,_tmpSyncError,_tmpPosProfile,_tmpKsaEinvQr,_tmpCashAmount,_tmpNetworkAmount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a one-shot list, not a Flow. It matches only rows whose status is exactly 'pending'.
   * With no ORDER BY, the order of rows is whatever SQLite returns. The flags request a read-only
   * call without a transaction.
   */
  public override suspend fun getPendingInvoices(): List<OfflineInvoiceEntity> {
    val _sql: String = "SELECT * FROM offline_invoices WHERE syncStatus = 'pending'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfItemsJson: Int = getColumnIndexOrThrow(_stmt, "itemsJson")
        val _columnIndexOfTaxEnabled: Int = getColumnIndexOrThrow(_stmt, "taxEnabled")
        val _columnIndexOfModeOfPayment: Int = getColumnIndexOrThrow(_stmt, "modeOfPayment")
        val _columnIndexOfGrandTotal: Int = getColumnIndexOrThrow(_stmt, "grandTotal")
        val _columnIndexOfNetTotal: Int = getColumnIndexOrThrow(_stmt, "netTotal")
        val _columnIndexOfTaxAmount: Int = getColumnIndexOrThrow(_stmt, "taxAmount")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfSyncedInvoiceName: Int = getColumnIndexOrThrow(_stmt, "syncedInvoiceName")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _columnIndexOfPosProfile: Int = getColumnIndexOrThrow(_stmt, "posProfile")
        val _columnIndexOfKsaEinvQr: Int = getColumnIndexOrThrow(_stmt, "ksaEinvQr")
        val _columnIndexOfCashAmount: Int = getColumnIndexOrThrow(_stmt, "cashAmount")
        val _columnIndexOfNetworkAmount: Int = getColumnIndexOrThrow(_stmt, "networkAmount")
        val _result: MutableList<OfflineInvoiceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OfflineInvoiceEntity
          val _tmpLocalId: String
          _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpItemsJson: String
          _tmpItemsJson = _stmt.getText(_columnIndexOfItemsJson)
          val _tmpTaxEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfTaxEnabled).toInt()
          _tmpTaxEnabled = _tmp != 0
          val _tmpModeOfPayment: String
          _tmpModeOfPayment = _stmt.getText(_columnIndexOfModeOfPayment)
          val _tmpGrandTotal: Double
          _tmpGrandTotal = _stmt.getDouble(_columnIndexOfGrandTotal)
          val _tmpNetTotal: Double
          _tmpNetTotal = _stmt.getDouble(_columnIndexOfNetTotal)
          val _tmpTaxAmount: Double
          _tmpTaxAmount = _stmt.getDouble(_columnIndexOfTaxAmount)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncStatus: String
          _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
          val _tmpSyncedInvoiceName: String?
          if (_stmt.isNull(_columnIndexOfSyncedInvoiceName)) {
            _tmpSyncedInvoiceName = null
          } else {
            _tmpSyncedInvoiceName = _stmt.getText(_columnIndexOfSyncedInvoiceName)
          }
          val _tmpSyncError: String?
          if (_stmt.isNull(_columnIndexOfSyncError)) {
            _tmpSyncError = null
          } else {
            _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          }
          val _tmpPosProfile: String?
          if (_stmt.isNull(_columnIndexOfPosProfile)) {
            _tmpPosProfile = null
          } else {
            _tmpPosProfile = _stmt.getText(_columnIndexOfPosProfile)
          }
          val _tmpKsaEinvQr: String?
          if (_stmt.isNull(_columnIndexOfKsaEinvQr)) {
            _tmpKsaEinvQr = null
          } else {
            _tmpKsaEinvQr = _stmt.getText(_columnIndexOfKsaEinvQr)
          }
          val _tmpCashAmount: Double?
          if (_stmt.isNull(_columnIndexOfCashAmount)) {
            _tmpCashAmount = null
          } else {
            _tmpCashAmount = _stmt.getDouble(_columnIndexOfCashAmount)
          }
          val _tmpNetworkAmount: Double?
          if (_stmt.isNull(_columnIndexOfNetworkAmount)) {
            _tmpNetworkAmount = null
          } else {
            _tmpNetworkAmount = _stmt.getDouble(_columnIndexOfNetworkAmount)
          }
          _item = OfflineInvoiceEntity(_tmpLocalId,_tmpCustomerName,_tmpItemsJson,_tmpTaxEnabled,_tmpModeOfPayment,_tmpGrandTotal,_tmpNetTotal,_tmpTaxAmount,_tmpCreatedAt,_tmpSyncStatus,_tmpSyncedInvoiceName,_tmpSyncError,_tmpPosProfile,_tmpKsaEinvQr,_tmpCashAmount,_tmpNetworkAmount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves one row to 'synced' and stores the server-side invoice name and QR text. A null qrText
   * writes NULL over any earlier QR value. syncError is not touched, so a row that failed earlier
   * keeps its old error text. An unknown localId matches no rows and raises no error.
   */
  public override suspend fun markSynced(
    localId: String,
    invoiceName: String,
    qrText: String?,
  ): Unit {
    val _sql: String = "UPDATE offline_invoices SET syncStatus = 'synced', syncedInvoiceName = ?, ksaEinvQr = ? WHERE localId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The argument indices follow the order of the ? marks in the SQL: 1 is the invoice name,
        // 2 is the QR text, 3 is the localId in the WHERE clause.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, invoiceName)
        _argIndex = 2
        if (qrText == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, qrText)
        }
        _argIndex = 3
        _stmt.bindText(_argIndex, localId)
        // A single step() runs the UPDATE. There are no result rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Marks one row 'failed' and records the error. A null error stores NULL in syncError.
   * syncedInvoiceName is left as it was.
   */
  public override suspend fun markFailed(localId: String, error: String?): Unit {
    val _sql: String = "UPDATE offline_invoices SET syncStatus = 'failed', syncError = ? WHERE localId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Index 1 is the syncError placeholder and index 2 is the localId in the WHERE clause,
        // matching the order of the ? marks.
        if (error == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, error)
        }
        _argIndex = 2
        _stmt.bindText(_argIndex, localId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Renames the customer on every invoice whose customerName equals the old name exactly, whatever
   * its sync status. SQLite's default = comparison is case-sensitive, so a row stored as "acme" is
   * not changed when the old name is "Acme".
   */
  public override suspend fun updateCustomerNameInInvoices(oldCustomerName: String,
      newCustomerName: String): Unit {
    val _sql: String = "UPDATE offline_invoices SET customerName = ? WHERE customerName = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Index 1 binds the new name for SET and index 2 binds the old name for WHERE. Swapping
        // them would search for the new name and write the old one.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, newCustomerName)
        _argIndex = 2
        _stmt.bindText(_argIndex, oldCustomerName)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes only rows whose status is 'synced'. Pending and failed rows stay so that they can be
   * retried.
   */
  public override suspend fun deleteSyncedInvoices(): Unit {
    val _sql: String = "DELETE FROM offline_invoices WHERE syncStatus = 'synced'"
    // A write inside a transaction like the other mutators. Because it changes `offline_invoices`,
    // collectors of getAllInvoices receive an updated list.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps directly to text, integer or real values
     * without a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
