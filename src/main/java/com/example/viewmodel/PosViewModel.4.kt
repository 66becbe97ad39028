package com.example.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.AramPosApp
import com.example.data.local.PosConnection
import com.example.data.local.entity.OfflineInvoiceEntity
import com.example.data.local.entity.PosSettingsEntity
import com.example.printer.ReceiptBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.json.JSONObject

class PosViewModel(private val app: AramPosApp) : ViewModel() {

    /**
     * Stays null until the first database emission. Upstream is kept for 5 seconds after the last
     * subscriber leaves.
     */
    private val posConnection: StateFlow<PosConnection?> = app.database.posConnectionDao().getPosConnectionFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
    private val _cart = MutableStateFlow<List<CartItem>>(emptyList())

    fun resetPrintSettingsToDefault() {
        viewModelScope.launch {
            val settingsDao = app.database.posSettingsDao()
            // The stored row is read first, and the in-memory settings are used only when none is
            // stored.
            val currentSettings = settingsDao.getSettingsSync() ?: settings.value
            
            // Stored defaults are used only when positive or non-blank, otherwise fixed fallbacks
            // apply. Both the active and default fields get the same values.
            val safeChars = currentSettings?.defaultCharsPerLine?.takeIf { it > 0 } ?: 32
            val safeFontScale = currentSettings?.defaultFontScalePercent?.takeIf { it > 0 } ?: 100
            val safeLineSpacing = currentSettings?.defaultLineSpacingPercent?.takeIf { it > 0 } ?: 100
            val safePaperSize = currentSettings?.defaultPaperSize?.takeIf { it.isNotBlank() } ?: "ISO_A4"
            val safeWidth = currentSettings?.defaultContentWidthPercent?.takeIf { it > 0 } ?: 100

            val updated = (currentSettings ?: PosSettingsEntity(
                1, null, null, null, null, null, "SAR", null, null
            )).copy(
                printerCharsPerLine = safeChars,
                printerFontScalePercent = safeFontScale,
                printerLineSpacingPercent = safeLineSpacing,
                printerPaperSize = safePaperSize,
                printerContentWidthPercent = safeWidth,
                defaultCharsPerLine = safeChars,
                defaultFontScalePercent = safeFontScale,
                defaultLineSpacingPercent = safeLineSpacing,
                defaultPaperSize = safePaperSize,
                defaultContentWidthPercent = safeWidth
            )
            settingsDao.insertSettings(updated)
            addLog("تمت استعادة إعدادات الطباعة الافتراضية (الأحرف/السطر: $safeChars, حجم الخط: $safeFontScale%, المسافة: $safeLineSpacing%, الورق: $safePaperSize, عرض المحتوى: $safeWidth%)")
        }
    }

    fun reprintInvoice(invoice: OfflineInvoiceEntity, context: android.content.Context? = null) {
        viewModelScope.launch {
            try {
                // Look up the invoice customer in memory first, then in the database
                val customerList = customers.value
                // Either name field may match. The database is queried only when no in-memory
                // customer matches.
                val customer = customerList.find { it.name == invoice.customerName || it.customerName == invoice.customerName }
                    ?: app.database.customerDao().getCustomerByName(invoice.customerName)

                val currentPrinter = printerManager.getPrinterService()
                if (currentPrinter != null) {
                    addLog("Printing receipt for invoice ${invoice.localId} via integrated printer...")
                    ReceiptBuilder.printReceipt(currentPrinter, invoice, settings.value, customer)
                } else {
                    addLog("Integrated printer not connected. Falling back to Android Default Print Service...")
                    // Without a caller context, the application context is used for the system
                    // print service.
                    val ctx = context ?: app.applicationContext
                    ReceiptBuilder.printReceiptDefault(ctx, invoice, settings.value, customer)
                }
            } catch (e: Exception) {
                addLog("❌ Error printing receipt: ${e.message}")
                Log.e("PosViewModel", "Error in reprintInvoice", e)
            }
        }
    }

    fun getGrandTotal(): Double {
        var total = 0.0
        for (item in _cart.value) {
            total += (item.price * item.qty)
        }
        return total
    }

    // Total before tax
    fun getNetTotal(): Double {
        val total = getGrandTotal()
        // Prices are treated as including 15% tax, so the net is backed out by division. For
        // example, a grand total of 115.0 gives 100.0 net.
        return if (isTaxApplicable()) total / 1.15 else total
    }

    // VAT portion of the grand total, 0 when tax does not apply
    fun getTaxAmount(): Double {
        if (!isTaxApplicable()) return 0.0
        // Tax is taken as the difference, so net plus tax always equals the grand total exactly
        // (115.0 - 100.0 = 15.0).
        return getGrandTotal() - getNetTotal()
    }

