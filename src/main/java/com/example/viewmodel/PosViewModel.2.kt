package com.example.viewmodel

import androidx.lifecycle.ViewModel
import com.example.AramPosApp
import com.example.data.local.entity.CustomerEntity
import com.example.data.remote.models.CreateCustomerFastRequest
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject

class PosViewModel(
    internal val app: AramPosApp,
    internal val _selectedCustomer: MutableStateFlow<CustomerEntity?>
) : ViewModel() {


    suspend fun syncUnsyncedCustomers() {
        // Without an API client this returns without logging.
        val api = app.api ?: return
        val unsyncedCustomers = app.database.customerDao().getUnsyncedCustomers()
        if (unsyncedCustomers.isEmpty()) return

        addLog("جاري مزامنة (${unsyncedCustomers.size}) عملاء محليين إلى الخادم...")
        unsyncedCustomers.forEach { customer ->
            try {
                val response = api.createCustomerFast(
                    CreateCustomerFastRequest(
                        customerName = customer.customerName,
                        taxId = customer.taxId,
                        addressLine1 = customer.addressLine1,
                        buildingNumber = customer.buildingNumber,
                        area = customer.area,
                        city = customer.city,
                        pincode = customer.pincode,
                        country = customer.country ?: "Saudi Arabia"
                    )
                )
                val jsonStr = response.string()
                val json = JSONObject(jsonStr)
                val remoteCustName = extractCustomerNameFromJson(json)
                // An empty name from the response counts as not created and goes to the fallback.
                if (remoteCustName.isNotEmpty()) {
                    val updatedCustomer = customer.copy(name = remoteCustName, isSynced = true)
                    // The local row is keyed by its name, so it is deleted and re-inserted under
                    // the server-assigned name with isSynced set. The invoices are then repointed
                    // from the old name, or they would still reference the removed row.
                    app.database.customerDao().deleteByName(customer.name)
                    app.database.customerDao().insertCustomer(updatedCustomer)
                    app.database.invoiceDao().updateCustomerNameInInvoices(customer.name, remoteCustName)
                    // Keeps the current selection pointing at the replaced row rather than the old
                    // local name.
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
                    // Any exception in the fast path, including a response that isn't JSON, lands
                    // here. A fallback failure is only logged and the loop moves on to the next
                    // customer.
                    syncCustomerStandardFallback(api, customer)
                } catch (ex: Exception) {
                    addLog("تعذر رفع العميل (${customer.customerName}) الآن: ${ex.message}")
                }
            }
        }
    }

}
