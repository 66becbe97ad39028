package com.example.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.local.entity.PosSettingsEntity
import javax.`annotation`.processing.Generated
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class PosSettingsDao_Impl(
  __db: RoomDatabase,
) : PosSettingsDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPosSettingsEntity: EntityInsertAdapter<PosSettingsEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPosSettingsEntity = object : EntityInsertAdapter<PosSettingsEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `pos_settings` (`id`,`posProfile`,`warehouse`,`priceList`,`company`,`defaultCustomer`,`currency`,`headerRaw`,`footerRaw`,`charsPerLine`,`fontScalePercent`,`lineSpacingPercent`,`paperSize`,`contentWidthPercent`,`defaultCharsPerLine`,`defaultFontScalePercent`,`defaultLineSpacingPercent`,`defaultPaperSize`,`defaultContentWidthPercent`,`latestAppVersion`,`minAppVersion`,`appDownloadLink`,`noTaxCompany`,`enableTax`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PosSettingsEntity) {
        statement.bindLong(1, entity.id.toLong())
        val _tmpPosProfile: String? = entity.posProfile
        if (_tmpPosProfile == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpPosProfile)
        }
        val _tmpWarehouse: String? = entity.warehouse
        if (_tmpWarehouse == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpWarehouse)
        }
        val _tmpPriceList: String? = entity.priceList
        if (_tmpPriceList == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPriceList)
        }
        val _tmpCompany: String? = entity.company
        if (_tmpCompany == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpCompany)
        }
        val _tmpDefaultCustomer: String? = entity.defaultCustomer
        if (_tmpDefaultCustomer == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpDefaultCustomer)
        }
        statement.bindText(7, entity.currency)
        val _tmpHeaderRaw: String? = entity.headerRaw
        if (_tmpHeaderRaw == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpHeaderRaw)
        }
        val _tmpFooterRaw: String? = entity.footerRaw
        if (_tmpFooterRaw == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpFooterRaw)
        }
        statement.bindLong(10, entity.charsPerLine.toLong())
        statement.bindLong(11, entity.fontScalePercent.toLong())
        statement.bindLong(12, entity.lineSpacingPercent.toLong())
        statement.bindText(13, entity.paperSize)
        statement.bindLong(14, entity.contentWidthPercent.toLong())
        statement.bindLong(15, entity.defaultCharsPerLine.toLong())
        statement.bindLong(16, entity.defaultFontScalePercent.toLong())
        statement.bindLong(17, entity.defaultLineSpacingPercent.toLong())
        statement.bindText(18, entity.defaultPaperSize)
        statement.bindLong(19, entity.defaultContentWidthPercent.toLong())
        val _tmpLatestAppVersion: String? = entity.latestAppVersion
        if (_tmpLatestAppVersion == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpLatestAppVersion)
        }
        val _tmpMinAppVersion: String? = entity.minAppVersion
        if (_tmpMinAppVersion == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpMinAppVersion)
        }
        val _tmpAppDownloadLink: String? = entity.appDownloadLink
        if (_tmpAppDownloadLink == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpAppDownloadLink)
        }
        val _tmp: Int = if (entity.noTaxCompany) 1 else 0
        statement.bindLong(23, _tmp.toLong())
        val _tmp_1: Int = if (entity.enableTax) 1 else 0
        statement.bindLong(24, _tmp_1.toLong())
      }
    }
  }

  public override suspend fun insertSettings(settings: PosSettingsEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPosSettingsEntity.insert(_connection, settings)
  }

  public override fun getSettings(): Flow<PosSettingsEntity?> {
    val _sql: String = "SELECT * FROM pos_settings WHERE id = 1"
    return createFlow(__db, false, arrayOf("pos_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPosProfile: Int = getColumnIndexOrThrow(_stmt, "posProfile")
        val _columnIndexOfWarehouse: Int = getColumnIndexOrThrow(_stmt, "warehouse")
        val _columnIndexOfPriceList: Int = getColumnIndexOrThrow(_stmt, "priceList")
        val _columnIndexOfCompany: Int = getColumnIndexOrThrow(_stmt, "company")
        val _columnIndexOfDefaultCustomer: Int = getColumnIndexOrThrow(_stmt, "defaultCustomer")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfHeaderRaw: Int = getColumnIndexOrThrow(_stmt, "headerRaw")
        val _columnIndexOfFooterRaw: Int = getColumnIndexOrThrow(_stmt, "footerRaw")
        val _columnIndexOfCharsPerLine: Int = getColumnIndexOrThrow(_stmt, "charsPerLine")
        val _columnIndexOfFontScalePercent: Int = getColumnIndexOrThrow(_stmt, "fontScalePercent")
        val _columnIndexOfLineSpacingPercent: Int = getColumnIndexOrThrow(_stmt, "lineSpacingPercent")
        val _columnIndexOfPaperSize: Int = getColumnIndexOrThrow(_stmt, "paperSize")
        val _columnIndexOfContentWidthPercent: Int = getColumnIndexOrThrow(_stmt, "contentWidthPercent")
        val _columnIndexOfDefaultCharsPerLine: Int = getColumnIndexOrThrow(_stmt, "defaultCharsPerLine")
        val _columnIndexOfDefaultFontScalePercent: Int = getColumnIndexOrThrow(_stmt, "defaultFontScalePercent")
        val _columnIndexOfDefaultLineSpacingPercent: Int = getColumnIndexOrThrow(_stmt, "defaultLineSpacingPercent")
        val _columnIndexOfDefaultPaperSize: Int = getColumnIndexOrThrow(_stmt, "defaultPaperSize")
        val _columnIndexOfDefaultContentWidthPercent: Int = getColumnIndexOrThrow(_stmt, "defaultContentWidthPercent")
        val _columnIndexOfLatestAppVersion: Int = getColumnIndexOrThrow(_stmt, "latestAppVersion")
        val _columnIndexOfMinAppVersion: Int = getColumnIndexOrThrow(_stmt, "minAppVersion")
        val _columnIndexOfAppDownloadLink: Int = getColumnIndexOrThrow(_stmt, "appDownloadLink")
        val _columnIndexOfNoTaxCompany: Int = getColumnIndexOrThrow(_stmt, "noTaxCompany")
        val _columnIndexOfEnableTax: Int = getColumnIndexOrThrow(_stmt, "enableTax")
        val _result: PosSettingsEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpPosProfile: String?
          if (_stmt.isNull(_columnIndexOfPosProfile)) {
            _tmpPosProfile = null
          } else {
            _tmpPosProfile = _stmt.getText(_columnIndexOfPosProfile)
          }
          val _tmpWarehouse: String?
          if (_stmt.isNull(_columnIndexOfWarehouse)) {
            _tmpWarehouse = null
          } else {
            _tmpWarehouse = _stmt.getText(_columnIndexOfWarehouse)
          }
          val _tmpPriceList: String?
          if (_stmt.isNull(_columnIndexOfPriceList)) {
            _tmpPriceList = null
          } else {
            _tmpPriceList = _stmt.getText(_columnIndexOfPriceList)
          }
          val _tmpCompany: String?
          if (_stmt.isNull(_columnIndexOfCompany)) {
            _tmpCompany = null
          } else {
            _tmpCompany = _stmt.getText(_columnIndexOfCompany)
          }
          val _tmpDefaultCustomer: String?
          if (_stmt.isNull(_columnIndexOfDefaultCustomer)) {
            _tmpDefaultCustomer = null
          } else {
            _tmpDefaultCustomer = _stmt.getText(_columnIndexOfDefaultCustomer)
          }
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpHeaderRaw: String?
          if (_stmt.isNull(_columnIndexOfHeaderRaw)) {
            _tmpHeaderRaw = null
          } else {
            _tmpHeaderRaw = _stmt.getText(_columnIndexOfHeaderRaw)
          }
          val _tmpFooterRaw: String?
          if (_stmt.isNull(_columnIndexOfFooterRaw)) {
            _tmpFooterRaw = null
          } else {
            _tmpFooterRaw = _stmt.getText(_columnIndexOfFooterRaw)
          }
          val _tmpCharsPerLine: Int
          _tmpCharsPerLine = _stmt.getLong(_columnIndexOfCharsPerLine).toInt()
          val _tmpFontScalePercent: Int
          _tmpFontScalePercent = _stmt.getLong(_columnIndexOfFontScalePercent).toInt()
          val _tmpLineSpacingPercent: Int
          _tmpLineSpacingPercent = _stmt.getLong(_columnIndexOfLineSpacingPercent).toInt()
          val _tmpPaperSize: String
          _tmpPaperSize = _stmt.getText(_columnIndexOfPaperSize)
          val _tmpContentWidthPercent: Int
          _tmpContentWidthPercent = _stmt.getLong(_columnIndexOfContentWidthPercent).toInt()
          val _tmpDefaultCharsPerLine: Int
          _tmpDefaultCharsPerLine = _stmt.getLong(_columnIndexOfDefaultCharsPerLine).toInt()
          val _tmpDefaultFontScalePercent: Int
          _tmpDefaultFontScalePercent = _stmt.getLong(_columnIndexOfDefaultFontScalePercent).toInt()
          val _tmpDefaultLineSpacingPercent: Int
          _tmpDefaultLineSpacingPercent = _stmt.getLong(_columnIndexOfDefaultLineSpacingPercent).toInt()
          val _tmpDefaultPaperSize: String
          _tmpDefaultPaperSize = _stmt.getText(_columnIndexOfDefaultPaperSize)
          val _tmpDefaultContentWidthPercent: Int
          _tmpDefaultContentWidthPercent = _stmt.getLong(_columnIndexOfDefaultContentWidthPercent).toInt()
          val _tmpLatestAppVersion: String?
          if (_stmt.isNull(_columnIndexOfLatestAppVersion)) {
            _tmpLatestAppVersion = null
          } else {
            _tmpLatestAppVersion = _stmt.getText(_columnIndexOfLatestAppVersion)
          }
          val _tmpMinAppVersion: String?
          if (_stmt.isNull(_columnIndexOfMinAppVersion)) {
            _tmpMinAppVersion = null
          } else {
            _tmpMinAppVersion = _stmt.getText(_columnIndexOfMinAppVersion)
          }
          val _tmpAppDownloadLink: String?
          if (_stmt.isNull(_columnIndexOfAppDownloadLink)) {
            _tmpAppDownloadLink = null
          } else {
            _tmpAppDownloadLink = _stmt.getText(_columnIndexOfAppDownloadLink)
          }
          val _tmpNoTaxCompany: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfNoTaxCompany).toInt()
          _tmpNoTaxCompany = _tmp != 0
          val _tmpEnableTax: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEnableTax).toInt()
          _tmpEnableTax = _tmp_1 != 0
          _result = PosSettingsEntity(_tmpId,_tmpPosProfile,_tmpWarehouse,_tmpPriceList,_tmpCompany,_tmpDefaultCustomer,_tmpCurrency,_tmpHeaderRaw,_tmpFooterRaw,_tmpCharsPerLine,_tmpFontScalePercent,_tmpLineSpacingPercent,_tmpPaperSize,_tmpContentWidthPercent,_tmpDefaultCharsPerLine,_tmpDefaultFontScalePercent,_tmpDefaultLineSpacingPercent,_tmpDefaultPaperSize,_tmpDefaultContentWidthPercent,_tmpLatestAppVersion,_tmpMinAppVersion,_tmpAppDownloadLink,_tmpNoTaxCompany,_tmpEnableTax)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getSettingsSync(): PosSettingsEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM pos_settings WHERE id = 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfPosProfile: Int = getColumnIndexOrThrow(_stmt, "posProfile")
      val _columnIndexOfWarehouse: Int = getColumnIndexOrThrow(_stmt, "warehouse")
      val _columnIndexOfPriceList: Int = getColumnIndexOrThrow(_stmt, "priceList")
      val _columnIndexOfCompany: Int = getColumnIndexOrThrow(_stmt, "company")
      val _columnIndexOfDefaultCustomer: Int = getColumnIndexOrThrow(_stmt, "defaultCustomer")
      val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
      val _columnIndexOfHeaderRaw: Int = getColumnIndexOrThrow(_stmt, "headerRaw")
      val _columnIndexOfFooterRaw: Int = getColumnIndexOrThrow(_stmt, "footerRaw")
      val _columnIndexOfCharsPerLine: Int = getColumnIndexOrThrow(_stmt, "charsPerLine")
      val _columnIndexOfFontScalePercent: Int = getColumnIndexOrThrow(_stmt, "fontScalePercent")
      val _columnIndexOfLineSpacingPercent: Int = getColumnIndexOrThrow(_stmt, "lineSpacingPercent")
      val _columnIndexOfPaperSize: Int = getColumnIndexOrThrow(_stmt, "paperSize")
      val _columnIndexOfContentWidthPercent: Int = getColumnIndexOrThrow(_stmt, "contentWidthPercent")
      val _columnIndexOfDefaultCharsPerLine: Int = getColumnIndexOrThrow(_stmt, "defaultCharsPerLine")
      val _columnIndexOfDefaultFontScalePercent: Int = getColumnIndexOrThrow(_stmt, "defaultFontScalePercent")
      val _columnIndexOfDefaultLineSpacingPercent: Int = getColumnIndexOrThrow(_stmt, "defaultLineSpacingPercent")
      val _columnIndexOfDefaultPaperSize: Int = getColumnIndexOrThrow(_stmt, "defaultPaperSize")
      val _columnIndexOfDefaultContentWidthPercent: Int = getColumnIndexOrThrow(_stmt, "defaultContentWidthPercent")
      val _columnIndexOfLatestAppVersion: Int = getColumnIndexOrThrow(_stmt, "latestAppVersion")
      val _columnIndexOfMinAppVersion: Int = getColumnIndexOrThrow(_stmt, "minAppVersion")
      val _columnIndexOfAppDownloadLink: Int = getColumnIndexOrThrow(_stmt, "appDownloadLink")
      val _columnIndexOfNoTaxCompany: Int = getColumnIndexOrThrow(_stmt, "noTaxCompany")
      val _columnIndexOfEnableTax: Int = getColumnIndexOrThrow(_stmt, "enableTax")
      val _result: PosSettingsEntity?
      if (_stmt.step()) {
        val _tmpId: Int
        _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
        val _tmpPosProfile: String?
        if (_stmt.isNull(_columnIndexOfPosProfile)) {
          _tmpPosProfile = null
        } else {
          _tmpPosProfile = _stmt.getText(_columnIndexOfPosProfile)
        }
        val _tmpWarehouse: String?
        if (_stmt.isNull(_columnIndexOfWarehouse)) {
          _tmpWarehouse = null
        } else {
          _tmpWarehouse = _stmt.getText(_columnIndexOfWarehouse)
        }
        val _tmpPriceList: String?
        if (_stmt.isNull(_columnIndexOfPriceList)) {
          _tmpPriceList = null
        } else {
          _tmpPriceList = _stmt.getText(_columnIndexOfPriceList)
        }
        val _tmpCompany: String?
        if (_stmt.isNull(_columnIndexOfCompany)) {
          _tmpCompany = null
        } else {
          _tmpCompany = _stmt.getText(_columnIndexOfCompany)
        }
        val _tmpDefaultCustomer: String?
        if (_stmt.isNull(_columnIndexOfDefaultCustomer)) {
          _tmpDefaultCustomer = null
        } else {
          _tmpDefaultCustomer = _stmt.getText(_columnIndexOfDefaultCustomer)
        }
        val _tmpCurrency: String
        _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
        val _tmpHeaderRaw: String?
        if (_stmt.isNull(_columnIndexOfHeaderRaw)) {
          _tmpHeaderRaw = null
        } else {
          _tmpHeaderRaw = _stmt.getText(_columnIndexOfHeaderRaw)
        }
        val _tmpFooterRaw: String?
        if (_stmt.isNull(_columnIndexOfFooterRaw)) {
          _tmpFooterRaw = null
        } else {
          _tmpFooterRaw = _stmt.getText(_columnIndexOfFooterRaw)
        }
        val _tmpCharsPerLine: Int
        _tmpCharsPerLine = _stmt.getLong(_columnIndexOfCharsPerLine).toInt()
        val _tmpFontScalePercent: Int
        _tmpFontScalePercent = _stmt.getLong(_columnIndexOfFontScalePercent).toInt()
        val _tmpLineSpacingPercent: Int
        _tmpLineSpacingPercent = _stmt.getLong(_columnIndexOfLineSpacingPercent).toInt()
        val _tmpPaperSize: String
        _tmpPaperSize = _stmt.getText(_columnIndexOfPaperSize)
        val _tmpContentWidthPercent: Int
        _tmpContentWidthPercent = _stmt.getLong(_columnIndexOfContentWidthPercent).toInt()
        val _tmpDefaultCharsPerLine: Int
        _tmpDefaultCharsPerLine = _stmt.getLong(_columnIndexOfDefaultCharsPerLine).toInt()
        val _tmpDefaultFontScalePercent: Int
        _tmpDefaultFontScalePercent = _stmt.getLong(_columnIndexOfDefaultFontScalePercent).toInt()
        val _tmpDefaultLineSpacingPercent: Int
        _tmpDefaultLineSpacingPercent = _stmt.getLong(_columnIndexOfDefaultLineSpacingPercent).toInt()
        val _tmpDefaultPaperSize: String
        _tmpDefaultPaperSize = _stmt.getText(_columnIndexOfDefaultPaperSize)
        val _tmpDefaultContentWidthPercent: Int
        _tmpDefaultContentWidthPercent = _stmt.getLong(_columnIndexOfDefaultContentWidthPercent).toInt()
        val _tmpLatestAppVersion: String?
        if (_stmt.isNull(_columnIndexOfLatestAppVersion)) {
          _tmpLatestAppVersion = null
        } else {
          _tmpLatestAppVersion = _stmt.getText(_columnIndexOfLatestAppVersion)
        }
        val _tmpMinAppVersion: String?
        if (_stmt.isNull(_columnIndexOfMinAppVersion)) {
          _tmpMinAppVersion = null
        } else {
          _tmpMinAppVersion = _stmt.getText(_columnIndexOfMinAppVersion)
        }
        val _tmpAppDownloadLink: String?
        if (_stmt.isNull(_columnIndexOfAppDownloadLink)) {
          _tmpAppDownloadLink = null
        } else {
          _tmpAppDownloadLink = _stmt.getText(_columnIndexOfAppDownloadLink)
        }
        val _tmpNoTaxCompany: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfNoTaxCompany).toInt()
        _tmpNoTaxCompany = _tmp != 0
        val _tmpEnableTax: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfEnableTax).toInt()
        _tmpEnableTax = _tmp_1 != 0
        _result = PosSettingsEntity(_tmpId,_tmpPosProfile,_tmpWarehouse,_tmpPriceList,_tmpCompany,_tmpDefaultCustomer,_tmpCurrency,_tmpHeaderRaw,_tmpFooterRaw,_tmpCharsPerLine,_tmpFontScalePercent,_tmpLineSpacingPercent,_tmpPaperSize,_tmpContentWidthPercent,_tmpDefaultCharsPerLine,_tmpDefaultFontScalePercent,_tmpDefaultLineSpacingPercent,_tmpDefaultPaperSize,_tmpDefaultContentWidthPercent,_tmpLatestAppVersion,_tmpMinAppVersion,_tmpAppDownloadLink,_tmpNoTaxCompany,_tmpEnableTax)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM pos_settings"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
