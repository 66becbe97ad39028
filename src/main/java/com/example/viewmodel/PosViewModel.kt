/*
 * Holds the state of the point-of-sale screen and runs the sale flow. Repository and settings
 * flows are exposed as StateFlows, and every cart change recomputes a Compose-observable grand
 * total. saveAndPrint builds an invoice from the cart and saves it locally as pending. It then
 * tries to post it to the server, prints a receipt and clears the cart and payment mode. Customers
 * that exist only locally (unsynced, or named with the "CUST-LOCAL-" prefix) are pushed first, and
 * their rows and invoice references are renamed to the server-issued name, because invoices naming
 * a local customer are never uploaded. A network callback registered in init, the manual syncNow,
 * print settings, the tax toggle and the app-update check round out the shared state, and all of
 * them report through a capped, timestamped log list.
 */
package com.example.viewmodel

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.AramPosApp
import com.example.data.local.entity.CustomerEntity
import com.example.data.local.entity.ItemEntity
import com.example.data.local.entity.OfflineInvoiceEntity
import com.example.data.local.entity.PosSettingsEntity
import com.example.data.remote.FrappeApi
import com.example.data.remote.FrappeErrorParser
import com.example.data.remote.models.AppUpdateInfo
import com.example.data.remote.models.AppUpdateUiState
import com.example.data.remote.models.CreateCustomerFastRequest
import com.example.data.remote.models.CreateCustomerStandardRequest
import com.example.data.remote.models.CreateInvoiceItem
import com.example.data.remote.models.CreateInvoiceRequest
import com.example.data.remote.models.VersionUtils
import com.example.printer.PrinterManager
import com.example.printer.ReceiptBuilder
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Gets everything through app (repository flows, Room DAOs, the nullable api, the sync repository
 * and settings manager) and printerManager. Work is launched in viewModelScope, so it is cancelled
 * when the ViewModel is cleared.
 */
