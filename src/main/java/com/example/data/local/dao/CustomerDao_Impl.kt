/*
 * Implements CustomerDao on a RoomDatabase with hand-written SQLiteStatement code. One insert
 * adapter, built in init, binds every CustomerEntity field to an INSERT OR REPLACE statement and
 * serves both insert methods. Each read prepares its statement, looks up column indexes by name
 * and copies each row into a CustomerEntity. While copying, SQL NULL becomes Kotlin null and the
 * isSynced integer becomes a Boolean, and the statement is closed afterwards. Suspend methods run
 * through performSuspending, getCustomerByNameSync blocks through performBlocking, and
 * getAllCustomers returns a flow that reruns its query when the customers table changes.
 */
package com.example.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.local.entity.CustomerEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * The database passed in must hold a customers table with the eleven columns named below, or the
 * first read throws in getColumnIndexOrThrow.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
class CustomerDao_Impl(
  __db: RoomDatabase,
) : CustomerDao {
  /**
   * Every method opens its connection through this database.
   */
  private val __db: RoomDatabase
  
  /**
   * Shared by insertCustomer and insertCustomers, so the insert SQL and binding order are kept in
   * one place.
   */
  private val __insertAdapterOfCustomerEntity: EntityInsertAdapter<CustomerEntity>
  /**
   * Both fields are assigned once here, so each DAO instance reuses one adapter for every insert.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfCustomerEntity = object : EntityInsertAdapter<CustomerEntity>() {
      // OR REPLACE removes an existing row that clashes on a unique or primary key before
      // inserting, so inserting acts as an upsert; the eleven placeholders pair with the column
      // list by position.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `customers` (`name`,`customerName`,`taxId`,`customerType`,`addressLine1`,`buildingNumber`,`area`,`city`,`pincode`,`country`,`isSynced`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      // Bind indexes start at 1 and must follow the column order in createQuery, or every later
      // value lands in the wrong column; taxId is the third column, so it binds at 3.
      protected override fun bind(statement: SQLiteStatement, entity: CustomerEntity) {
        statement.bindText(1, entity.name)
        statement.bindText(2, entity.customerName)
        val _tmpTaxId: String? = entity.taxId
        // Nullable fields use bindNull instead of bindText, so absent values are stored as SQL
        // NULL and read back as null.
        if (_tmpTaxId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpTaxId)
        }
        val _tmpCustomerType: String? = entity.customerType
        if (_tmpCustomerType == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpCustomerType)
        }
        val _tmpAddressLine1: String? = entity.addressLine1
        if (_tmpAddressLine1 == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpAddressLine1)
        }
        val _tmpBuildingNumber: String? = entity.buildingNumber
        if (_tmpBuildingNumber == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpBuildingNumber)
        }
        val _tmpArea: String? = entity.area
        if (_tmpArea == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpArea)
        }
        val _tmpCity: String? = entity.city
        if (_tmpCity == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpCity)
        }
        val _tmpPincode: String? = entity.pincode
        if (_tmpPincode == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpPincode)
        }
        val _tmpCountry: String? = entity.country
        if (_tmpCountry == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpCountry)
        }
        // SQLite has no boolean type, so isSynced is stored as 1 or 0, and the isSynced = 0 and
        // isSynced = 1 queries depend on this encoding.
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(11, _tmp.toLong())
      }
    }
  }

  /**
   * The arguments false, true ask for a writable connection inside a transaction, so the row is
   * written whole or not at all.
   */
  public override suspend fun insertCustomer(customer: CustomerEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomerEntity.insert(_connection, customer)
  }

  /**
   * The whole list shares one transaction, so a failure partway keeps none of it, and an empty
   * list writes nothing.
   */
  public override suspend fun insertCustomers(customers: List<CustomerEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomerEntity.insert(_connection, customers)
  }

  /**
   * The flow is cold: each collector runs the query once, then again after every write that
   * touches the customers table.
   */
  public override fun getAllCustomers(): Flow<List<CustomerEntity>> {
    val _sql: String = "SELECT * FROM customers ORDER BY isSynced ASC, customerName ASC"
    // false means the read runs outside a transaction, and the array names customers as the one
    // table whose changes trigger a new emission.
    return createFlow(__db, false, arrayOf("customers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are resolved by name once, before the row loop, so physical column order does
        // not matter and a missing column throws instead of yielding wrong data.
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfTaxId: Int = getColumnIndexOrThrow(_stmt, "taxId")
        val _columnIndexOfCustomerType: Int = getColumnIndexOrThrow(_stmt, "customerType")
        val _columnIndexOfAddressLine1: Int = getColumnIndexOrThrow(_stmt, "addressLine1")
        val _columnIndexOfBuildingNumber: Int = getColumnIndexOrThrow(_stmt, "buildingNumber")
        val _columnIndexOfArea: Int = getColumnIndexOrThrow(_stmt, "area")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfPincode: Int = getColumnIndexOrThrow(_stmt, "pincode")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        // Stays empty when the table has no rows, so the flow emits an empty list rather than
        // skipping the emission.
        val _result: MutableList<CustomerEntity> = mutableListOf()
        // step returns true while a row is available and false after the last one, which ends the
        // loop.
        while (_stmt.step()) {
          val _item: CustomerEntity
          val _tmpName: String
          // name and customerName are read with no null check, unlike the eight columns below,
          // which each test isNull first.
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          // isNull is checked before getText so that SQL NULL becomes Kotlin null instead of text.
          val _tmpTaxId: String?
          if (_stmt.isNull(_columnIndexOfTaxId)) {
            _tmpTaxId = null
          } else {
            _tmpTaxId = _stmt.getText(_columnIndexOfTaxId)
          }
          val _tmpCustomerType: String?
          if (_stmt.isNull(_columnIndexOfCustomerType)) {
            _tmpCustomerType = null
          } else {
            _tmpCustomerType = _stmt.getText(_columnIndexOfCustomerType)
          }
          val _tmpAddressLine1: String?
          if (_stmt.isNull(_columnIndexOfAddressLine1)) {
            _tmpAddressLine1 = null
          } else {
            _tmpAddressLine1 = _stmt.getText(_columnIndexOfAddressLine1)
          }
          val _tmpBuildingNumber: String?
          if (_stmt.isNull(_columnIndexOfBuildingNumber)) {
            _tmpBuildingNumber = null
          } else {
            _tmpBuildingNumber = _stmt.getText(_columnIndexOfBuildingNumber)
          }
          val _tmpArea: String?
          if (_stmt.isNull(_columnIndexOfArea)) {
            _tmpArea = null
          } else {
            _tmpArea = _stmt.getText(_columnIndexOfArea)
          }
          val _tmpCity: String?
          if (_stmt.isNull(_columnIndexOfCity)) {
            _tmpCity = null
          } else {
            _tmpCity = _stmt.getText(_columnIndexOfCity)
          }
          val _tmpPincode: String?
          if (_stmt.isNull(_columnIndexOfPincode)) {
            _tmpPincode = null
          } else {
            _tmpPincode = _stmt.getText(_columnIndexOfPincode)
          }
          val _tmpCountry: String?
          if (_stmt.isNull(_columnIndexOfCountry)) {
            _tmpCountry = null
          } else {
            _tmpCountry = _stmt.getText(_columnIndexOfCountry)
          }
          val _tmpIsSynced: Boolean
          val _tmp: Int
          // Any nonzero integer reads as true: a stored 1 gives true and a stored 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          // Values are passed by position, so they must stay in the order of CustomerEntity's
          // constructor parameters.
          _item = CustomerEntity(_tmpName,_tmpCustomerName,_tmpTaxId,_tmpCustomerType,_tmpAddressLine1,_tmpBuildingNumber,_tmpArea,_tmpCity,_tmpPincode,_tmpCountry,_tmpIsSynced)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The query has no ORDER BY, so the order of the returned rows is not fixed.
   */
  public override suspend fun getUnsyncedCustomers(): List<CustomerEntity> {
    val _sql: String = "SELECT * FROM customers WHERE isSynced = 0"
    // The arguments true, false request a read-only connection without a transaction; the returned
    // list is a snapshot that never updates.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfTaxId: Int = getColumnIndexOrThrow(_stmt, "taxId")
        val _columnIndexOfCustomerType: Int = getColumnIndexOrThrow(_stmt, "customerType")
        val _columnIndexOfAddressLine1: Int = getColumnIndexOrThrow(_stmt, "addressLine1")
        val _columnIndexOfBuildingNumber: Int = getColumnIndexOrThrow(_stmt, "buildingNumber")
        val _columnIndexOfArea: Int = getColumnIndexOrThrow(_stmt, "area")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfPincode: Int = getColumnIndexOrThrow(_stmt, "pincode")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        // Empty when every customer is synced; rows are mapped exactly as in getAllCustomers.
        val _result: MutableList<CustomerEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CustomerEntity
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpTaxId: String?
          if (_stmt.isNull(_columnIndexOfTaxId)) {
            _tmpTaxId = null
          } else {
            _tmpTaxId = _stmt.getText(_columnIndexOfTaxId)
          }
          val _tmpCustomerType: String?
          if (_stmt.isNull(_columnIndexOfCustomerType)) {
            _tmpCustomerType = null
          } else {
            _tmpCustomerType = _stmt.getText(_columnIndexOfCustomerType)
          }
          val _tmpAddressLine1: String?
          if (_stmt.isNull(_columnIndexOfAddressLine1)) {
            _tmpAddressLine1 = null
          } else {
            _tmpAddressLine1 = _stmt.getText(_columnIndexOfAddressLine1)
          }
          val _tmpBuildingNumber: String?
          if (_stmt.isNull(_columnIndexOfBuildingNumber)) {
            _tmpBuildingNumber = null
          } else {
            _tmpBuildingNumber = _stmt.getText(_columnIndexOfBuildingNumber)
          }
          val _tmpArea: String?
          if (_stmt.isNull(_columnIndexOfArea)) {
            _tmpArea = null
          } else {
            _tmpArea = _stmt.getText(_columnIndexOfArea)
          }
          val _tmpCity: String?
          if (_stmt.isNull(_columnIndexOfCity)) {
            _tmpCity = null
          } else {
            _tmpCity = _stmt.getText(_columnIndexOfCity)
          }
          val _tmpPincode: String?
          if (_stmt.isNull(_columnIndexOfPincode)) {
            _tmpPincode = null
          } else {
            _tmpPincode = _stmt.getText(_columnIndexOfPincode)
          }
          val _tmpCountry: String?
          if (_stmt.isNull(_columnIndexOfCountry)) {
            _tmpCountry = null
          } else {
            _tmpCountry = _stmt.getText(_columnIndexOfCountry)
          }
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          _item = CustomerEntity(_tmpName,_tmpCustomerName,_tmpTaxId,_tmpCustomerType,_tmpAddressLine1,_tmpBuildingNumber,_tmpArea,_tmpCity,_tmpPincode,_tmpCountry,_tmpIsSynced)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first row whose name or customerName equals the argument, or null when none does.
   */
  public override suspend fun getCustomerByName(name: String): CustomerEntity? {
    // The same value is bound to both placeholders; a row with name C-001 and customerName Shop A
    // is found by passing either C-001 or Shop A.
    val _sql: String = "SELECT * FROM customers WHERE name = ? OR customerName = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are numbered from 1: index 1 feeds the name comparison and index 2 the
        // customerName comparison.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        _stmt.bindText(_argIndex, name)
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfTaxId: Int = getColumnIndexOrThrow(_stmt, "taxId")
        val _columnIndexOfCustomerType: Int = getColumnIndexOrThrow(_stmt, "customerType")
        val _columnIndexOfAddressLine1: Int = getColumnIndexOrThrow(_stmt, "addressLine1")
        val _columnIndexOfBuildingNumber: Int = getColumnIndexOrThrow(_stmt, "buildingNumber")
        val _columnIndexOfArea: Int = getColumnIndexOrThrow(_stmt, "area")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfPincode: Int = getColumnIndexOrThrow(_stmt, "pincode")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        // With LIMIT 1 at most one row comes back, so step is called once instead of in a loop.
        val _result: CustomerEntity?
        if (_stmt.step()) {
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpTaxId: String?
          if (_stmt.isNull(_columnIndexOfTaxId)) {
            _tmpTaxId = null
          } else {
            _tmpTaxId = _stmt.getText(_columnIndexOfTaxId)
          }
          val _tmpCustomerType: String?
          if (_stmt.isNull(_columnIndexOfCustomerType)) {
            _tmpCustomerType = null
          } else {
            _tmpCustomerType = _stmt.getText(_columnIndexOfCustomerType)
          }
          val _tmpAddressLine1: String?
          if (_stmt.isNull(_columnIndexOfAddressLine1)) {
            _tmpAddressLine1 = null
          } else {
            _tmpAddressLine1 = _stmt.getText(_columnIndexOfAddressLine1)
          }
          val _tmpBuildingNumber: String?
          if (_stmt.isNull(_columnIndexOfBuildingNumber)) {
            _tmpBuildingNumber = null
          } else {
            _tmpBuildingNumber = _stmt.getText(_columnIndexOfBuildingNumber)
          }
          val _tmpArea: String?
          if (_stmt.isNull(_columnIndexOfArea)) {
            _tmpArea = null
          } else {
            _tmpArea = _stmt.getText(_columnIndexOfArea)
          }
          val _tmpCity: String?
          if (_stmt.isNull(_columnIndexOfCity)) {
            _tmpCity = null
          } else {
            _tmpCity = _stmt.getText(_columnIndexOfCity)
          }
          val _tmpPincode: String?
          if (_stmt.isNull(_columnIndexOfPincode)) {
            _tmpPincode = null
          } else {
            _tmpPincode = _stmt.getText(_columnIndexOfPincode)
          }
          val _tmpCountry: String?
          if (_stmt.isNull(_columnIndexOfCountry)) {
            _tmpCountry = null
          } else {
            _tmpCountry = _stmt.getText(_columnIndexOfCountry)
          }
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          // Built only when step found a row, with the same positional order as the other reads.
          _result = CustomerEntity(_tmpName,_tmpCustomerName,_tmpTaxId,_tmpCustomerType,_tmpAddressLine1,_tmpBuildingNumber,_tmpArea,_tmpCity,_tmpPincode,_tmpCountry,_tmpIsSynced)
        } else {
          // No row matched either column, so null is returned instead of an error.
          _result = null
        }
        _result
      } finally {
        // Closes the statement on both the found and the not-found path.
        _stmt.close()
      }
    }
  }

  /**
   * Same query and mapping as getCustomerByName, for callers outside a coroutine.
   */
  public override fun getCustomerByNameSync(name: String): CustomerEntity? {
    val _sql: String = "SELECT * FROM customers WHERE name = ? OR customerName = ? LIMIT 1"
    // performBlocking runs the read on the calling thread and waits for the result.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        _stmt.bindText(_argIndex, name)
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfTaxId: Int = getColumnIndexOrThrow(_stmt, "taxId")
        val _columnIndexOfCustomerType: Int = getColumnIndexOrThrow(_stmt, "customerType")
        val _columnIndexOfAddressLine1: Int = getColumnIndexOrThrow(_stmt, "addressLine1")
        val _columnIndexOfBuildingNumber: Int = getColumnIndexOrThrow(_stmt, "buildingNumber")
        val _columnIndexOfArea: Int = getColumnIndexOrThrow(_stmt, "area")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfPincode: Int = getColumnIndexOrThrow(_stmt, "pincode")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _result: CustomerEntity?
        if (_stmt.step()) {
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpTaxId: String?
          if (_stmt.isNull(_columnIndexOfTaxId)) {
            _tmpTaxId = null
          } else {
            _tmpTaxId = _stmt.getText(_columnIndexOfTaxId)
          }
          val _tmpCustomerType: String?
          if (_stmt.isNull(_columnIndexOfCustomerType)) {
            _tmpCustomerType = null
          } else {
            _tmpCustomerType = _stmt.getText(_columnIndexOfCustomerType)
          }
          val _tmpAddressLine1: String?
          if (_stmt.isNull(_columnIndexOfAddressLine1)) {
            _tmpAddressLine1 = null
          } else {
            _tmpAddressLine1 = _stmt.getText(_columnIndexOfAddressLine1)
          }
          val _tmpBuildingNumber: String?
          if (_stmt.isNull(_columnIndexOfBuildingNumber)) {
            _tmpBuildingNumber = null
          } else {
            _tmpBuildingNumber = _stmt.getText(_columnIndexOfBuildingNumber)
          }
          val _tmpArea: String?
          if (_stmt.isNull(_columnIndexOfArea)) {
            _tmpArea = null
          } else {
            _tmpArea = _stmt.getText(_columnIndexOfArea)
          }
          val _tmpCity: String?
          if (_stmt.isNull(_columnIndexOfCity)) {
            _tmpCity = null
          } else {
            _tmpCity = _stmt.getText(_columnIndexOfCity)
          }
          val _tmpPincode: String?
          if (_stmt.isNull(_columnIndexOfPincode)) {
            _tmpPincode = null
          } else {
            _tmpPincode = _stmt.getText(_columnIndexOfPincode)
          }
          val _tmpCountry: String?
          if (_stmt.isNull(_columnIndexOfCountry)) {
            _tmpCountry = null
          } else {
            _tmpCountry = _stmt.getText(_columnIndexOfCountry)
          }
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          _result = CustomerEntity(_tmpName,_tmpCustomerName,_tmpTaxId,_tmpCustomerType,_tmpAddressLine1,_tmpBuildingNumber,_tmpArea,_tmpCity,_tmpPincode,_tmpCountry,_tmpIsSynced)
        } else {
          // No match yields null, as in the suspend version.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches only the name column, so a value equal to just customerName deletes nothing; no match
   * is not an error.
   */
  public override suspend fun deleteByName(name: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM customers WHERE name = ?"
    // use closes the statement after step, including when step throws.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, name)
      // One step runs the DELETE to completion; it produces no rows to read.
      _stmt.step()
    }
  }

  /**
   * Rows with isSynced = 0 are kept, so customers not yet synced survive this cleanup.
   */
  public override suspend fun deleteSyncedCustomers(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM customers WHERE isSynced = 1"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Removes every row inside a transaction, after which collectors of getAllCustomers receive an
   * empty list.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM customers"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Empty because every column maps to String or Boolean, which need no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
