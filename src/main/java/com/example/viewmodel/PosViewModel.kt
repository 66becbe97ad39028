package com.example.viewmodel

import android.net.ConnectivityManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.AramPosApp
import com.example.data.local.PosConnection
import com.example.data.local.entity.CustomerEntity
import com.example.data.local.entity.ItemEntity
import com.example.data.local.entity.OfflineInvoiceEntity
import com.example.data.local.entity.PosSettingsEntity
import com.example.data.remote.models.AppUpdateUiState
import com.example.printer.PrinterManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.json.JSONObject

class PosViewModel(
    private val app: AramPosApp,
    val printerManager: PrinterManager
) : ViewModel() {

    // App update state
    val currentAppVersion: String = "1.0.0"
    private val _updateState = MutableStateFlow<AppUpdateUiState>(AppUpdateUiState.Idle)
    val updateState: StateFlow<AppUpdateUiState> = _updateState

    /**
     * Lazily starts the upstream on first collection and keeps it running until viewModelScope
     * ends. The initial value is shown until the first emission.
     */
    val items = app.posRepository.items.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    val customers = app.posRepository.customers.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    val settings = app.posRepository.settings.stateIn(viewModelScope, SharingStarted.Lazily, null)
    val invoices = app.posRepository.invoices.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    val posConnection = app.settingsManager.posConnectionFlow.stateIn(viewModelScope, SharingStarted.Lazily, null)

    // Cart state
    private val _cart = MutableStateFlow<List<CartItem>>(emptyList())
    val cart: StateFlow<List<CartItem>> = _cart

    // Selected customer / tax toggle state
    private val _selectedCustomer = MutableStateFlow<CustomerEntity?>(null)
    val selectedCustomer: StateFlow<CustomerEntity?> = _selectedCustomer

    private val _taxEnabled = MutableStateFlow(true)
    val taxEnabled: StateFlow<Boolean> = _taxEnabled

    // Selected payment mode, or null
    private val _paymentMode = MutableStateFlow<String?>(null)
    val paymentMode: StateFlow<String?> = _paymentMode

    // Sync status state
    private val _syncStatus = MutableStateFlow<SyncUiState>(SyncUiState.Idle)
    val syncStatus: StateFlow<SyncUiState> = _syncStatus

    // Log lines
    private val _logs = MutableStateFlow<List<String>>(listOf("AramPOS application initialized"))
    val logs: StateFlow<List<String>> = _logs

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    init {
        printerManager.setLogCallback { msg ->
            addLog(msg)
        }

        // Auto-select default customer from settings
        viewModelScope.launch {
            // Picks a customer only while none is selected, so later settings emissions never
            // override the user's choice. If the customer list is empty the selection stays null,
            // and the next emission tries again.
            settings.collect { s ->
                if (s != null && _selectedCustomer.value == null) {
                    // Reads the repository flow directly rather than `customers`, whose value
                    // stays an empty list until something collects it.
                    val custs = app.posRepository.customers.first()
                    // Falls back in order: the customer whose name equals defaultCustomerId, then
                    // one flagged isDefault, then the first customer.
                    val defaultCust = custs.find { it.name == s.defaultCustomerId }
                        ?: custs.find { it.isDefault }
                        ?: custs.firstOrNull()
                    _selectedCustomer.value = defaultCust
                }
            }
        }

        // Setup network monitoring for automatic synchronization when online
        try {
            val cm = app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)
                as android.net.ConnectivityManager
            val request = android.net.NetworkRequest.Builder()
                .addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            val callback = object : android.net.ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: android.net.Network) {
                    addLog("Internet connection detected! Checking for pending invoices...")
                    // Runs the sync in viewModelScope, so it is cancelled when the ViewModel is
                    // cleared. It fires on every network that becomes available, so it can run
                    // more than once.
                    viewModelScope.launch {
                        syncPendingInvoices(this@PosViewModel)
                    }
                }

                override fun onLost(network: android.net.Network) {
                    addLog("Internet connection lost. Operating in offline mode.")
                }
            }
            cm.registerNetworkCallback(request, callback)
            // Stored only after registration succeeds, so onCleared unregisters only a callback
            // that was actually registered.
            networkCallback = callback
        } catch (e: Exception) {
            // If registration fails, the ViewModel still works but pending invoices are not synced
            // automatically.
            addLog("Error starting network monitor: ${e.message}")
        }
    }

    /**
     * Adds a timestamped message to the log list, keeping at most 100 lines.
     */
    fun addLog(message: String) {
        // SimpleDateFormat is not thread-safe, so a new one is made per call instead of being
        // shared.
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val timestamp = sdf.format(Date())
        // A new list is assigned because StateFlow emits only when the new value differs by equals
        // from the current one.
        val current = _logs.value.toMutableList()
        current.add("[$timestamp] $message")
        // Exactly one line was added, so dropping the oldest keeps the cap. For example, 100 lines
        // plus one makes 101, and removing index 0 leaves 100.
        if (current.size > 100) {
            current.removeAt(0)
        }
        _logs.value = current
    }

    /**
     * Sends a test page to the receipt printer.
     */
    fun printTestReceipt() {
        val service = printerManager.getPrinterService()
        // Without a bound service nothing is queued and no callback is created.
        if (service == null) {
            addLog("Error: Receipt printer not connected.")
            return
        }
        addLog("Starting test print process...")
        val callback = object : com.jalvarex.iposprinterservice.JalvaRexCallback.Stub() {
            override fun onRunResult(isSuccess: Boolean) {
                addLog("Test print result: ${if (isSuccess) "Success" else "Failed"}")
            }

            override fun onReturnString(value: String?) {
                addLog("Printer response: $value")
            }
        }
        try {
            // Header
            service.printSpecifiedTypeText("AramPOS Test Print", "ST", 32, 1)
            service.printSpecifiedTypeText("════════════════════════════════", "ST", 24, 1)
            service.printSpecifiedTypeText("Receipt printer connected successfully!", "ST", 24, 1)
            service.printSpecifiedTypeText("System location: AramPOS", "ST", 24, 1)
            service.printSpecifiedTypeText("Test print page OK", "ST", 24, 1)
            service.printSpecifiedTypeText("════════════════════════════════", "ST", 24, 1)
            service.printBlankLines(1, 16)
            // The outcome arrives later through onRunResult, so the next log line only means the
            // job was submitted.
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
        printerManager.runDiagnostic()
    }

    override fun onCleared() {
        super.onCleared()
        try {
            // Null when registration failed; then there is nothing to unregister.
            networkCallback?.let { cb ->
                val cm = app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)
                    as android.net.ConnectivityManager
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
        viewModelScope.launch {
            val customerEntity = CustomerEntity(
                name = customerName,
                customerName = customerName,
                customerType = customerType,
                addressLine1 = addressLine1,
                buildingNumber = buildingNumber,
                area = area,
                city = city,
                pincode = pincode,
                country = country,
                taxId = taxId,
                customerGroup = "All Customer Groups",
                territory = "All Territories"
            )
            val localId = app.posRepository.addCustomer(customerEntity)
            // The entity passed in has no id, so the id returned by the repository is copied onto
            // the selected customer.
            val newCust = customerEntity.copy(id = localId)
            _selectedCustomer.value = newCust
        }
    }

    /**
     * Helper to extract the customer name from an ERPNext JSON response, or "" if none is found.
     */
    private fun extractCustomerNameFromJson(jsonObj: JSONObject): String {
        // Precedence is "message", then "data", then a top-level "name". The first usable value
        // wins, and "" means none was found.
        if (jsonObj.has("message")) {
            val msg = jsonObj.get("message")
            if (msg is JSONObject) {
                // customer_name is used only when the name key is absent. A JSON null comes back
                // as the text "null", which is why that value is rejected.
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
        val flatName = jsonObj.optString("name", "")
        if (flatName.isNotEmpty() && flatName != "null" && !flatName.startsWith("{")) {
            return flatName
        }
        return ""
    }

}