class PosViewModel(
    internal val app: AramPosApp,
    val printerManager: PrinterManager
) : ViewModel() {

    // App update state
    val currentAppVersion: String = "1.0.0"
    /**
     * Moves Idle → Checking → UpdateAvailable, UpToDate or Error inside checkForUpdates.
     * dismissUpdateState puts it back to Idle.
     */
    private val _updateState = MutableStateFlow<AppUpdateUiState>(AppUpdateUiState.Idle)
    val updateState: StateFlow<AppUpdateUiState> = _updateState

    /**
     * With SharingStarted.Lazily, collection starts at the first subscriber and runs until
     * viewModelScope ends. Until the repository emits, .value is the initial value, so
     * settings.value is null at first. isTaxApplicable, saveAndPrint and the print-settings
     * methods read .value and treat that null as "no settings".
     */
    val items = app.posRepository.items.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    val customers = app.posRepository.customers.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    val settings = app.posRepository.settings.stateIn(viewModelScope, SharingStarted.Lazily, null)
    val invoices = app.posRepository.invoices.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    /**
     * Its baseUrl is used by fetchZatcaQr to turn a relative QR path into an absolute one.
     */
    val posConnection = app.settingsManager.posConnectionFlow.stateIn(viewModelScope, SharingStarted.Lazily, null)

    // Cart state
    private val _cart = MutableStateFlow<List<CartItem>>(emptyList())
    /**
     * Every mutator assigns a brand-new list, so the StateFlow emits and the init collector
     * recomputes grandTotal. Entries are keyed by item.name, with at most one entry per name.
     */
    val cart: StateFlow<List<CartItem>> = _cart

    // Cart total as Compose state, so the tabs reading grandTotal recompose when the cart changes
    @get:JvmName("grandTotalState")
    var grandTotal by mutableDoubleStateOf(0.0)
        /**
         * The getter is renamed for the JVM because the property's default getter,
         * getGrandTotal(), would clash with the getGrandTotal() function declared below. Only the
         * init collector writes it.
         */
        private set

    // Selected customer / tax toggle state
    internal val _selectedCustomer = MutableStateFlow<CustomerEntity?>(null)
    /**
     * Written by the default-customer logic in init, by setCustomer, and by both customer-sync
     * paths when the selected customer is renamed to its server name. saveAndPrint reads it to
     * choose the invoice customer.
     */
    val selectedCustomer: StateFlow<CustomerEntity?> = _selectedCustomer

    internal val _taxEnabled = MutableStateFlow(true)
    /**
     * Starts true. It is only the user's wish; isTaxApplicable lets settings.isNonVatCompany
     * override it.
     */
    val taxEnabled: StateFlow<Boolean> = _taxEnabled

    // Selected payment mode, or null
    private val _paymentMode = MutableStateFlow<String?>(null)
    /**
     * Null means no mode chosen yet. saveAndPrint refuses to run while it is null or blank and
     * sets it back to null after each sale.
     */
    val paymentMode: StateFlow<String?> = _paymentMode

    // Sync status state
    private val _syncStatus = MutableStateFlow<SyncUiState>(SyncUiState.Idle)
    /**
     * saveAndPrint sets Syncing and then always Idle. syncNow ends in Success or, through
     * handleSyncFailure, in Error.
     */
    val syncStatus: StateFlow<SyncUiState> = _syncStatus

    // Log lines
    private val _logs = MutableStateFlow<List<String>>(listOf("AramPOS application initialized"))
    /**
     * Seeded with one startup line. addLog keeps it at no more than 100 entries.
     */
    val logs: StateFlow<List<String>> = _logs

    /**
     * Kept so that onCleared can unregister the same callback object. It stays null if
     * registration in init failed.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    init {
        // Messages from the printer manager go into the same on-screen log as the view model's own
        // messages.
        printerManager.logCallback = { msg ->
            addLog(msg)
        }
        // Each emission recomputes from _cart.value, so even if StateFlow conflates rapid changes,
        // the total ends at the latest cart. Unconfined runs the collector on whatever thread
        // resumes it instead of dispatching it to the main thread.
        viewModelScope.launch(Dispatchers.Unconfined) { _cart.collect { grandTotal = getGrandTotal() } }

        // Auto-select default customer from settings
        viewModelScope.launch {
            // Only fills an empty selection. Later settings emissions therefore never overwrite a
            // customer the user picked or one renamed by sync.
            settings.collect { s ->
                if (s != null && _selectedCustomer.value == null) {
                    // first() suspends until the repository delivers a customer list, so the
                    // lookup works on real data and not on the empty initial value of customers.
                    val custs = app.posRepository.customers.first()
                    // Falls back in order: the customer whose name equals defaultCustomer, then
                    // the first customer.
                    val defaultCust = custs.find { it.name == s.defaultCustomer }
                        ?: custs.firstOrNull()
                    // With no customers at all this assigns null, and a later settings emission
                    // will try again because the selection is still null.
                    _selectedCustomer.value = defaultCust
                }
            }
        }

        // Setup network monitoring for automatic synchronization when online
        try {
            // Any failure in this block is only logged. The app then keeps working without
            // automatic sync on reconnect.
            val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
            // Only networks with internet capability trigger the callback.
            val request = android.net.NetworkRequest.Builder()
                .addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            val callback = object : ConnectivityManager.NetworkCallback() {
                // The platform calls this once for each matching network, including one already up
                // when registering. So every reconnect, and app start while online, launches a
                // pending-invoice check in viewModelScope.
                override fun onAvailable(network: android.net.Network) {
                    addLog("Internet connection detected! Checking for pending invoices...")
                    viewModelScope.launch {
                        checkPendingInvoices()
                    }
                }

                // Losing the network only logs. Sales keep being saved as pending by saveAndPrint.
                override fun onLost(network: android.net.Network) {
                    addLog("Internet connection lost. Operating in offline mode.")
                }
            }
            // Registered against the application context obtained from app, not an Activity, and
            // undone in onCleared.
            cm.registerNetworkCallback(request, callback)
            networkCallback = callback
        } catch (e: Exception) {
            addLog("Error starting network monitor: ${e.message}")
        }
    }

    /**
     * Adds a timestamped message to the log list, keeping at most 100 lines.
     */
    fun addLog(message: String) {
        // A fresh formatter is built on each call because SimpleDateFormat keeps mutable state and
        // addLog is called from printer, network and coroutine callbacks.
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val timestamp = sdf.format(Date())
        // A new list is assigned because StateFlow emits only when the new value differs by equals
        // from the current one.
        // update retries on a concurrent change, so no caller's line is lost.
        _logs.update { logs ->
            val current = logs.toMutableList()
            current.add("[$timestamp] $message")
            // When a new line makes 101 entries, the oldest one at index 0 is dropped, so the list
            // never exceeds 100.
            if (current.size > 100) {
                current.removeAt(0)
            }
            current
        }
    }

    /**
     * Sends a test page to the receipt printer.
     */
    fun printTestReceipt() {
        // A null service means the integrated printer is not bound. The test print is then skipped
        // with a log line, and there is no fallback to the Android print service here.
        val service = printerManager.printerService
        if (service == null) {
            addLog("Error: Receipt printer not connected.")
            return
        }
        addLog("Starting test print process...")
        // The print result arrives through this stub. onRunResult may log after this method has
        // returned, so "sent successfully" only means the calls below did not throw.
        val callback = object : com.jalvarex.iposprinterservice.JalvaRexCallback.Stub() {
            override fun onRunResult(isSuccess: Boolean) {
                addLog("Test print result: ${if (isSuccess) "Success" else "Failed"}")
            }

            override fun onReturnString(value: String?) {
                addLog("Printer response: $value")
            }
        }
        // The text calls run in order and printerPerformPrint is called last with the callback.
        // Any exception from the printer service is caught and logged instead of propagating to
        // the UI.
        try {
            // Header
            service.printSpecifiedTypeText("AramPOS Test Print", "ST", 32, 1)
            service.printSpecifiedTypeText("════════════════════════════════", "ST", 24, 1)
            service.printSpecifiedTypeText("Receipt printer connected successfully!", "ST", 24, 1)
            service.printSpecifiedTypeText("System location: AramPOS", "ST", 24, 1)
            service.printSpecifiedTypeText("Test print page OK", "ST", 24, 1)
            service.printSpecifiedTypeText("════════════════════════════════", "ST", 24, 1)
            service.printBlankLines(1, 16)
            service.printerPerformPrint(160, callback)
            addLog("Test print data sent to printer successfully.")
        } catch (e: Exception) {
            addLog("Error during test print: ${e.message}")
        }
    }

    /**
     * Runs the printer manager's diagnostic.
     */
    fun runPrinterDiagnostic() {
        // Delegates entirely to the printer manager, whose messages reach the log through the
        // logCallback set in init.
        printerManager.runDiagnostic()
    }

    /**
     * Undoes the registration made in init so the system no longer holds a callback that launches
     * work in a cancelled scope.
     */
    override fun onCleared() {
        super.onCleared()
        try {
            networkCallback?.let { cb ->
                val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE)
                    as ConnectivityManager
                // Only reached when networkCallback is non-null, that is, when registration
                // succeeded. Errors are printed, not rethrown.
                cm.unregisterNetworkCallback(cb)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets the customer for the current invoice.
     */
    fun setCustomer(customer: CustomerEntity) {
        // Because the selection is now non-null, the default-customer collector in init will not
        // replace it.
        _selectedCustomer.value = customer
    }

    /**
     * Creates a new customer locally and selects it immediately.
     */
    fun addCustomer(
        customerName: String,
        taxId: String?,
        customerType: String = "Company",
        addressLine1: String? = null,
        buildingNumber: String? = null,
        area: String? = null,
        city: String? = null,
        pincode: String? = null,
        country: String = "Saudi Arabia"
    ) {
        // Launches addCustomerLocally in viewModelScope and passes every field. When callers omit
        // them, customerType defaults to "Company" and country to "Saudi Arabia".
        viewModelScope.launch {
            addCustomerLocally(customerName, taxId, customerType, addressLine1, buildingNumber, area, city, pincode, country)
        }
    }

    /**
     * Helper to extract the customer name from an ERPNext JSON response, or "" if none is found.
     */
    private fun extractCustomerNameFromJson(jsonObj: JSONObject): String {
        // Looks in order at "message", then "data", then a root "name". For an object it prefers
        // "name" and falls back to "customer_name", so {"message":{"customer_name":"X"}} yields
        // "X". The literal "null" is rejected because optString turns a JSON null into that text.
        if (jsonObj.has("message")) {
            val msg = jsonObj.get("message")
            if (msg is JSONObject) {
                val name = msg.optString("name", msg.optString("customer_name", ""))
                if (name.isNotEmpty() && name != "null") return name
            } else if (msg is String && msg.isNotEmpty() && msg != "null" && !msg.startsWith("{")) {
                return msg
            }
        }
        if (jsonObj.has("data")) {
            val data = jsonObj.get("data")
            if (data is JSONObject) {
                val name = data.optString("name", data.optString("customer_name", ""))
                if (name.isNotEmpty() && name != "null") return name
            } else if (data is String && data.isNotEmpty() && data != "null" && !data.startsWith("{")) {
                return data
            }
        }
        // Last resort for flat responses, with the same rejection of "null" and JSON-looking text.
        val flatName = jsonObj.optString("name", "")
        if (flatName.isNotEmpty() && flatName != "null" && !flatName.startsWith("{")) {
            return flatName
        }
        // An empty result tells the callers to use the standard creation path or to leave the
        // customer unsynced.
        return ""
    }

    /**
     * Silently does nothing without a configured api or without unsynced customers. Each customer
     * is handled on its own: the fast endpoint first, then the standard fallback on an empty name
     * or any exception. Only when the fallback also throws is the failure logged, and the loop
     * moves on to the next customer.
     */
    suspend fun syncUnsyncedCustomers() {
        val api = app.api ?: return
        val unsyncedCustomers = app.database.customerDao().getUnsyncedCustomers()
        if (unsyncedCustomers.isEmpty()) return

        addLog("جاري مزامنة (${unsyncedCustomers.size}) عملاء محليين إلى الخادم...")
        unsyncedCustomers.forEach { customer ->
            try {
                // Missing country is sent as "Saudi Arabia", the same default addCustomer uses.
                val response = api.createCustomerFast(
                    CreateCustomerFastRequest(
                        full_name = customer.customerName,
                        tax_id = customer.taxId,
                        address_line1 = customer.addressLine1,
                        building_number = customer.buildingNumber,
                        area = customer.area,
                        city = customer.city,
                        pincode = customer.pincode,
                        country = customer.country ?: "Saudi Arabia"
                    )
                )
                // The body is read as text and parsed. A non-object body makes JSONObject throw,
                // which routes this customer to the standard fallback in the catch below.
                val jsonStr = response.string()
                val json = JSONObject(jsonStr)
                val remoteCustName = extractCustomerNameFromJson(json)
                if (remoteCustName.isNotEmpty()) {
                    // The local row is replaced, not updated: the old name is deleted and a copy
                    // is inserted under the server name with isSynced set. Invoices that
                    // referenced the old name are then renamed so uploadPendingInvoice no longer
                    // skips them.
                    val updatedCustomer = customer.copy(name = remoteCustName, isSynced = true)
                    app.database.customerDao().deleteByName(customer.name)
                    app.database.customerDao().insertCustomer(updatedCustomer)
                    app.database.invoiceDao().updateCustomerNameInInvoices(customer.name, remoteCustName)
                    // Keeps the current sale pointing at the renamed customer. saveAndPrint reads
                    // the selection after this sync to resolve its invoice customer.
                    if (_selectedCustomer.value?.name == customer.name) {
                        _selectedCustomer.value = updatedCustomer
                    }
                    addLog("تم مزامنة العميل (${customer.customerName}) مع الخادم بنجاح! ID: $remoteCustName")
                } else {
                    // Fallback to standard customer creation
                    syncCustomerStandardFallback(api, customer)
                }
            } catch (e: Exception) {
                // Try standard fallback
                try {
                    syncCustomerStandardFallback(api, customer)
                } catch (ex: Exception) {
                    addLog("تعذر رفع العميل (${customer.customerName}) الآن: ${ex.message}")
                }
            }
        }
    }

    // إنشاء العميل عبر الواجهة القياسية، ثم ربط العنوان واستبدال السجل المحلي بالاسم المعتمد من الخادم
    private suspend fun syncCustomerStandardFallback(api: FrappeApi, c: CustomerEntity) {
        // Only name, tax id and type go to the standard endpoint. The address is sent afterwards
        // as a separate record.
        val request = CreateCustomerStandardRequest(c.customerName, c.taxId, c.customerType ?: "Company")
        val responseText = api.createCustomerStandard(request).string()
        val json = JSONObject(responseText)
        val serverName = extractCustomerNameFromJson(json)
        // With no usable name the local record is left as is and nothing is logged. The customer
        // stays unsynced and is retried on the next sync.
        if (serverName.isEmpty()) {
            return
        }
        if (!c.addressLine1.isNullOrBlank() && !c.city.isNullOrBlank()) {
            try {
                // The links entry attaches the new address to the customer under its server name,
                // which is why the address can only be created after the customer.
                val addressMap = mapOf(
                    "address_title" to c.customerName,
                    "address_type" to "Billing",
                    "address_line1" to c.addressLine1,
                    "custom_building_number" to (c.buildingNumber ?: ""),
                    "custom_area" to (c.area ?: ""),
                    "city" to c.city,
                    "pincode" to (c.pincode ?: ""),
                    "country" to (c.country ?: "Saudi Arabia"),
                    "links" to listOf(mapOf("link_doctype" to "Customer", "link_name" to serverName))
                )
                api.createAddress(addressMap)
            } catch (e: Exception) {
                addLog("تنبيه: تم إنشاء العميل ولكن فشل ربط العنوان: " + e.message)
            }
        }
        // Same replacement as the fast path: delete the old row, insert under the server name,
        // rename invoice references, and update the selection if it pointed at the old name.
        val synced = c.copy(name = serverName, isSynced = true)
        app.database.customerDao().deleteByName(c.name)
        app.database.customerDao().insertCustomer(synced)
        app.database.invoiceDao().updateCustomerNameInInvoices(c.name, serverName)
        if (_selectedCustomer.value?.name == c.name) {
            _selectedCustomer.value = synced
        }
        addLog("تم مزامنة العميل (" + c.customerName + ") مع الخادم بنجاح! ID: " + serverName)
    }

    /**
     * A non-VAT company always disables tax, whatever the toggle says. With settings still null,
     * the toggle alone decides.
     */
    fun isTaxApplicable(): Boolean {
        val s = settings.value
        if (s?.isNonVatCompany == true) {
            return false
        }
        return _taxEnabled.value
    }

    /**
     * For a non-VAT company the toggle is forced back to false, so the UI cannot turn tax on.
     */
    fun toggleTax(enabled: Boolean) {
        val s = settings.value
        if (s?.isNonVatCompany == true) {
            _taxEnabled.value = false
            return
        }
        _taxEnabled.value = enabled
    }

    /**
     * Any text is accepted. saveAndPrint maps the Arabic and English labels of cash, network and
     * mixed to one value each, and anything else to "Cash".
     */
    fun setPaymentMode(mode: String) {
        _paymentMode.value = mode
    }

    /**
     * Adding an item already in the cart sums the quantities and replaces the price with the new
     * one. For example, 2 at 10.0 then 3 at 12.0 gives 5 at 12.0. An unseen item is appended at
     * the end.
     */
    fun addToCart(item: ItemEntity, qty: Int, price: Double) {
        val currentList = _cart.value.toMutableList()
        val existingIndex = currentList.indexOfFirst { it.item.name == item.name }
        if (existingIndex != -1) {
            val old = currentList[existingIndex]
            currentList[existingIndex] = old.copy(qty = old.qty + qty, price = price)
        } else {
            currentList.add(CartItem(item, qty, price))
        }
        // Assigning a new list makes the StateFlow emit, which recomputes grandTotal through the
        // collector in init.
        _cart.value = currentList
    }

    /**
     * Overwrites quantity, price and the item itself for an existing entry, and removes it when
     * qty is 0 or less. An item not in the cart is ignored and the cart does not emit.
     */
    fun updateCartItem(item: ItemEntity, qty: Int, price: Double) {
        val currentList = _cart.value.toMutableList()
        val existingIndex = currentList.indexOfFirst { it.item.name == item.name }
        if (existingIndex != -1) {
            if (qty <= 0) {
                currentList.removeAt(existingIndex)
            } else {
                currentList[existingIndex] = CartItem(item, qty, price)
            }
            _cart.value = currentList
        }
    }

    /**
     * Also used by saveAndPrint after every sale, whether or not the invoice reached the server.
     */
    fun clearCart() {
        _cart.value = emptyList()
    }

    /**
     * حفظ وتحديث إعدادات الطباعة المخصصة
     */
    fun updatePrintSettings(charsPerLine: Int, fontScalePercent: Int, lineSpacingPercent: Int, paperSize: String, contentWidthPercent: Int = 100) {
        // Uses the stored row first, then the in-memory settings, then a default entity, so fields
        // not edited here are kept. Values are clamped: for example charsPerLine 5 becomes 10 and
        // contentWidthPercent 120 becomes 100. The default* fields are left untouched.
        viewModelScope.launch {
            val currentSettings = app.database.posSettingsDao().getSettingsSync() ?: settings.value
                ?: PosSettingsEntity()
            
            val updated = currentSettings.copy(
                charsPerLine = charsPerLine.coerceIn(10, 100),
                fontScalePercent = fontScalePercent.coerceIn(30, 300),
                lineSpacingPercent = lineSpacingPercent.coerceIn(30, 300),
                paperSize = paperSize,
                contentWidthPercent = contentWidthPercent.coerceIn(30, 100)
            )
            app.database.posSettingsDao().insertSettings(updated)
            addLog("تم حفظ إعدادات الطباعة (الأحرف/السطر: ${updated.charsPerLine}, حجم الخط: ${updated.fontScalePercent}%, المسافة: ${updated.lineSpacingPercent}%, الورق: ${updated.paperSize}, عرض المحتوى: ${updated.contentWidthPercent}%)")
        }
    }

    /**
     * Takes each stored default only if it is positive or non-blank. Otherwise it falls back to 32
     * chars, 100% font, 100% spacing, "ISO_A4" and 100% width. Both the current and the default
     * fields are written, so a zero default is repaired too; for example defaultCharsPerLine 0
     * makes both fields 32.
     */
    fun resetPrintSettingsToDefault() {
        viewModelScope.launch {
            val settingsDao = app.database.posSettingsDao()
            val currentSettings = settingsDao.getSettingsSync() ?: settings.value
            
            val safeChars = currentSettings?.defaultCharsPerLine?.takeIf { it > 0 } ?: 32
            val safeFontScale = currentSettings?.defaultFontScalePercent?.takeIf { it > 0 } ?: 100
            val safeLineSpacing = currentSettings?.defaultLineSpacingPercent?.takeIf { it > 0 } ?: 100
            val safePaperSize = currentSettings?.defaultPaperSize?.takeIf { it.isNotBlank() } ?: "ISO_A4"
            val safeWidth = currentSettings?.defaultContentWidthPercent?.takeIf { it > 0 } ?: 100

            val updated = (currentSettings ?: PosSettingsEntity()).copy(
                charsPerLine = safeChars,
                fontScalePercent = safeFontScale,
                lineSpacingPercent = safeLineSpacing,
                paperSize = safePaperSize,
                contentWidthPercent = safeWidth,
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

    /**
     * Prints an existing invoice again. The integrated printer is used when bound; otherwise the
     * Android print service runs with the given context, or the application context when none is
     * passed. Any failure is logged, and nothing about the invoice changes.
     */
    fun reprintInvoice(invoice: OfflineInvoiceEntity, context: Context? = null) {
        viewModelScope.launch {
            try {
                // Look up the invoice customer in memory first, then in the database
                val customerList = customers.value
                // An invoice may hold either the customer's id or its display name, so both are
                // matched. The DAO lookup covers customers not yet in the in-memory list, and a
                // null customer is passed on to the receipt builder as is.
                val customer = customerList.find { it.name == invoice.customerName || it.customerName == invoice.customerName }
                    ?: app.database.customerDao().getCustomerByName(invoice.customerName)

                val currentPrinter = printerManager.printerService
                if (currentPrinter != null) {
                    addLog("Printing receipt for invoice ${invoice.localId} via integrated printer...")
                    ReceiptBuilder.printReceipt(currentPrinter, invoice, settings.value, customer)
                } else {
                    addLog("Integrated printer not connected. Falling back to Android Default Print Service...")
                    val ctx = context ?: app.applicationContext
                    ReceiptBuilder.printReceiptDefault(ctx, invoice, settings.value, customer)
                }
            } catch (e: Exception) {
                addLog("❌ Error printing receipt: ${e.message}")
                Log.e("PosViewModel", "Error in reprintInvoice", e)
            }
        }
    }

    /**
     * Prices are taken as tax-inclusive. For example, 2 × 10.0 plus 1 × 5.5 gives 25.5. An empty
     * cart gives 0.0.
     */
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
        // Removes the tax contained in the gross price: a grand total of 115.0 gives a net of
        // 100.0. Without tax, net equals grand.
        return if (isTaxApplicable()) total / 1.15 else total
    }

    // VAT portion of the grand total, 0 when tax does not apply
    fun getTaxAmount(): Double {
        if (!isTaxApplicable()) return 0.0
        // Derived by subtraction, so net plus tax adds back to the grand total. For 115.0 the tax
        // is 115.0 − 100.0 = 15.0.
        return getGrandTotal() - getNetTotal()
    }

    /**
     * Returns the server invoice name and an optional QR. The name comes from the first of
     * "message" (object or plain string), "data", or a root "name" that gives a non-empty value.
     * The QR comes from the first key found, in the order checkObj tries them, then from the root.
     */
    private fun extractSyncResponse(resp: JSONObject): Pair<String, String?> {
        var name = ""
        var qr: String? = null

        // Never overwrites a name or QR already found, so values from "message" win over those
        // from "data".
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
                // Nested "invoice" objects are searched last. If they hold neither QR key, qr
                // stays null.
                if (obj.has("invoice") && obj.get("invoice") is JSONObject) {
                    val invObj = obj.getJSONObject("invoice")
                    qr = invObj.optString("ksa_einv_qr", invObj.optString("inv.ksa_einv_qr", null))
                }
            }
        }

        if (resp.has("message")) {
            val msg = resp.get("message")
            if (msg is JSONObject) {
                checkObj(msg)
            } else if (msg is String) {
                name = msg
            }
        }

        if (resp.has("data")) {
            val data = resp.get("data")
            if (data is JSONObject) {
                checkObj(data)
            }
        }

        if (name.isEmpty() && resp.has("name")) {
            // Reached only when neither "message" nor "data" supplied a name. An empty result
            // makes the callers treat the response as a failure.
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

    /**
     * A counter kept in SharedPreferences goes up by one on every call and is prefixed with the
     * current time. For example, a counter at 41 at 14:05:09 gives "140509-42". The id is used as
     * localId and as both reference fields of the server request.
     */
    private fun generateOfflineInvoiceId(): String {
        val prefs = app.getSharedPreferences("pos_invoice_prefs", Context.MODE_PRIVATE)
        val current = prefs.getInt("last_api_number", 0)
        val next = current + 1
        prefs.edit().putInt("last_api_number", next).apply()
        val format = SimpleDateFormat("HHmmss", Locale.US)
        val time = format.format(Date())
        return "$time-$next"
    }

    /**
     * Tries GET and falls back to POST with the same name. It returns the first usable value among
     * custom_qr_payload, full_zatca_qr_url and zatca_qr_url. Any failure, including a failed POST,
     * is logged to Logcat and yields null, so callers fall back to the QR from the sync response.
     */
    private suspend fun fetchZatcaQr(api: FrappeApi, syncedName: String): String? {
        return try {
            var responseBody: String? = null
            try {
                responseBody = api.getZatcaQrUrl(syncedName).string()
            } catch (e: Exception) {
                // Fallback to POST if GET fails
                responseBody = api.getZatcaQrUrlPost(mapOf("name" to syncedName)).string()
            }

            val jsonRoot = JSONObject(responseBody)
            // Extract from "message" or root level
            val messageObj = jsonRoot.optJSONObject("message") ?: jsonRoot

            val customQrPayload = messageObj.optString("custom_qr_payload", null)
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
                // A relative path is joined to the connection's base URL with its trailing slash
                // removed, so base "B/" and path "/q" give "B/q". Without a base URL the relative
                // path is returned as is.
                val baseUrl = posConnection.value?.baseUrl?.removeSuffix("/") ?: ""
                return if (baseUrl.isNotEmpty()) baseUrl + rel else rel
            }
            null
        } catch (e: Exception) {
            Log.e("PosViewModel", "Failed to fetch ZATCA QR for $syncedName: ${e.message}")
            null
        }
    }

    /**
     * Returns at once; the work runs in viewModelScope. An empty cart is ignored silently, and a
     * missing payment mode is logged and shown as a Toast when a context is given. cashReceived
     * and changeAmount are only logged; cashAmount and networkAmount are stored on the invoice.
     */
    fun saveAndPrint(
        context: Context?,
        shouldPrint: Boolean = true,
        cashReceived: Double? = null,
        changeAmount: Double? = null,
        cashAmount: Double? = null,
        networkAmount: Double? = null
    ) {
        if (_cart.value.isEmpty()) return
        val currentPaymentMode = _paymentMode.value
        if (currentPaymentMode.isNullOrBlank()) {
            addLog("⚠️ يرجى اختيار طريقة الدفع أولاً (نقد أو شبكة أو نقد وشبكة)")
            context?.let { Toast.makeText(it, "يرجى اختيار طريقة الدفع أولاً (نقد أو شبكة أو نقد وشبكة)", Toast.LENGTH_SHORT).show() }
            return
        }

        if (cashReceived != null) {
            // Locale.US keeps a dot as the decimal separator in the log, whatever the device
            // locale.
            val finalCashReceivedFmt = String.format(Locale.US, "%.2f", cashReceived)
            val changeFmt = String.format(Locale.US, "%.2f", changeAmount ?: 0.0)
            addLog("حساب الدفع النقدي: المدفوع $finalCashReceivedFmt SAR - الباقي $changeFmt SAR")
        }

        if (currentPaymentMode == "نقد وشبكة" || currentPaymentMode == "Network and Cash") {
            val cAmt = String.format(Locale.US, "%.2f", cashAmount ?: 0.0)
            val nAmt = String.format(Locale.US, "%.2f", networkAmount ?: 0.0)
            addLog("حساب الدفع المشترك: نقداً $cAmt SAR - شبكة $nAmt SAR")
        }

        viewModelScope.launch {
            // 1. Synchronize unsynced customers first if the active/selected customer has a local-only name
            _syncStatus.value = SyncUiState.Syncing

            // A selected customer that exists only locally is pushed to the server before the
            // invoice is built, so the sync can rename the selection first.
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
                        price = cartItem.price
                    )
                )
            }

            // The customer falls back from the selection to the default customer in settings, then
            // to "Cash Customer".
            val finalCustomerName = _selectedCustomer.value?.name ?: settings.value?.defaultCustomer ?: "Cash Customer"
            // The Arabic and English labels of each mode map to the same value, and anything
            // unrecognised is recorded as "Cash".
            val normalizedPaymentMode = when (currentPaymentMode) {
                "نقد", "Cash" -> "Cash"
                "شبكة", "Network" -> "Network"
                "نقد وشبكة", "Network and Cash" -> "Network and Cash"
                else -> "Cash"
            }

            // 3. Capture offline fallback invoice
            val wTax = isTaxApplicable()
            // A var, because it is replaced by copy when the customer is renamed and then updated
            // with the sync outcome. The totals are captured from the cart now, and the status
            // starts as "pending".
            var invoice = OfflineInvoiceEntity(
                localId = generateOfflineInvoiceId(),
                customerName = finalCustomerName,
                itemsJson = itemsArray.toString(),
                taxEnabled = wTax,
                modeOfPayment = normalizedPaymentMode,
                grandTotal = getGrandTotal(),
                netTotal = getNetTotal(),
                taxAmount = getTaxAmount(),
                createdAt = System.currentTimeMillis(),
                syncStatus = "pending",
                posProfile = settings.value?.posProfile,
                cashAmount = cashAmount,
                networkAmount = networkAmount
            )

            // Save locally
            addLog("Saving invoice locally: ${invoice.localId}")
            // Saved before any network call, so the sale survives a failed or interrupted upload.
            app.posRepository.saveInvoice(invoice)

            val api = app.api
            // Without an api the invoice stays pending and the background sync is scheduled below.
            if (api == null) {
                addLog("Notice: API server not configured. Invoice saved locally as pending.")
            } else {
                try {
                    // 4. Proceed with sync if customer is synced
                    if (invoice.customerName.startsWith("CUST-LOCAL-")) {
                        // A second chance for an invoice still carrying a local customer name. The
                        // resolved name is read from the selection, which the sync updates when it
                        // renames that customer, and the invoice is re-saved under it.
                        syncUnsyncedCustomers()
                        // After sync, if the customer has been matched/renamed in DB, update our invoice name
                        val resolvedCustomerName = _selectedCustomer.value?.name
                        if (resolvedCustomerName != null && !resolvedCustomerName.startsWith("CUST-LOCAL-")) {
                            invoice = invoice.copy(customerName = resolvedCustomerName)
                            app.posRepository.saveInvoice(invoice)
                        }
                    }
                    // An invoice whose customer is still local is never sent. It stays pending for
                    // a later sync after the customer is uploaded.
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
                        // A non-VAT company never sends tax, even if the invoice was built with
                        // tax enabled.
                        val resolvedTaxEnabled = if (isCompExempt) false else invoice.taxEnabled

                        // localId fills both reference fields. The cash and network split is sent
                        // only for mixed payment; otherwise both are null.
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

                        // A non-empty name means the server accepted the invoice. The QR is only
                        // looked up when the invoice carries tax and the company is not non-VAT,
                        // and a fetched QR is preferred over the one in the response.
                        if (extractedSyncedId.isNotEmpty()) {
                            // Prefer the QR fetched from the server invoice, falling back to the one in the sync response
                            val finalQr = if (invoice.taxEnabled && settings.value?.isNonVatCompany != true) {
                                val fetchedQr = fetchZatcaQr(api, extractedSyncedId)
                                if (!fetchedQr.isNullOrBlank()) fetchedQr else extractedQr
                            } else {
                                null
                            }

                            // The database is marked synced and the in-memory copy is updated too,
                            // so the receipt printed below shows the server name and QR.
                            app.database.invoiceDao().markSynced(invoice.localId, extractedSyncedId, finalQr)
                            invoice.syncStatus = "synced"
                            invoice.syncedInvoiceName = extractedSyncedId
                            invoice.ksaEinvQr = finalQr
                            addLog("Synced successfully! Server invoice ID: ${invoice.syncedInvoiceName}")
                        } else {
                            // A parsable response without a name is a rejection. Its formatted
                            // message is stored and the invoice is marked failed.
                            val errorMsg = FrappeErrorParser.logAndGetFormatErrorMessage(responseBodyStr, "saveAndPrint [${invoice.localId}]")
                            app.database.invoiceDao().markFailed(invoice.localId, errorMsg)
                            invoice.syncStatus = "failed"
                            invoice.syncError = errorMsg
                            addLog("Sync failed: $errorMsg")
                        }
                    }
                } catch (e: Exception) {
                    // UnknownHostException, ConnectException and SocketTimeoutException are all
                    // subclasses of IOException. The message check catches resolution errors
                    // wrapped in other exception types. Only these leave the invoice pending;
                    // anything else, such as a JSONException from an unparsable body, marks it
                    // failed.
                    val isNetworkErr = e is UnknownHostException ||
                            e is ConnectException ||
                            e is SocketTimeoutException ||
                            e is IOException ||
                            e.message?.contains("Unable to resolve host") == true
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

            // An invoice left pending goes up in the background once a network is connected.
            if (invoice.syncStatus == "pending") app.scheduleInvoiceSync()

            // Goes back to Idle whatever the outcome; the result is reported only through the log
            // and the invoice status.
            _syncStatus.value = SyncUiState.Idle

            // Print the receipt locally
            if (shouldPrint) {
                try {
                    // The current selection is preferred for the receipt; otherwise the invoice's
                    // customer is matched by id or display name in memory, then in the database. A
                    // print error is logged and leaves the saved invoice untouched.
                    val targetCustomer = _selectedCustomer.value ?: customers.value.find { it.name == invoice.customerName || it.customerName == invoice.customerName } ?: app.database.customerDao().getCustomerByName(invoice.customerName)
                    val service = printerManager.printerService
                    val ctx = context ?: app.applicationContext
                    if (service != null) {
                        addLog("Printing receipt for invoice ${invoice.localId} via integrated printer...")
                        ReceiptBuilder.printReceipt(service, invoice, settings.value, targetCustomer)
                    } else {
                        addLog("Integrated printer not connected. Falling back to Android Default Print Service...")
                        ReceiptBuilder.printReceiptDefault(ctx, invoice, settings.value, targetCustomer)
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
            // The cart and payment mode are cleared only after saving and printing, so every sale
            // needs a new payment choice. The selected customer is kept.
            _paymentMode.value = null
        }
    }

    /**
     * Trigger a complete manual sync process: syncs customers, products, offline invoices, and settings
     */
    fun syncNow() {
        // Customers go first so that local names on pending invoices are renamed before the
        // upload. Next the sync repository refreshes initial data, and is skipped when it is null.
        // Finally the pending invoices are uploaded one at a time.
        viewModelScope.launch {
            _syncStatus.value = SyncUiState.Syncing
            addLog("Starting manual data refresh and sync...")
            try {
                // Refresh customers and products
                syncUnsyncedCustomers()
                app.syncRepository?.syncInitialData()
                addLog("Products, customers, and settings synced successfully.")

                // Upload pending invoices
                val pendingInvoices = app.database.invoiceDao().getPendingInvoices()
                val api = app.api
                if (api != null) {
                    if (pendingInvoices.isNotEmpty()) {
                        addLog("Found (${pendingInvoices.size}) pending invoices, uploading...")
                    }
                    for (invoice in pendingInvoices) {
                        // Each upload handles its own exceptions, so one bad invoice does not stop
                        // the rest. Only errors from the steps before this loop reach
                        // handleSyncFailure.
                        uploadPendingInvoice(api, invoice)
                    }
                }

                // Reported as Success even if some invoices were skipped or marked failed; those
                // outcomes appear only in the log and the invoice rows.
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
            // The invoice stays pending and is tried again once its customer has been uploaded and
            // renamed.
            addLog("تخطي رفع الفاتورة (${invoice.localId}): العميل لم يتم رفع معلوماته إلى الخادم بعد.")
            return
        }

        // Rebuilding items uses getString, getInt and getDouble, which throw on missing keys. That
        // lands in handleUploadFailure, which marks the invoice failed because a JSONException is
        // not a network error.
        try {
            addLog("Attempting to upload pending invoice: ${invoice.localId}...")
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

            // Stored modes are already normalised by saveAndPrint; this mapping also accepts the
            // Arabic labels and defaults anything else to "Cash".
            val modeOfPayment = when (invoice.modeOfPayment) {
                "Cash", "نقد"                -> "Cash"
                "Network", "شبكة"            -> "Network"
                "Network and Cash", "نقد وشبكة" -> "Network and Cash"
                else                          -> "Cash"
            }
            // Non-VAT companies never send tax, whatever the invoice says
            val taxEnabled = if (settings.value?.isNonVatCompany == true) false else invoice.taxEnabled

            // Same shape as the immediate sync in saveAndPrint: localId in both reference fields,
            // and the split amounts only for mixed payment.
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

            // Parse synced name and QR
            val jsonObj = JSONObject(respBody)
            val (syncedName, responseQr) = extractSyncResponse(jsonObj)

            // Unlike saveAndPrint, the QR decision here uses only the recomputed taxEnabled, which
            // is already false for a non-VAT company.
            if (syncedName.isNotEmpty()) {
                // Fetch the ZATCA QR code when tax is enabled; a missing or blank one falls back to the QR in the response
                val finalQr = if (taxEnabled) {
                    val fetchedQr = fetchZatcaQr(api, syncedName)
                    if (!fetchedQr.isNullOrBlank()) fetchedQr else responseQr
                } else {
                    null
                }
                app.database.invoiceDao().markSynced(invoice.localId, syncedName, finalQr)
                addLog("Invoice ${invoice.localId} uploaded successfully! Server ID: $syncedName")
            } else {
                // A response without a name marks the invoice failed with the parsed server
                // message, and it leaves the pending list.
                val errMsg = FrappeErrorParser.logAndGetFormatErrorMessage(respBody, "syncNow [${invoice.localId}]")
                app.database.invoiceDao().markFailed(invoice.localId, errMsg)
                addLog("Failed to upload invoice ${invoice.localId}: $errMsg")
            }
        } catch (e: Exception) {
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
        // A network error writes nothing, so the invoice keeps its pending status and is retried
        // on the next sync. Any other error marks it failed with a parsed message.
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
        // Both branches set Error. Network failures get a fixed offline message; others show the
        // exception message, or "Unknown error" when it has none.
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
        // The first three types are IOException subclasses, so the IOException test alone would
        // cover them. The message check catches resolution failures wrapped in other exception
        // types.
        return e is UnknownHostException ||
               e is ConnectException ||
               e is SocketTimeoutException ||
               e is IOException ||
               (e.message?.contains("Unable to resolve host") == true)
    }

    fun clearSyncedInvoices() {
        // Removal goes through the repository; the invoices flow then emits the remaining list.
        viewModelScope.launch { app.posRepository.deleteSyncedInvoices() }
    }

    fun dismissUpdateState() {
        // Only resets the UI state; cached version data in settings is kept.
        _updateState.value = AppUpdateUiState.Idle
    }

    /**
     * Reads version data from the POS settings endpoint, falling back to a version endpoint. It
     * caches what it finds in the settings row and then publishes UpdateAvailable or UpToDate. Any
     * error that escapes, including a missing api, becomes an Error state with a log line.
     */
    fun checkForUpdates() {
        viewModelScope.launch {
            _updateState.value = AppUpdateUiState.Checking
            addLog("Checking for app updates...")

            try {
                // A missing api is turned into an exception so it ends in the same Error path as a
                // failed request.
                val api = app.api ?: throw Exception("API is not initialized. Please check connection.")

                // 1. Attempt to fetch settings (which may include update info and no_tax_company)
                var latestAppVersion: String? = null
                var minAppVersion: String? = null
                var appDownloadLink: String? = null
                var discoveredNoTaxCompany: Boolean? = null
                var discoveredEnableTax: Boolean? = null

                try {
                    // Runs on the IO dispatcher; the raw text is parsed here.
                    val settingsRaw = withContext(Dispatchers.IO) {
                        fetchPosSettingsRaw(api)
                    }
                    val settingsJson = JSONObject(settingsRaw)
                    if (settingsJson.has("message")) {
                        // getJSONObject throws when "message" is not an object. That sends control
                        // to the version-endpoint fallback below, just like a failed request.
                        val msg = settingsJson.getJSONObject("message")
                        // optString returns "" for a missing key, and takeIf turns "" into null so
                        // the defaults below apply.
                        latestAppVersion = msg.optString("latest_app_version").takeIf { it.isNotEmpty() }
                        minAppVersion = msg.optString("min_app_version").takeIf { it.isNotEmpty() }
                        appDownloadLink = msg.optString("app_download_link").takeIf { it.isNotEmpty() }

                        if (msg.has("no_tax_company")) {
                            discoveredNoTaxCompany = msg.optBoolean("no_tax_company")
                        }
                        if (msg.has("is_no_tax_company")) {
                            // The two flags are OR-ed. For example, no_tax_company false and
                            // is_no_tax_company true gives true.
                            discoveredNoTaxCompany = discoveredNoTaxCompany == true || msg.optBoolean("is_no_tax_company")
                        }
                        if (msg.has("enable_tax")) {
                            discoveredEnableTax = msg.optBoolean("enable_tax")
                        }
                    }
                } catch (settingsExc: Exception) {
                    // 2. Settings request failed: fall back to the version endpoint,
                    // keeping what was already read; if that fails too, report the settings error
                    try {
                        // The version endpoint uses different key names. The tax flags stay null
                        // on this path, so the cached tax settings are kept.
                        val versionRaw = withContext(Dispatchers.IO) {
                            fetchAppVersionRaw(api)
                        }
                        val versionJson = JSONObject(versionRaw)
                        if (versionJson.has("message")) {
                            val msg = versionJson.getJSONObject("message")
                            latestAppVersion = msg.optString("latest_version").takeIf { it.isNotEmpty() }
                            minAppVersion = msg.optString("min_version").takeIf { it.isNotEmpty() }
                            appDownloadLink = msg.optString("download_link").takeIf { it.isNotEmpty() }
                        }
                    } catch (versionExc: Exception) {
                        // The settings error is reported, not the version error, because the
                        // settings endpoint is the primary source.
                        throw settingsExc
                    }
                }

                // Default fallbacks if not found from server
                val latest = latestAppVersion ?: "1.0.0"
                // Missing versions default to "1.0.0", the same value as currentAppVersion, and a
                // missing link becomes an empty string.
                val min = minAppVersion ?: "1.0.0"
                val link = appDownloadLink ?: ""

                // 3. Update settings in db cache (including tax configs)
                val currentSettings = settings.value
                // Nothing is cached while settings is still null.
                if (currentSettings != null) {
                    // An explicit enable_tax from the server wins. Otherwise tax is forced off for
                    // a no-tax company, and kept as cached if not. For example, a no-tax company
                    // without an enable_tax key ends with enableTax false.
                    val isNoTaxCompany = discoveredNoTaxCompany ?: currentSettings.noTaxCompany
                    val updatedSettings = currentSettings.copy(
                        latestAppVersion = latest,
                        minAppVersion = min,
                        appDownloadLink = link,
                        noTaxCompany = isNoTaxCompany,
                        enableTax = discoveredEnableTax ?: (if (isNoTaxCompany) false else currentSettings.enableTax)
                    )
                    // The write runs on the IO dispatcher; the settings flow then emits the
                    // updated row.
                    withContext(Dispatchers.IO) {
                        saveUpdatedSettings(updatedSettings)
                    }
                }

                val isUpdateAvailable = VersionUtils.isNewerVersion(latest, currentAppVersion)
                // Computed even when no newer version exists, but only the UpdateAvailable state
                // carries isRequired.
                val isForceUpdateRequired = VersionUtils.isBelowMinVersion(min, currentAppVersion)

                val info = AppUpdateInfo(
                    currentVersion = currentAppVersion,
                    latestVersion = latest,
                    minVersion = min,
                    downloadLink = link,
                    hasUpdate = isUpdateAvailable,
                    isRequired = isForceUpdateRequired
                )

                // Which state is published depends only on whether a newer version exists.
                if (isUpdateAvailable) {
                    addLog("New app update found: v$latest (Current: v$currentAppVersion)")
                    _updateState.value = AppUpdateUiState.UpdateAvailable(info)
                } else {
                    addLog("App is up to date: v$currentAppVersion")
                    _updateState.value = AppUpdateUiState.UpToDate(
                        currentVersion = currentAppVersion,
                        latestVersion = latest,
                        downloadLink = link
                    )
                }
            } catch (e: Exception) {
                // The localized message is shown, with a generic text when the exception has none.
                val errMsg = e.localizedMessage ?: "Failed to check for updates"
                addLog("Check update failed: $errMsg")
                _updateState.value = AppUpdateUiState.Error(errMsg)
            }
        }
    }

    /**
     * Reads settings, which stays null until the repository emits. A null or blank link starts a
     * new update check instead of opening anything.
     */
    fun downloadUpdate(context: Context) {
        // This reads settings, which stays null until the repository has emitted.
        // A null or blank link starts a fresh update check instead of opening anything.
        val link = settings.value?.appDownloadLink ?: ""
        if (link.isNotBlank()) {
            addLog("Opening download link: $link")
            VersionUtils.openDownloadLink(context, link)
        } else {
            // fallback
            checkForUpdates()
        }
    }
}
