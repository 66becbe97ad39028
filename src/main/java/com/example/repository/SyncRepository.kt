/*
 * Downloads the POS start-up payload and replaces the local items, the synced customers and the
 * single settings row with it. syncInitialData is the only public entry point. It parses the
 * payload, fetches item-name translations for four languages, writes items and then customers, and
 * reads version and tax flags from a settings endpoint, falling back to a version-check endpoint.
 * Finally it merges the print layout values with the ones already stored. A failure to fetch or
 * parse the main payload propagates, while translation and settings failures are absorbed.
 */
package com.example.repository

import com.example.data.local.dao.CustomerDao
import com.example.data.local.dao.ItemDao
import com.example.data.local.dao.PosSettingsDao
import com.example.data.local.entity.CustomerEntity
import com.example.data.local.entity.ItemEntity
import com.example.data.local.entity.PosSettingsEntity
import com.example.data.remote.FrappeApi
import com.example.data.remote.models.InitialDataResponse
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.json.JSONObject

class SyncRepository(
    private val api: FrappeApi,
    private val itemDao: ItemDao,
    private val customerDao: CustomerDao,
    private val settingsDao: PosSettingsDao
) {

    /**
     * Builds an item code to translated name map from the "message" array. Entries whose code or
     * name is missing or empty are skipped. Any exception ends the loop and returns what was
     * collected so far, possibly an empty map, so callers simply see no translation.
     */
    private suspend fun fetchBulkTranslations(lang: String): Map<String, String> {
        val map = mutableMapOf<String, String>()
        try {
            val response = api.getAllItemsTranslation(lang)
            val jsonObj = JSONObject(response.string())
            if (jsonObj.has("message")) {
                val array = jsonObj.getJSONArray("message")
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    // optString gives an empty string for a missing key, which the check below
                    // filters out.
                    val code = obj.optString("item_code")
                    val translated = obj.optString("item_name")
                    if (code.isNotEmpty() && translated.isNotEmpty()) {
                        map[code] = translated
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return map
    }

    /**
     * Reads the response body once as a string and parses it with Moshi, so the body cannot be
     * consumed twice.
     */
    suspend fun syncInitialData() {
        val rawResponse = api.getInitialData()
        val jsonString = rawResponse.string()

        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
        val adapter = moshi.adapter(InitialDataResponse::class.java)
        // fromJson returns null for a JSON null body; throwing here aborts the sync before any
        // table is touched.
        val data = adapter.fromJson(jsonString) ?: throw Exception("Null response")

        val msg = data.message

        // Fetch Bulk Translations for all supported languages
        val mapAr = fetchBulkTranslations("ar")
        // The four lookups run one after another before any database write; a failed language just
        // yields an empty map.
        val mapEn = fetchBulkTranslations("en")
        val mapUr = fetchBulkTranslations("ur")
        val mapBn = fetchBulkTranslations("bn")

        // Update Items
        val itemEntities = msg.items.mapNotNull { item ->
            val code = item.name ?: item.item_code ?: return@mapNotNull null
            // The key prefers name over item_code, and items with neither are dropped; the display
            // name falls back to the key.
            val nameStr = item.item_name ?: code

            // Only the Arabic name falls back to the untranslated item_name. For example, code "X"
            // with item_name "Tea" and no "ar" entry stores itemNameAr "Tea" and itemNameEn null.
            ItemEntity(
                name = code,
                itemName = nameStr,
                image = item.image,
                price = item.price ?: 0.0,
                itemNameAr = mapAr[code] ?: item.item_name,
                itemNameEn = mapEn[code],
                itemNameUr = mapUr[code],
                itemNameBn = mapBn[code]
            )
        }
        // Full replace, so items absent from this payload disappear locally.
        itemDao.deleteAll()
        itemDao.insertItems(itemEntities)

        // Update Customers
        val custEntities = msg.customers.mapNotNull { cust ->
            val id = cust.name ?: return@mapNotNull null
            // Customers without a name are dropped; the display name falls back to the id and the
            // type defaults to "Company".
            val nameStr = cust.customer_name ?: id

            CustomerEntity(
                name = id,
                customerName = nameStr,
                taxId = cust.tax_id,
                customerType = cust.customer_type ?: "Company",
                isSynced = true
            )
        }
        // Unlike items, customers are cleared through deleteSyncedCustomers before the insert, and
        // every row inserted here carries isSynced = true.
        customerDao.deleteSyncedCustomers()
        customerDao.insertCustomers(custEntities)

        // Fetch App version verification settings; fall back to the version check endpoint only on failure
        var versionMessage: String? = null
        var minVersion: String? = null
        var downloadLink: String? = null
        var forcedNoTax: Boolean? = null
        var forcedEnableTax: Boolean? = null
        // Becomes true only when the settings call or its parsing throws; a reply without
        // "message" leaves every value null and does not trigger the fallback.
        var shouldCheckVersion = false

        try {
            val posSettingsRes = api.getPosSettings()
            val posSettingsJson = JSONObject(posSettingsRes.string())
            if (posSettingsJson.has("message")) {
                val msgObj = posSettingsJson.getJSONObject("message")
                
                versionMessage = msgObj.optString("latest_app_version").takeIf { it.isNotEmpty() }
                minVersion = msgObj.optString("min_app_version").takeIf { it.isNotEmpty() }
                downloadLink = msgObj.optString("app_download_link").takeIf { it.isNotEmpty() }
                
                if (msgObj.has("no_tax_company")) {
                    forcedNoTax = msgObj.optBoolean("no_tax_company")
                }
                if (msgObj.has("is_no_tax_company")) {
                    val isNt = msgObj.optBoolean("is_no_tax_company")
                    // Either key being true yields true. For example, no_tax_company false and
                    // is_no_tax_company true gives true; with only is_no_tax_company present, its
                    // own value is used.
                    forcedNoTax = forcedNoTax == true || isNt
                }
                if (msgObj.has("enable_tax")) {
                    forcedEnableTax = msgObj.optBoolean("enable_tax")
                }
            }
        } catch (e: Exception) {
            // Fields assigned before the exception are kept; the fallback below overwrites only
            // the three version values.
            shouldCheckVersion = true
        }

        if (shouldCheckVersion) {
            try {
                val checkRes = api.checkAppVersion()
                val checkJson = JSONObject(checkRes.string())
                if (checkJson.has("message")) {
                    val msgObj = checkJson.getJSONObject("message")
                    // The fallback endpoint uses different key names for the same three values.
                    versionMessage = msgObj.optString("latest_version").takeIf { it.isNotEmpty() }
                    minVersion = msgObj.optString("min_version").takeIf { it.isNotEmpty() }
                    downloadLink = msgObj.optString("download_link").takeIf { it.isNotEmpty() }
                }
            } catch (e: Exception) {
                // Ignore check version failure
            }
        }

        // Determine dynamic variables based precedence rules
        val baseNoTax = msg.no_tax_company == true || msg.is_no_tax_company == true || msg.enable_tax == false
        // An explicit enable_tax wins; otherwise tax is enabled exactly when no no-tax signal is
        // present. With enable_tax null and no_tax_company true, this gives false.
        val baseEnableTax = msg.enable_tax ?: !baseNoTax

        // Overrides: latest server-read values take precedence (No-Tax indicates disabling tax computation)
        val finalNoTax = forcedNoTax ?: baseNoTax
        // Without an enable_tax from the settings endpoint, a no-tax result forces false. For
        // example, msg.enable_tax true with forcedNoTax true still yields false.
        val finalEnableTax = forcedEnableTax ?: (if (finalNoTax) false else baseEnableTax)

        // Format settings with local preservation overrides
        val localSettings = settingsDao.getSettingsSync()
        
        val header = msg.header_info
        // The camelCase field is tried before the snake_case one. With no header_info the defaults
        // are ISO_A4, 100 percent for spacing, width and scale, and 32 characters per line.
        val fetchedPaperSize = header?.paperSize ?: header?.paper_size ?: "ISO_A4"
        val fetchedLineSpacingPercent = header?.lineSpacingPercent ?: header?.line_spacing_percent ?: 100
        val fetchedContentWidthPercent = header?.contentWidthPercent ?: header?.content_width_percent ?: 100
        val fetchedFontScalePercent = header?.fontScalePercent ?: header?.font_scale_percent ?: 100
        val fetchedCharsPerLine = header?.charsPerLine ?: header?.chars_per_line ?: 32

        // Values already stored locally win over the fetched ones; the fetched values are kept
        // separately in the default fields.
        val finalFontScalePercent = localSettings?.fontScalePercent ?: fetchedFontScalePercent
        val finalCharsPerLine = localSettings?.charsPerLine ?: fetchedCharsPerLine
        val finalLineSpacingPercent = localSettings?.lineSpacingPercent ?: fetchedLineSpacingPercent
        val finalPaperSize = localSettings?.paperSize ?: fetchedPaperSize
        val finalContentWidthPercent = localSettings?.contentWidthPercent ?: fetchedContentWidthPercent

        // localSettings must be read before this delete; otherwise the stored layout overrides and
        // version values would be lost.
        settingsDao.deleteAll()

        // Version fields keep the previously stored values when neither endpoint supplied them.
        val settings = PosSettingsEntity(
            posProfile = msg.pos_profile,
            warehouse = msg.warehouse,
            priceList = msg.price_list,
            company = msg.company,
            defaultCustomer = msg.default_customer,
            currency = msg.currency,
            headerRaw = header?.header_raw,
            footerRaw = header?.footer_raw,
            charsPerLine = finalCharsPerLine,
            fontScalePercent = finalFontScalePercent,
            lineSpacingPercent = finalLineSpacingPercent,
            paperSize = finalPaperSize,
            contentWidthPercent = finalContentWidthPercent,
            defaultCharsPerLine = fetchedCharsPerLine,
            defaultFontScalePercent = fetchedFontScalePercent,
            defaultLineSpacingPercent = fetchedLineSpacingPercent,
            defaultPaperSize = fetchedPaperSize,
            defaultContentWidthPercent = fetchedContentWidthPercent,
            latestAppVersion = versionMessage ?: localSettings?.latestAppVersion,
            minAppVersion = minVersion ?: localSettings?.minAppVersion,
            appDownloadLink = downloadLink ?: localSettings?.appDownloadLink,
            noTaxCompany = finalNoTax,
            enableTax = finalEnableTax
        )
        settingsDao.insertSettings(settings)
    }
}
