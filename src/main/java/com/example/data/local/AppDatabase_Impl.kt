/*
 * Builds and checks the local SQLite schema of four tables (items, customers, pos_settings,
 * offline_invoices) and hands out one data-access object per table group. When a connection opens,
 * the delegate from createOpenDelegate creates any missing tables. Then onValidateSchema compares
 * each live table with its expected layout and reports the first mismatch, and onOpen starts the
 * invalidation tracker built in createInvalidationTracker. The table names repeat in
 * createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables,
 * so adding or renaming a table or column means changing all of those places together, along with
 * the identity hash.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

import com.example.data.local.dao.CustomerDao
import com.example.data.local.dao.CustomerDao_Impl
import com.example.data.local.dao.InvoiceDao
import com.example.data.local.dao.InvoiceDao_Impl
import com.example.data.local.dao.ItemDao
import com.example.data.local.dao.ItemDao_Impl
import com.example.data.local.dao.PosSettingsDao
import com.example.data.local.dao.PosSettingsDao_Impl

import kotlin.reflect.KClass

/**
 * Supplies the schema callbacks, the invalidation tracker and the DAO instances that the
 * AppDatabase base type asks for through the overridden methods below.
 */
public class AppDatabase_Impl : AppDatabase() {
    /**
     * Each DAO is built lazily on first access and then reused. Kotlin's lazy defaults to
     * synchronized initialization, so concurrent first calls still produce one instance. Each DAO
     * receives this database as its constructor argument.
     */
    private val _itemDao: Lazy<ItemDao> = lazy {
        ItemDao_Impl(this)
    }

    private val _customerDao: Lazy<CustomerDao> = lazy {
        CustomerDao_Impl(this)
    }

    private val _posSettingsDao: Lazy<PosSettingsDao> = lazy {
        PosSettingsDao_Impl(this)
    }

    private val _invoiceDao: Lazy<InvoiceDao> = lazy {
        InvoiceDao_Impl(this)
    }

