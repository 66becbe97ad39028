/*
 * Uploads the invoices that are still pending in the local database to the remote server from a
 * background WorkManager job. It takes the API client from the application, or builds one from the
 * saved connection, then works through each pending invoice. For each invoice it turns the stored
 * item JSON into request items, normalises the payment mode, applies the company VAT setting and
 * posts the invoice. It then reads the remote name and any QR payload from the varied response
 * shapes and, for taxed invoices, resolves a ZATCA QR link. The invoice is marked synced or
 * failed, except that IO errors leave it pending so the whole run is retried.
 */
package com.example.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.AramPosApp
import com.example.data.remote.models.CreateInvoiceItem
import com.example.data.remote.models.CreateInvoiceRequest
import kotlinx.coroutines.flow.firstOrNull
import org.json.JSONArray
import org.json.JSONObject

class InvoiceSyncWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    /**
     * The work runs in order on the worker's coroutine: first the API, then the pending list, then
     * one network round per invoice, with a second round for the QR when the invoice is taxed.
     */
    override suspend fun doWork(): Result {
        val db = (applicationContext as AramPosApp).database
        val dao = db.invoiceDao()
        
        val api = (applicationContext as AramPosApp).api
            ?: (applicationContext as AramPosApp).initApiFromSavedConnection()

        // With no API client nothing can be uploaded, so a retry lets WorkManager run the job
        // again later.
        if (api == null) return Result.retry()

        val pending = dao.getPendingInvoices()
        var networkError = false
        // A failed invoice does not stop the loop, and a network error only sets a flag, so every
        // remaining invoice is still tried in the same run.
        pending.forEach { invoice ->
            // An invoice of a customer not yet uploaded waits, as in PosViewModel's sync.
            if (invoice.customerName.startsWith("CUST-LOCAL-")) return@forEach
            try {
                // Deserialize items list
                val itemsJsonArr = JSONArray(invoice.itemsJson)
                val requestItems = mutableListOf<CreateInvoiceItem>()
                // Each element needs name, qty and price; a missing key throws a JSON exception,
                // which is not an IOException, so the invoice is marked failed rather than
                // retried.
                for (i in 0 until itemsJsonArr.length()) {
                    val obj = itemsJsonArr.getJSONObject(i)
                    requestItems.add(
                        CreateInvoiceItem(
                            name = obj.getString("name"),
                            qty = obj.getInt("qty"),
                            price = obj.getDouble("price")
                        )
                    )
                }

                // Arabic and English labels map to the same English value, and any other text,
                // including an empty one, is sent as Cash.
                val modeOfPayment = when(invoice.modeOfPayment) {
                    "Network", "شبكة" -> "Network"
                    "Network and Cash", "نقد وشبكة" -> "Network and Cash"
                    else -> "Cash"
                }

                
                val posSettings = db.posSettingsDao().getSettingsSync()
                // When no settings row exists the company counts as VAT-registered, so the
                // invoice's own tax flag is used.
                val isNonVat = posSettings?.isNonVatCompany == true
                val taxEnabledValue = if (isNonVat) false else invoice.taxEnabled

                // Pre-calculate split amounts if in Network and Cash mode
                val splitCashAmount = if (modeOfPayment == "Network and Cash") invoice.cashAmount else null
                // Both split amounts are null for single-mode payments, so the request only
                // carries them for mixed payments.
                val splitNetworkAmount = if (modeOfPayment == "Network and Cash") invoice.networkAmount else null

                // Upload payload to remote server
                val response = api.createPosInvoice(
                    CreateInvoiceRequest(
                        items = requestItems,
                        customer = invoice.customerName,
                        pos_profile = invoice.posProfile,
                        tax_enabled = taxEnabledValue,
                        mode_of_payment = modeOfPayment,
                        local_pos_receipt_no = invoice.localId,
                        inv_local_pos_receipt_no = invoice.localId,
                        cash_amount = splitCashAmount,
                        network_amount = splitNetworkAmount
                    )
                )

                val rawString = response.string()

                // Parse responses that could be a string or an object
                var remoteName = ""
                var remoteQrPayload: String? = null

                // A body that is not a JSON object, such as a bare string, throws here and is
                // caught below, so the invoice is marked failed.
                val parsed = JSONObject(rawString)
                // The keys are checked in this order: message, then data, then a top-level name.
                // For example, a body whose message is "INV-1" gives the name INV-1 with no QR
                // payload, while a message object also supplies ksa_einv_qr.
                if (parsed.has("message")) {
                    val msg = parsed.get("message")
                    if (msg is String) {
                        remoteName = msg
                    } else if (msg is JSONObject) {
                        remoteName = msg.optString("name", "")
                        remoteQrPayload = msg.optString("ksa_einv_qr", null)
                    }
                } else if (parsed.has("data")) {
                    val data = parsed.get("data")
                    if (data is JSONObject) {
                        remoteName = data.optString("name", "")
                        remoteQrPayload = data.optString("ksa_einv_qr", null)
                    }
                } else if (parsed.has("name")) {
                    remoteName = parsed.getString("name")
                }

                // An empty name means creation was not confirmed, and the raw body is handed to
                // the error parser for the failure message.
                if (remoteName.isNotEmpty()) {
                    // Invoice created in backend

                    var resolvedZatcaUrl: String? = null

                    // Fetch the ZATCA QR only for taxed invoices; the GET endpoint falls back to POST
                    if (taxEnabledValue) {
                        try {
                            // Any exception from the GET request, including an IOException, falls
                            // through to the POST request. If that also fails, the catch below
                            // keeps the payload from the create response, so a QR error never
                            // blocks marking the invoice synced.
                            val qrBody = try {
                                api.getZatcaQrUrl(remoteName).string()
                            } catch (e: Exception) {
                                api.getZatcaQrUrlPost(mapOf("name" to remoteName)).string()
                            }

                            val qrJson = JSONObject(qrBody)
                            // A response wrapped in message is unwrapped; otherwise the top-level
                            // object is read directly.
                            val messageObj = qrJson.optJSONObject("message") ?: qrJson
                            val customPayload = messageObj.optString("custom_qr_payload", null)
                            val fullZatcaUrl = messageObj.optString("full_zatca_qr_url", null)
                            
                            // The order is custom_qr_payload, then full_zatca_qr_url, then
                            // zatca_qr_url, and last the payload from the create response. The
                            // checks against the text "null" skip fields that come back as that
                            // literal word.
                            resolvedZatcaUrl = if (!customPayload.isNullOrBlank() && customPayload != "null") {
                                customPayload
                            } else if (!fullZatcaUrl.isNullOrBlank() && fullZatcaUrl != "null") {
                                fullZatcaUrl
                            } else {
                                var extractedUrl = messageObj.optString("zatca_qr_url", null)
                                if (extractedUrl.isNullOrBlank() || extractedUrl == "null") {
                                    remoteQrPayload 
                                } else {
                                    // Relative URLs are resolved against the saved server address
                                    if (!extractedUrl.startsWith("http")) {
                                        val sm = (applicationContext as AramPosApp).settingsManager
                                        val conn = sm.posConnectionFlow.firstOrNull()
                                        // A trailing slash is removed from the base, so a relative
                                        // path such as /files/qr.png joins without a double slash.
                                        // With no saved base the relative path is stored as it is.
                                        val base = conn?.baseUrl?.removeSuffix("/")
                                        if (!base.isNullOrEmpty()) {
                                            extractedUrl = "$base$extractedUrl"
                                        }
                                    }
                                    extractedUrl
                                }
                            }
                        } catch (e: Exception) {
                            resolvedZatcaUrl = remoteQrPayload
                        }
                    }

                    // The QR text is null for untaxed invoices, or when no source gave a value.
                    dao.markSynced(
                        localId = invoice.localId,
                        invoiceName = remoteName,
                        qrText = resolvedZatcaUrl
                    )
                } else {
                    dao.markFailed(invoice.localId, com.example.data.remote.FrappeErrorParser.logAndGetFormatErrorMessage(rawString, "InvoiceSyncWorker [${invoice.localId}]"))
                }
            } catch (e: Exception) {
                // A network error leaves the invoice pending, and the run is retried.
                if (e is java.io.IOException) { networkError = true; return@forEach }
                // Any other error, such as a JSON parse error, marks this invoice failed and the
                // loop moves on.
                val safeErrorMessage = com.example.data.remote.FrappeErrorParser.logAndGetErrorMessage(e, "InvoiceSyncWorker [${invoice.localId}]")
                dao.markFailed(invoice.localId, safeErrorMessage)
            }
        }

        // Success is returned even when some invoices failed, because each one's outcome is
        // already stored through the dao; only a network error retries.
        return if (networkError) Result.retry() else Result.success()
    }
}
