package com.example.viewmodel

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.AramPosApp
import com.example.data.local.entity.CustomerEntity
import com.example.data.local.entity.OfflineInvoiceEntity
import com.example.data.remote.FrappeErrorParser
import com.example.data.remote.models.CreateInvoiceItem
import com.example.data.remote.models.CreateInvoiceRequest
import com.example.printer.ReceiptBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale

class PosViewModel(private val app: AramPosApp) : ViewModel() {

    // --- Cart State ---
    private val _cart = MutableStateFlow<List<CartItem>>(emptyList())

    // --- Selected Customer ---
    private val _selectedCustomer = MutableStateFlow<CustomerEntity?>(null)
    // --- Payment Mode ---
    private val _paymentMode = MutableStateFlow<String?>(null)

    // --- Sync State ---
    private val _syncStatus = MutableStateFlow<SyncUiState>(SyncUiState.Idle)

    /**
     * Saves the cart as an invoice locally, tries to send it to the server at once, optionally
     * prints it, then clears the cart and payment mode. The local copy is written before any
     * network call, so a failed or offline sync still keeps the sale.
     */
    fun saveAndPrint(
        context: Context?,
        shouldPrint: Boolean,
        cashReceived: Double? = null,
        changeAmount: Double? = null,
        cashAmount: Double? = null,
        networkAmount: Double? = null
    ) {
        // An empty cart is a silent no-op: nothing is saved, logged or printed.
        if (_cart.value.isEmpty()) return
        val currentPaymentMode = _paymentMode.value
        // A blank payment mode counts as unset, so nothing is saved until the cashier picks one.
        if (currentPaymentMode.isNullOrBlank()) {
            addLog("⚠️ يرجى اختيار طريقة الدفع أولاً (نقد أو شبكة أو نقد وشبكة)")
            context?.let { Toast.makeText(it, "يرجى اختيار طريقة الدفع أولاً (نقد أو شبكة أو نقد وشبكة)", Toast.LENGTH_SHORT).show() }
            return
        }

        if (cashReceived != null) {
            // Locale.US keeps a dot separator and Western digits on Arabic-locale devices, e.g.
            // 12.5 becomes "12.50".
            val finalCashReceivedFmt = String.format(Locale.US, "%.2f", cashReceived)
            val changeFmt = String.format(Locale.US, "%.2f", changeAmount ?: 0.0)
            addLog("حساب الدفع النقدي: المدفوع $finalCashReceivedFmt SAR - الباقي $changeFmt SAR")
        }

        // Both the Arabic and English labels of the split mode are accepted.
        if (currentPaymentMode == "نقد وشبكة" || currentPaymentMode == "Network and Cash") {
            val cAmt = String.format(Locale.US, "%.2f", cashAmount ?: 0.0)
            val nAmt = String.format(Locale.US, "%.2f", networkAmount ?: 0.0)
            addLog("حساب الدفع المشترك: نقداً $cAmt SAR - شبكة $nAmt SAR")
        }

        viewModelScope.launch {
            // 1. Synchronize unsynced customers first if the active/selected customer has a local-only name
            _syncStatus.value = SyncUiState.Syncing

            // Customers are synced first so a locally created customer may already have a server
            // name before the invoice is built.
            if (_selectedCustomer.value?.isSynced == false) {
                syncUnsyncedCustomers()
            } else if (_selectedCustomer.value?.name?.startsWith("CUST-LOCAL-") == true) {
                syncUnsyncedCustomers()
            }

            // 2. Map cart items to JSON format
            val itemsArray = JSONArray()
            val mappedItems = mutableListOf<CreateInvoiceItem>()

            _cart.value.forEach { cartItem ->
                val itemObj = JSONObject().apply {
                    put("name", cartItem.item.name)
                    put("itemName", cartItem.item.itemName)
                    put("qty", cartItem.qty)
                    put("price", cartItem.price)
                }
                itemsArray.put(itemObj)

                mappedItems.add(
                    CreateInvoiceItem(
                        name = cartItem.item.name,
                        qty = cartItem.qty,
                        rate = cartItem.price
                    )
                )
            }

            // Falls back from the selected customer to the configured default, then to "Cash
            // Customer".
            val finalCustomerName = _selectedCustomer.value?.name ?: settings.value?.defaultCustomer ?: "Cash Customer"
            // Arabic labels map to their English form; any unknown mode is stored as "Cash".
            val paymentLocalized = when (currentPaymentMode) {
                "نقد", "Cash" -> "Cash"
                "شبكة", "Network" -> "Network"
                "نقد وشبكة", "Network and Cash" -> "Network and Cash"
                else -> "Cash"
            }

            // 3. Capture offline fallback invoice
            val wTax = isTaxApplicable()
            // This is a var because it may be replaced by a copy carrying the resolved customer
            // name.
            var invoice = OfflineInvoiceEntity(
                localId = generateOfflineInvoiceId(),
                customerName = finalCustomerName,
                itemsJson = itemsArray.toString(),
                taxEnabled = wTax,
                modeOfPayment = paymentLocalized,
                grandTotal = getGrandTotal(),
                netTotal = getNetTotal(),
                totalTaxes = getTaxAmount(),
                postingTimestamp = System.currentTimeMillis(),
                syncStatus = "pending",
                posProfile = settings.value?.posProfile,
                cashAmount = cashAmount,
                networkAmount = networkAmount
            )

            // Save locally
            addLog("Saving invoice locally: ${invoice.localId}")
            // The invoice is stored as "pending" before any server call.
            app.posRepository.saveInvoice(invoice)

            val api = app.api
            // Without an API the invoice stays pending for a later sync.
            if (api == null) {
                addLog("Notice: API server not configured. Invoice saved locally as pending.")
            } else {
                try {
                    // 4. Proceed with sync if customer is synced
                    if (invoice.customerName.startsWith("CUST-LOCAL-")) {
                        syncUnsyncedCustomers()
                        // After sync, if the customer has been matched/renamed in DB, update our invoice name
                        val resolvedCustomerName = _selectedCustomer.value?.name
                        // The resolved name is adopted only if it is no longer a local
                        // placeholder, and the invoice is saved again with it.
                        if (resolvedCustomerName != null && !resolvedCustomerName.startsWith("CUST-LOCAL-")) {
                            invoice = invoice.copy(customerName = resolvedCustomerName)
                            app.posRepository.saveInvoice(invoice)
                        }
                    }
                    // A customer still local is never sent to the server; the invoice stays
                    // pending.
                    if (invoice.customerName.startsWith("CUST-LOCAL-")) {
                        addLog("العميل محلي وغير متزامن مع الخادم حالياً. تم حفظ الفاتورة (${invoice.localId}) محلياً وسيتم رفعها تلقائياً عند توفر الاتصال.")
                    } else {
                        addLog("Attempting immediate sync for invoice ${invoice.localId}...")
                        val payModeForSync = when (invoice.modeOfPayment) {
                            "نقد", "Cash" -> "Cash"
                            "شبكة", "Network" -> "Network"
                            "نقد وشبكة", "Network and Cash" -> "Network and Cash"
                            else -> "Cash"
                        }
                        val isCompExempt = settings.value?.isNonVatCompany ?: false
                        // A non-VAT company always sends tax disabled, whatever the invoice flag
                        // says.
                        val resolvedTaxEnabled = if (isCompExempt) false else invoice.taxEnabled

                        val request = CreateInvoiceRequest(
                            mappedItems,
                            invoice.customerName,
                            invoice.posProfile,
                            resolvedTaxEnabled,
                            payModeForSync,
                            invoice.localId,
                            invoice.localId,
                            if (payModeForSync == "Network and Cash") invoice.cashAmount else null,
                            if (payModeForSync == "Network and Cash") invoice.networkAmount else null
                        )

                        val responseBodyStr = api.createPosInvoice(request).string()
                        val jsonObj = JSONObject(responseBodyStr)
                        val (extractedSyncedId, extractedQr) = extractSyncResponse(jsonObj)

                        // An empty synced ID counts as a rejection, and the response body is
                        // parsed for the error message.
                        if (extractedSyncedId.isNotEmpty()) {
                            // Prefer the QR fetched from the server invoice, falling back to the one in the sync response
                            val finalQr = if (invoice.taxEnabled && settings.value?.isNonVatCompany != true) {
                                // A QR code is only kept for taxed invoices of a VAT company. The
                                // one fetched from the server invoice wins over the one in the
                                // response.
                                val fetchedQr = fetchZatcaQr(api, extractedSyncedId)
                                if (!fetchedQr.isNullOrBlank()) fetchedQr else extractedQr
                            } else {
                                null
                            }

                            // The row and the in-memory invoice are both updated, so the receipt
                            // shows the synced state.
                            app.database.invoiceDao().markSynced(invoice.localId, extractedSyncedId, finalQr)
                            invoice.syncStatus = "synced"
                            invoice.syncedInvoiceName = extractedSyncedId
                            invoice.ksaEinvQr = finalQr
                            addLog("Synced successfully! Server invoice ID: ${invoice.syncedInvoiceName}")
                        } else {
                            val errorMsg = FrappeErrorParser.logAndGetFormatErrorMessage(responseBodyStr, "saveAndPrint [${invoice.localId}]")
                            app.database.invoiceDao().markFailed(invoice.localId, errorMsg)
                            invoice.syncStatus = "failed"
                            invoice.syncError = errorMsg
                            addLog("Sync failed: $errorMsg")
                        }
                    }
                } catch (e: Exception) {
                    val isNetworkErr = e is UnknownHostException ||
                            e is ConnectException ||
                            e is SocketTimeoutException ||
                            e is IOException ||
                            e.message?.contains("Unable to resolve host") == true
                    // A network error leaves the stored row pending with no database write; only
                    // the in-memory copy is reset.
                    if (isNetworkErr) {
                        invoice.syncStatus = "pending"
                        invoice.syncError = null
                        addLog("Cannot reach server (offline). Invoice ${invoice.localId} queued for auto-sync.")
                    } else {
                        val errMsg = FrappeErrorParser.logAndGetErrorMessage(e, "saveAndPrint [${invoice.localId}]")
                        app.database.invoiceDao().markFailed(invoice.localId, errMsg)
                        invoice.syncStatus = "failed"
                        invoice.syncError = errMsg
                        addLog("Unexpected error during sync: $errMsg")
                    }
                }
            }

            // Idle is set whatever the sync outcome, before printing starts.
            _syncStatus.value = SyncUiState.Idle

            // Print the receipt locally
            if (shouldPrint) {
                try {
                    // The customer is looked up from the selection first, then the loaded list,
                    // then the database.
                    val targetCustomer = _selectedCustomer.value ?: customers.value.find { it.name == invoice.customerName || it.customerName == invoice.customerName } ?: app.database.customerDao().getCustomerByName(invoice.customerName)
                    val manager = printerManager.printerService
                    val ctx = context ?: app.applicationContext
                    if (manager != null) {
                        addLog("Printing receipt for invoice ${invoice.localId} via integrated printer...")
                        ReceiptBuilder.printReceipt(manager, invoice, settings.value, targetCustomer)
                    } else {
                        addLog("Integrated printer not connected. Falling back to Android Default Print Service...")
                        ReceiptBuilder.printReceiptDefault(ctx!!, invoice, settings.value, targetCustomer)
                    }
                } catch (e: Exception) {
                    addLog("❌ Print error: ${e.message}")
                    Log.e("PosViewModel", "Error printing receipt", e)
                }
            } else {
                addLog("تم حفظ الفاتورة بنجاح دون طباعة.")
            }

            // Clear cart and payment
            clearCart()
            // The payment mode is reset, so the next sale must choose one again.
            _paymentMode.value = null
        }
    }

}
