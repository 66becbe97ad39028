/*
 * Room entity holding a single row of point-of-sale configuration: sales defaults, print layout
 * with current values beside their defaults, app version fields, and two tax flags that feed
 * derived tax properties.
 */
package com.example.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Because id defaults to 1, an insert that gives no id targets the same row.
 */
@Entity(tableName = "pos_settings")
data class PosSettingsEntity(
    @PrimaryKey val id: Int = 1, // Single settings row

    val posProfile: String? = null,
    val warehouse: String? = null,
    val priceList: String? = null,
    val company: String? = null,
    val defaultCustomer: String? = null,
    val currency: String = "SAR",

    // Custom Prints Headers/Footers
    val headerRaw: String? = null,
    val footerRaw: String? = null,

    // Current print settings
    val charsPerLine: Int = 32,
    val fontScalePercent: Int = 100,
    val lineSpacingPercent: Int = 100,
    val paperSize: String = "ISO_A4",

    val contentWidthPercent: Int = 100,

    // System defaults
    val defaultCharsPerLine: Int = 32,
    val defaultFontScalePercent: Int = 100,
    val defaultLineSpacingPercent: Int = 100,
    val defaultPaperSize: String = "ISO_A4",
    val defaultContentWidthPercent: Int = 100,

    val latestAppVersion: String? = null,
    val minAppVersion: String? = null,
    val appDownloadLink: String? = null,
    val noTaxCompany: Boolean = false,
    val enableTax: Boolean = true
) {
    /**
     * True if either flag turns tax off, e.g. noTaxCompany false with enableTax false still yields
     * true.
     */
    val isNonVatCompany: Boolean
        get() = noTaxCompany || !enableTax

    val isTaxApplicable: Boolean
        get() = !isNonVatCompany
}
