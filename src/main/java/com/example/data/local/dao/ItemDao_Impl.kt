/*
 * Stores and reads ItemEntity rows in the Room table items. An insert adapter is built once in the
 * constructor and turns each entity into one INSERT OR REPLACE row. insertItems and deleteAll run
 * as suspending writes inside a transaction. getAllItems returns a Flow that runs its query again
 * whenever the items table changes, and it maps each row back into an ItemEntity.
 */
package com.example.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.local.entity.ItemEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("unchecked_cast", "RedundantVisibilityModifier", "RedundantUnitReturnType", "RemoveExplicitTypeArguments", "LocalVariableName", "ConvertToStringTemplate", "UNUSED_ANONYMOUS_PARAMETER", "REDUNDANT_PROJECTION", "RemoveRedundantSpreadOperator", "SpellCheckingInspection", "DEPRECATION")
public class ItemDao_Impl(
  __db: RoomDatabase,
) : ItemDao {
  /**
   * Every method runs its statements on this one database.
   */
  private val __db: RoomDatabase

  /**
   * The adapter is built once and reused by every insertItems call, so its SQL text is not rebuilt
   * for each batch.
   */
  private val __insertAdapterOfItemEntity: EntityInsertAdapter<ItemEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfItemEntity = object : EntityInsertAdapter<ItemEntity>() {
      // OR REPLACE means that a row clashing with an existing unique key removes the old row and
      // stores the new one, so inserting the same items again overwrites them instead of failing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `items` (`name`,`itemName`,`image`,`price`,`itemNameAr`,`itemNameEn`,`itemNameUr`,`itemNameBn`) VALUES (?,?,?,?,?,?,?,?)"

      // Placeholder indexes start at 1 and must follow the column order in the query above. The
      // nullable fields are written with bindNull, so a null image is stored as SQL NULL.
      protected override fun bind(statement: SQLiteStatement, entity: ItemEntity) {
        statement.bindText(1, entity.name)
        statement.bindText(2, entity.itemName)
        val _tmpImage: String? = entity.image
        if (_tmpImage == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpImage)
        }
        statement.bindDouble(4, entity.price)
        val _tmpItemNameAr: String? = entity.itemNameAr
        if (_tmpItemNameAr == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpItemNameAr)
        }
        val _tmpItemNameEn: String? = entity.itemNameEn
        if (_tmpItemNameEn == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpItemNameEn)
        }
        val _tmpItemNameUr: String? = entity.itemNameUr
        if (_tmpItemNameUr == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpItemNameUr)
        }
        val _tmpItemNameBn: String? = entity.itemNameBn
        if (_tmpItemNameBn == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpItemNameBn)
        }
      }
    }
  }

  /**
   * The flags mean a write (not read-only) inside a transaction, so the whole list is stored as
   * one unit.
   */
  public override suspend fun insertItems(items: List<ItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfItemEntity.insert(_connection, items)
  }

  public override fun getAllItems(): Flow<List<ItemEntity>> {
    // With SQLite's default binary collation, uppercase sorts before lowercase, so "Zebra" comes
    // before "apple".
    val _sql: String = "SELECT * FROM items ORDER BY itemName ASC"
    // The Flow watches the items table, so writes from insertItems or deleteAll make it query
    // again and emit a fresh list.
    return createFlow(__db, false, arrayOf("items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up once for each query, not for each row. A missing column
        // throws here instead of reading the wrong field.
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfItemName: Int = getColumnIndexOrThrow(_stmt, "itemName")
        val _columnIndexOfImage: Int = getColumnIndexOrThrow(_stmt, "image")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfItemNameAr: Int = getColumnIndexOrThrow(_stmt, "itemNameAr")
        val _columnIndexOfItemNameEn: Int = getColumnIndexOrThrow(_stmt, "itemNameEn")
        val _columnIndexOfItemNameUr: Int = getColumnIndexOrThrow(_stmt, "itemNameUr")
        val _columnIndexOfItemNameBn: Int = getColumnIndexOrThrow(_stmt, "itemNameBn")
        val _result: MutableList<ItemEntity> = mutableListOf()
        // step returns false after the last row, so an empty table yields an empty list.
        while (_stmt.step()) {
          val _item: ItemEntity
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpItemName: String
          _tmpItemName = _stmt.getText(_columnIndexOfItemName)
          val _tmpImage: String?
          if (_stmt.isNull(_columnIndexOfImage)) {
            _tmpImage = null
          } else {
            _tmpImage = _stmt.getText(_columnIndexOfImage)
          }
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpItemNameAr: String?
          if (_stmt.isNull(_columnIndexOfItemNameAr)) {
            _tmpItemNameAr = null
          } else {
            _tmpItemNameAr = _stmt.getText(_columnIndexOfItemNameAr)
          }
          val _tmpItemNameEn: String?
          if (_stmt.isNull(_columnIndexOfItemNameEn)) {
            _tmpItemNameEn = null
          } else {
            _tmpItemNameEn = _stmt.getText(_columnIndexOfItemNameEn)
          }
          val _tmpItemNameUr: String?
          if (_stmt.isNull(_columnIndexOfItemNameUr)) {
            _tmpItemNameUr = null
          } else {
            _tmpItemNameUr = _stmt.getText(_columnIndexOfItemNameUr)
          }
          val _tmpItemNameBn: String?
          if (_stmt.isNull(_columnIndexOfItemNameBn)) {
            _tmpItemNameBn = null
          } else {
            _tmpItemNameBn = _stmt.getText(_columnIndexOfItemNameBn)
          }
          // The arguments must stay in the same order as ItemEntity's constructor parameters.
          _item = ItemEntity(_tmpName,_tmpItemName,_tmpImage,_tmpPrice,_tmpItemNameAr,_tmpItemNameEn,_tmpItemNameUr,_tmpItemNameBn)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed in finally, so it is released even if reading a row throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM items"
    // One step runs the DELETE. Observers of getAllItems then receive an empty list.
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
     * An empty list is returned because every column maps directly to text or a double.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