    private fun extractSyncResponse(resp: JSONObject): Pair<String, String?> {
        var name = ""
        var qr: String? = null

        // The first non-empty name and the first QR found win. The "message" object is checked
        // before "data", and both are checked before root-level keys.
        fun checkObj(obj: JSONObject) {
            if (name.isEmpty()) {
                name = obj.optString("name", "")
            }
            if (qr == null) {
                if (obj.has("ksa_einv_qr")) {
                    qr = obj.optString("ksa_einv_qr", null)
                    return
                }
                if (obj.has("inv.ksa_einv_qr")) {
                    qr = obj.optString("inv.ksa_einv_qr", null)
                    return
                }
                if (obj.has("qr_code")) {
                    qr = obj.optString("qr_code", null)
                    return
                }
                if (obj.has("invoice") && obj.get("invoice") is JSONObject) {
                    val invObj = obj.getJSONObject("invoice")
                    // A nested "invoice" object is searched only when no QR key sits directly on
                    // the object.
                    qr = invObj.optString("ksa_einv_qr", invObj.optString("inv.ksa_einv_qr", null))
                }
            }
        }

        if (resp.has("message")) {
            val msg = resp.get("message")
            if (msg is JSONObject) {
                checkObj(msg)
            } else if (msg is String) {
                // A plain string "message" is taken as the document name.
                name = msg
            }
        }

        if (resp.has("data")) {
            val data = resp.get("data")
            if (data is JSONObject) {
                checkObj(data)
            }
        }

        // The root "name" is used only when neither "message" nor "data" supplied one. The name
        // stays "" if none is found.
        if (name.isEmpty() && resp.has("name")) {
            name = resp.getString("name")
        }

        if (qr == null) {
            if (resp.has("ksa_einv_qr")) {
                qr = resp.optString("ksa_einv_qr", null)
            } else if (resp.has("inv.ksa_einv_qr")) {
                qr = resp.optString("inv.ksa_einv_qr", null)
            }
        }

        return Pair(name, qr)
    }

    private fun generateOfflineInvoiceId(): String {
        val prefs = app.getSharedPreferences("pos_invoice_prefs", Context.MODE_PRIVATE)
        val current = prefs.getInt("last_api_number", 0)
        val next = current + 1
        // The counter survives restarts and grows by one per call. With a counter of 6 at
        // 14:30:05, the result is "143005-7".
        prefs.edit().putInt("last_api_number", next).apply()
        // Locale.US keeps the time digits in ASCII whatever the device language.
        val format = java.text.SimpleDateFormat("HHmmss", java.util.Locale.US)
        val time = format.format(java.util.Date())
        return "$time-$next"
    }

    private suspend fun fetchZatcaQr(api: com.example.data.remote.FrappeApi, syncedName: String): String? {
        return try {
            var responseBody: String? = null
            // GET is tried first, and POST with the same name is used only if GET throws.
            try {
                responseBody = api.getZatcaQrUrl(syncedName).string()
            } catch (e: Exception) {
                // Fallback to POST if GET fails
                responseBody = api.getZatcaQrUrlPost(mapOf("name" to syncedName)).string()
            }

            val jsonRoot = org.json.JSONObject(responseBody)
            // Extract from "message" or root level
            val messageObj = jsonRoot.optJSONObject("message") ?: jsonRoot

            val customQrPayload = messageObj.optString("custom_qr_payload", null)
            // optString returns the text "null" for a JSON null, so that literal counts as absent.
            // The custom payload takes precedence over the full URL, which takes precedence over
            // the relative URL.
            if (!customQrPayload.isNullOrBlank() && customQrPayload != "null") {
                return customQrPayload
            }

            val full = messageObj.optString("full_zatca_qr_url", null)
            if (!full.isNullOrBlank() && full != "null") {
                return full
            }
            val rel = messageObj.optString("zatca_qr_url", null)
            if (!rel.isNullOrBlank() && rel != "null") {
                if (rel.startsWith("http")) return rel
                // A trailing slash is stripped so joining with a relative path beginning "/" gives
                // a single slash. This stays empty until the connection flow has emitted, and then
                // the relative path is returned unchanged.
                val baseUrl = posConnection.value?.baseUrl?.removeSuffix("/") ?: ""
                return if (baseUrl.isNotEmpty()) baseUrl + rel else rel
            }
            null
        } catch (e: Exception) {
            android.util.Log.e("PosViewModel", "Failed to fetch ZATCA QR for $syncedName: ${e.message}")
            null
        }
    }
}
