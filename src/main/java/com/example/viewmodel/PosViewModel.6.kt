package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.AramPosApp
import com.example.data.local.entity.OfflineInvoiceEntity
import com.example.data.remote.FrappeApi
import com.example.data.remote.FrappeErrorParser
import com.example.data.remote.models.CreateInvoiceItem
import com.example.data.remote.models.CreateInvoiceRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class PosViewModel(
    private val app: AramPosApp,
    private val _syncStatus: MutableStateFlow<SyncUiState>
) : ViewModel() {

    /**
     * Trigger a complete manual sync process: syncs customers, products, offline invoices, and settings
     */
    fun syncNow() {
        viewModelScope.launch {
            _syncStatus.value = SyncUiState.Syncing
            addLog("Starting manual data refresh and sync...")
            try {
                // Refresh customers and products
                syncUnsyncedCustomers()
                // A null repository skips the refresh without any error.
                app.syncRepository?.syncInitialData()
                addLog("Products, customers, and settings synced successfully.")

                // Upload pending invoices
                val pendingInvoices = app.database.invoiceDao().getPendingInvoices()
                val api = app.api
                // With no API client, pending invoices are left untouched and the sync still
                // reports Success.
                if (api != null) {
                    if (pendingInvoices.isNotEmpty()) {
                        addLog("Found (${pendingInvoices.size}) pending invoices, uploading...")
                    }
                    for (invoice in pendingInvoices) {
                        uploadPendingInvoice(api, invoice)
                    }
                }

                _syncStatus.value = SyncUiState.Success
                addLog("Sync process completed successfully.")
            } catch (e: Exception) {
                handleSyncFailure(e)
            }
        }
    }

    /**
     * Helper to upload a pending offline invoice to the POS server
     */
    private suspend fun uploadPendingInvoice(api: FrappeApi, invoice: OfflineInvoiceEntity) {
        // Skip if customer is still local
        if (invoice.customerName.startsWith("CUST-LOCAL-")) {
            addLog("تخطي رفع الفاتورة (${invoice.localId}): العميل لم يتم رفع معلوماته إلى الخادم بعد.")
            // The invoice stays pending; syncUnsyncedCustomers runs first in syncNow, so a later
            // sync can pick it up once the customer is uploaded.
            return
        }

        try {
            addLog("Attempting to upload pending invoice: ${invoice.localId}...")
            // Malformed itemsJson throws a JSON error, not an IOException, so the invoice is
            // marked failed rather than retried.
            val itemsArray = JSONArray(invoice.itemsJson)
            val invoiceItems = mutableListOf<CreateInvoiceItem>()
            for (i in 0 until itemsArray.length()) {
                val itemObj = itemsArray.getJSONObject(i)
                invoiceItems.add(
                    CreateInvoiceItem(
                        itemObj.getString("name"),
                        itemObj.getInt("qty"),
                        itemObj.getDouble("price")
                    )
                )
            }

            // Arabic and English labels map to the same server value; any unknown label is sent as
            // Cash.
            val modeOfPayment = when (invoice.modeOfPayment) {
                "Cash", "نقد"                -> "Cash"
                "Network", "شبكة"            -> "Network"
                "Network and Cash", "نقد وشبكة" -> "Network and Cash"
                else                          -> "Cash"
            }
            // Non-VAT companies never send tax, whatever the invoice says
            val taxEnabled = if (settings.value?.isNonVatCompany == true) false else invoice.taxEnabled

            // The cash and network split is sent only for mixed payments and is null otherwise.
            val req = CreateInvoiceRequest(
                invoiceItems,
                invoice.customerName,
                invoice.posProfile,
                taxEnabled,
                modeOfPayment,
                invoice.localId,
                invoice.localId,
                if (modeOfPayment == "Network and Cash") invoice.cashAmount else null,
                if (modeOfPayment == "Network and Cash") invoice.networkAmount else null
            )

            val respBody = api.createPosInvoice(req).string()

            // Parse synced name and XML fallback
            val jsonObj = JSONObject(respBody)
            val (syncedName, xmlFallback) = extractSyncResponse(jsonObj)

            // An empty name means the server created nothing, and the parsed error text is stored
            // with the failure.
            if (syncedName.isNotEmpty()) {
                // Fetch the ZATCA QR code when tax is enabled; a missing or blank one falls back to the XML value
                val qrBase64 = if (taxEnabled) {
                    val fetchedQr = fetchZatcaQr(api, syncedName)
                    if (!fetchedQr.isNullOrBlank()) fetchedQr else xmlFallback
                } else {
                    // Invoices without tax are stored with no QR.
                    null
                }
                app.database.invoiceDao().markSynced(invoice.localId, syncedName, qrBase64)
                addLog("Invoice ${invoice.localId} uploaded successfully! Server ID: $syncedName")
            } else {
                val errMsg = FrappeErrorParser.logAndGetFormatErrorMessage(respBody, "syncNow [${invoice.localId}]")
                app.database.invoiceDao().markFailed(invoice.localId, errMsg)
                addLog("Failed to upload invoice ${invoice.localId}: $errMsg")
            }
        } catch (e: Exception) {
            // Per-invoice errors stop here, so one bad invoice never aborts the loop or reaches
            // handleSyncFailure, and the overall status can still end as Success.
            handleUploadFailure(invoice, e)
        }
    }

    /**
     * Helper to log and handle individual invoice upload failures
     */
    private suspend fun handleUploadFailure(
        invoice: OfflineInvoiceEntity,
        e: Exception
    ) {
        // Network drops leave the invoice unmarked, so it stays pending and is retried on the next
        // sync; any other error marks it failed.
        if (isNetworkError(e)) {
            addLog("Internet connection dropped while uploading invoice ${invoice.localId}.")
        } else {
            val errMsg = FrappeErrorParser.logAndGetErrorMessage(e, "syncNow [${invoice.localId}]")
            app.database.invoiceDao().markFailed(invoice.localId, errMsg)
            addLog("Unexpected error uploading invoice ${invoice.localId}: $errMsg")
        }
    }

    /**
     * Helper to process global refresh / sync exceptions
     */
    private fun handleSyncFailure(e: Exception) {
        if (isNetworkError(e)) {
            _syncStatus.value = SyncUiState.Error("No internet connection - Operating in offline mode")
            addLog("Sync notice: Unable to sync due to network disconnection.")
        } else {
            _syncStatus.value = SyncUiState.Error(e.message ?: "Unknown error")
            addLog("General sync error: ${e.message}")
        }
    }

    /**
     * Helper to verify if an exception is due to network outage or connection drop
     */
    private fun isNetworkError(e: Exception): Boolean {
        // Every IOException counts as a network error, including the three named subclasses; the
        // message check also catches resolution failures wrapped in other exception types.
        return e is UnknownHostException ||
               e is ConnectException ||
               e is SocketTimeoutException ||
               e is IOException ||
               (e.message?.contains("Unable to resolve host") == true)
    }

}