    /**
     * The returned delegate holds the callbacks run while the database opens. The first
     * constructor argument is the schema version, and the two strings are identity hashes checked
     * against the value kept in room_master_table.
     */
    protected override fun createOpenDelegate(): RoomOpenDelegate {
        val _openDelegate = object : RoomOpenDelegate(10, "bcda9e59c26bdd257629b19e00cf00b5",
            "dd2e52fe50ff16881899cbad6921ba2a") {
            // Runs on a fresh database, and IF NOT EXISTS makes each statement do nothing for a
            // table that is already present. Column types and NOT NULL flags here must match the
            // expected TableInfo in onValidateSchema, or the check fails right after creation.
            public override fun createAllTables(connection: SQLiteConnection) {
                connection.execSQL("CREATE TABLE IF NOT EXISTS `items` (`name` TEXT NOT NULL, `itemName` TEXT NOT NULL, `image` TEXT, `price` REAL NOT NULL, `itemNameAr` TEXT, `itemNameEn` TEXT, `itemNameUr` TEXT, `itemNameBn` TEXT, PRIMARY KEY(`name`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `customers` (`name` TEXT NOT NULL, `customerName` TEXT NOT NULL, `taxId` TEXT, `customerType` TEXT, `addressLine1` TEXT, `buildingNumber` TEXT, `area` TEXT, `city` TEXT, `pincode` TEXT, `country` TEXT, `isSynced` INTEGER NOT NULL, PRIMARY KEY(`name`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `pos_settings` (`id` INTEGER NOT NULL, `posProfile` TEXT, `warehouse` TEXT, `priceList` TEXT, `company` TEXT, `defaultCustomer` TEXT, `currency` TEXT NOT NULL, `headerRaw` TEXT, `footerRaw` TEXT, `charsPerLine` INTEGER NOT NULL, `fontScalePercent` INTEGER NOT NULL, `lineSpacingPercent` INTEGER NOT NULL, `paperSize` TEXT NOT NULL, `contentWidthPercent` INTEGER NOT NULL, `defaultCharsPerLine` INTEGER NOT NULL, `defaultFontScalePercent` INTEGER NOT NULL, `defaultLineSpacingPercent` INTEGER NOT NULL, `defaultPaperSize` TEXT NOT NULL, `defaultContentWidthPercent` INTEGER NOT NULL, `latestAppVersion` TEXT, `minAppVersion` TEXT, `appDownloadLink` TEXT, `noTaxCompany` INTEGER NOT NULL, `enableTax` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `offline_invoices` (`localId` TEXT NOT NULL, `customerName` TEXT NOT NULL, `itemsJson` TEXT NOT NULL, `taxEnabled` INTEGER NOT NULL, `modeOfPayment` TEXT NOT NULL, `grandTotal` REAL NOT NULL, `netTotal` REAL NOT NULL, `taxAmount` REAL NOT NULL, `createdAt` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `syncedInvoiceName` TEXT, `syncError` TEXT, `posProfile` TEXT, `ksaEinvQr` TEXT, `cashAmount` REAL, `networkAmount` REAL, PRIMARY KEY(`localId`))")
                // room_master_table records the schema identity hash that later opens compare
                // against.
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // INSERT OR REPLACE on a fixed id overwrites the same row on each run instead of
                // adding another. The stored string equals the first hash passed to the delegate
                // above, so a later open sees a matching identity.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bcda9e59c26bdd257629b19e00cf00b5')")
            }

            // Drops the four entity tables but leaves room_master_table. It is used when the
            // database is rebuilt from scratch, after which createAllTables recreates the tables.
            public override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `items`")
                connection.execSQL("DROP TABLE IF EXISTS `customers`")
                connection.execSQL("DROP TABLE IF EXISTS `pos_settings`")
                connection.execSQL("DROP TABLE IF EXISTS `offline_invoices`")
            }

            // No extra work follows first creation, because all table setup is in createAllTables.
            public override fun onCreate(connection: SQLiteConnection) {
            }

            // Connects the invalidation tracker to this connection, so observers of the tables
            // named in createInvalidationTracker hear about row changes. Without this call,
            // observable queries would not refresh.
            public override fun onOpen(connection: SQLiteConnection) {
                internalInitInvalidationTracker(connection)
            }

            // Removes full-text-search sync triggers before migrations run; this schema declares
            // no FTS table, and the shadow table map below is empty.
            public override fun onPreMigrate(connection: SQLiteConnection): Unit = dropFtsSyncTriggers(connection)

            // No post-migration work is done here.
            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            // Checks the tables in a fixed order (items, customers, pos_settings,
            // offline_invoices) and returns at the first mismatch, so a failure message names only
            // one table even when several differ. For each table, an expected TableInfo is built
            // from a column map and compared with read(connection, name), which reads the live
            // table's layout.
            public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                val _columnsItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
                // The Column arguments are name, SQL type, NOT NULL flag, primary key position,
                // default value and a source flag. Position 1 marks name as the first and only key
                // column, matching PRIMARY KEY(`name`), while 0 means the column is not part of
                // the key. A nullable column such as image passes false for NOT NULL.
                _columnsItems.put("name", TableInfo.Column("name", "TEXT", true, 1, null, 1))
                _columnsItems.put("itemName", TableInfo.Column("itemName", "TEXT", true, 0, null, 1))
                _columnsItems.put("image", TableInfo.Column("image", "TEXT", false, 0, null, 1))
                _columnsItems.put("price", TableInfo.Column("price", "REAL", true, 0, null, 1))
                _columnsItems.put("itemNameAr", TableInfo.Column("itemNameAr", "TEXT", false, 0, null, 1))
                _columnsItems.put("itemNameEn", TableInfo.Column("itemNameEn", "TEXT", false, 0, null, 1))
                _columnsItems.put("itemNameUr", TableInfo.Column("itemNameUr", "TEXT", false, 0, null, 1))
                _columnsItems.put("itemNameBn", TableInfo.Column("itemNameBn", "TEXT", false, 0, null, 1))
                // Empty foreign-key and index sets mean the live table must have none either.
                // Adding an index to the DDL without listing it here makes validation fail.
                val _foreignKeysItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesItems: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoItems: TableInfo = TableInfo("items", _columnsItems, _foreignKeysItems, _indicesItems)
                val _existingItems: TableInfo = read(connection, "items")
                // TableInfo equality covers the table name, columns, foreign keys and indices. For
                // example, if an existing install lacks itemNameBn, the live table reads back with
                // seven columns against the eight expected here, so this branch returns a failure.
                if (!_infoItems.equals(_existingItems)) {
                    // trimMargin strips the leading "|" margins and the blank first line. The
                    // message therefore reads "items(com.example.data.local.entity.ItemEntity).",
                    // a newline, " Expected:", a newline, the expected TableInfo, a newline, "
                    // Found:", a newline, and then the live TableInfo. The false flag reports the
                    // mismatch to the caller.
                    return RoomOpenDelegate.ValidationResult(false, """
                            |items(com.example.data.local.entity.ItemEntity).
                            | Expected:
                            |""".trimMargin() + _infoItems + """
                            |
                            | Found:
                            |""".trimMargin() + _existingItems)
                }
                // Customers follows the same pattern; besides the key column name, only
                // customerName and isSynced are NOT NULL.
                val _columnsCustomers: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsCustomers.put("name", TableInfo.Column("name", "TEXT", true, 1, null, 1))
                _columnsCustomers.put("customerName", TableInfo.Column("customerName", "TEXT", true, 0, null, 1))
                _columnsCustomers.put("taxId", TableInfo.Column("taxId", "TEXT", false, 0, null, 1))
                _columnsCustomers.put("customerType", TableInfo.Column("customerType", "TEXT", false, 0, null, 1))
                _columnsCustomers.put("addressLine1", TableInfo.Column("addressLine1", "TEXT", false, 0, null, 1))
                _columnsCustomers.put("buildingNumber", TableInfo.Column("buildingNumber", "TEXT", false, 0, null, 1))
                _columnsCustomers.put("area", TableInfo.Column("area", "TEXT", false, 0, null, 1))
                _columnsCustomers.put("city", TableInfo.Column("city", "TEXT", false, 0, null, 1))
                _columnsCustomers.put("pincode", TableInfo.Column("pincode", "TEXT", false, 0, null, 1))
                _columnsCustomers.put("country", TableInfo.Column("country", "TEXT", false, 0, null, 1))
                _columnsCustomers.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0, null, 1))
                val _foreignKeysCustomers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesCustomers: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoCustomers: TableInfo = TableInfo("customers", _columnsCustomers, _foreignKeysCustomers,
                    _indicesCustomers)
                val _existingCustomers: TableInfo = read(connection, "customers")
                if (!_infoCustomers.equals(_existingCustomers)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |customers(com.example.data.local.entity.CustomerEntity).
                            | Expected:
                            |""".trimMargin() + _infoCustomers + """
                            |
                            | Found:
                            |""".trimMargin() + _existingCustomers)
                }
                // pos_settings uses the INTEGER key id. Each printing setting (charsPerLine,
                // fontScalePercent, lineSpacingPercent, paperSize, contentWidthPercent) is paired
                // with a NOT NULL default-prefixed column, so all ten columns must exist on both
                // sides of the comparison.
                val _columnsPosSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsPosSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
                _columnsPosSettings.put("posProfile", TableInfo.Column("posProfile", "TEXT", false, 0, null, 1))
                _columnsPosSettings.put("warehouse", TableInfo.Column("warehouse", "TEXT", false, 0, null, 1))
                _columnsPosSettings.put("priceList", TableInfo.Column("priceList", "TEXT", false, 0, null, 1))
                _columnsPosSettings.put("company", TableInfo.Column("company", "TEXT", false, 0, null, 1))
                _columnsPosSettings.put("defaultCustomer", TableInfo.Column("defaultCustomer", "TEXT", false, 0, null, 1))
                _columnsPosSettings.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, 1))
                _columnsPosSettings.put("headerRaw", TableInfo.Column("headerRaw", "TEXT", false, 0, null, 1))
                _columnsPosSettings.put("footerRaw", TableInfo.Column("footerRaw", "TEXT", false, 0, null, 1))
                _columnsPosSettings.put("charsPerLine", TableInfo.Column("charsPerLine", "INTEGER", true, 0, null, 1))
                _columnsPosSettings.put("fontScalePercent", TableInfo.Column("fontScalePercent", "INTEGER", true, 0, null,
                    1))
                _columnsPosSettings.put("lineSpacingPercent", TableInfo.Column("lineSpacingPercent", "INTEGER", true, 0,
                    null, 1))
                _columnsPosSettings.put("paperSize", TableInfo.Column("paperSize", "TEXT", true, 0, null, 1))
                _columnsPosSettings.put("contentWidthPercent", TableInfo.Column("contentWidthPercent", "INTEGER", true, 0,
                    null, 1))
                _columnsPosSettings.put("defaultCharsPerLine", TableInfo.Column("defaultCharsPerLine", "INTEGER", true, 0,
                    null, 1))
                _columnsPosSettings.put("defaultFontScalePercent", TableInfo.Column("defaultFontScalePercent", "INTEGER",
                    true, 0, null, 1))
                _columnsPosSettings.put("defaultLineSpacingPercent", TableInfo.Column("defaultLineSpacingPercent",
                    "INTEGER", true, 0, null, 1))
                _columnsPosSettings.put("defaultPaperSize", TableInfo.Column("defaultPaperSize", "TEXT", true, 0, null, 1))
                _columnsPosSettings.put("defaultContentWidthPercent", TableInfo.Column("defaultContentWidthPercent",
                    "INTEGER", true, 0, null, 1))
                _columnsPosSettings.put("latestAppVersion", TableInfo.Column("latestAppVersion", "TEXT", false, 0, null,
                    1))
                _columnsPosSettings.put("minAppVersion", TableInfo.Column("minAppVersion", "TEXT", false, 0, null, 1))
                _columnsPosSettings.put("appDownloadLink", TableInfo.Column("appDownloadLink", "TEXT", false, 0, null, 1))
                _columnsPosSettings.put("noTaxCompany", TableInfo.Column("noTaxCompany", "INTEGER", true, 0, null, 1))
                _columnsPosSettings.put("enableTax", TableInfo.Column("enableTax", "INTEGER", true, 0, null, 1))
                val _foreignKeysPosSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesPosSettings: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoPosSettings: TableInfo = TableInfo("pos_settings", _columnsPosSettings, _foreignKeysPosSettings,
                    _indicesPosSettings)
                val _existingPosSettings: TableInfo = read(connection, "pos_settings")
                if (!_infoPosSettings.equals(_existingPosSettings)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |pos_settings(com.example.data.local.entity.PosSettingsEntity).
                            | Expected:
                            |""".trimMargin() + _infoPosSettings + """
                            |
                            | Found:
                            |""".trimMargin() + _existingPosSettings)
                }
                // offline_invoices is keyed by the TEXT column localId. grandTotal, netTotal and
                // taxAmount are REAL NOT NULL, while cashAmount and networkAmount are nullable
                // REAL, so a row may hold neither split amount.
                val _columnsOfflineInvoices: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsOfflineInvoices.put("localId", TableInfo.Column("localId", "TEXT", true, 1, null, 1))
                _columnsOfflineInvoices.put("customerName", TableInfo.Column("customerName", "TEXT", true, 0, null, 1))
                _columnsOfflineInvoices.put("itemsJson", TableInfo.Column("itemsJson", "TEXT", true, 0, null, 1))
                _columnsOfflineInvoices.put("taxEnabled", TableInfo.Column("taxEnabled", "INTEGER", true, 0, null, 1))
                _columnsOfflineInvoices.put("modeOfPayment", TableInfo.Column("modeOfPayment", "TEXT", true, 0, null, 1))
                _columnsOfflineInvoices.put("grandTotal", TableInfo.Column("grandTotal", "REAL", true, 0, null, 1))
                _columnsOfflineInvoices.put("netTotal", TableInfo.Column("netTotal", "REAL", true, 0, null, 1))
                _columnsOfflineInvoices.put("taxAmount", TableInfo.Column("taxAmount", "REAL", true, 0, null, 1))
                _columnsOfflineInvoices.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
                _columnsOfflineInvoices.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0, null, 1))
                _columnsOfflineInvoices.put("syncedInvoiceName", TableInfo.Column("syncedInvoiceName", "TEXT", false, 0,
                    null, 1))
                _columnsOfflineInvoices.put("syncError", TableInfo.Column("syncError", "TEXT", false, 0, null, 1))
                _columnsOfflineInvoices.put("posProfile", TableInfo.Column("posProfile", "TEXT", false, 0, null, 1))
                _columnsOfflineInvoices.put("ksaEinvQr", TableInfo.Column("ksaEinvQr", "TEXT", false, 0, null, 1))
                _columnsOfflineInvoices.put("cashAmount", TableInfo.Column("cashAmount", "REAL", false, 0, null, 1))
                _columnsOfflineInvoices.put("networkAmount", TableInfo.Column("networkAmount", "REAL", false, 0, null, 1))
                val _foreignKeysOfflineInvoices: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesOfflineInvoices: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoOfflineInvoices: TableInfo = TableInfo("offline_invoices", _columnsOfflineInvoices,
                    _foreignKeysOfflineInvoices, _indicesOfflineInvoices)
                val _existingOfflineInvoices: TableInfo = read(connection, "offline_invoices")
                if (!_infoOfflineInvoices.equals(_existingOfflineInvoices)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |offline_invoices(com.example.data.local.entity.OfflineInvoiceEntity).
                            | Expected:
                            |""".trimMargin() + _infoOfflineInvoices + """
                            |
                            | Found:
                            |""".trimMargin() + _existingOfflineInvoices)
                }
                // Reached only when all four tables match; a true flag with a null message signals
                // success.
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    /**
     * The empty shadow map means no FTS table maps to a content table, and the empty view map
     * means no database view depends on these tables.
     */
    protected override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        // The tracker watches only the four names passed here. A table left out of this list would
        // never notify observers of its changes.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "items", "customers", "pos_settings",
            "offline_invoices")
    }

    /**
     * Deletes the rows of the listed tables but keeps their schema, and it leaves
     * room_master_table alone because that table is not listed.
     */
    public override fun clearAllTables() {
        // The false argument tells performClear that no foreign keys need handling, which fits
        // because every foreign-key set declared above is empty.
        super.performClear(false, "items", "customers", "pos_settings", "offline_invoices")
    }

    /**
     * Maps each DAO interface to the converter classes its implementation requests, so the base
     * class can check that the required converters were registered.
     */
    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        _typeConvertersMap.put(ItemDao::class, ItemDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(CustomerDao::class, CustomerDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(PosSettingsDao::class, PosSettingsDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(InvoiceDao::class, InvoiceDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    /**
     * No auto-migration specs are needed, so this returns a new empty set.
     */
    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        return _autoMigrationSpecsSet
    }

    /**
     * Returns an empty list, so this class contributes no automatic migrations and ignores
     * autoMigrationSpecs.
     */
    public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
            List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        return _autoMigrations
    }

    /**
     * Each accessor reads its lazy field, so the first call builds the DAO and later calls return
     * the same object.
     */
    public override fun itemDao(): ItemDao = _itemDao.value

    public override fun customerDao(): CustomerDao = _customerDao.value

    public override fun posSettingsDao(): PosSettingsDao = _posSettingsDao.value

    public override fun invoiceDao(): InvoiceDao = _invoiceDao.value
}
