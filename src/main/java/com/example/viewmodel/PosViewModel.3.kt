package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.AramPosApp
import com.example.data.local.entity.CustomerEntity
import com.example.data.local.entity.ItemEntity
import com.example.data.local.entity.PosSettingsEntity
import com.example.data.remote.FrappeApi
import com.example.data.remote.models.CreateCustomerStandardRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.json.JSONObject

class PosViewModel(private val app: AramPosApp) : ViewModel() {
    val settings: StateFlow<PosSettingsEntity?> = app.database.posSettingsDao().getSettingsFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    // إدارة السلة والعملاء والمدفوعات
    private val _cart = MutableStateFlow<List<CartItem>>(emptyList())
    private val _selectedCustomer = MutableStateFlow<CustomerEntity?>(null)
    private val _taxEnabled = MutableStateFlow(true)
    private val _paymentMode = MutableStateFlow("cash")

    // إنشاء العميل عبر الواجهة القياسية، ثم ربط العنوان واستبدال السجل المحلي بالاسم المعتمد من الخادم
    private suspend fun syncCustomerStandardFallback(api: FrappeApi, c: CustomerEntity) {
        val request = CreateCustomerStandardRequest(c.customerName, c.taxId, c.customerType ?: "Company")
        val responseText = api.createCustomerStandard(request).string()
        val json = JSONObject(responseText)
        val serverName = extractCustomerNameFromJson(json)
        // An empty server name leaves the local record untouched and still unsynced, and no
        // address is created.
        if (serverName.isEmpty()) {
            return
        }
        if (!c.addressLine1.isNullOrBlank() && !c.city.isNullOrBlank()) {
            try {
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
        // The local row is deleted under its old name and reinserted under the server name, and
        // invoices are then repointed from the old name. This keeps existing invoices linked to
        // the customer after the key change.
        val synced = c.copy(name = serverName, isSynced = true)
        app.database.customerDao().deleteByName(c.name)
        app.database.customerDao().insertCustomer(synced)
        app.database.invoiceDao().updateCustomerNameInInvoices(c.name, serverName)
        // If the selected customer was this one, it is swapped for the synced copy so later use
        // sees the server name.
        if (_selectedCustomer.value?.name == c.name) {
            _selectedCustomer.value = synced
        }
        addLog("تم مزامنة العميل (" + c.customerName + ") مع الخادم بنجاح! ID: " + serverName)
    }

    fun isTaxApplicable(): Boolean {
        val s = settings.value
        // A non-VAT company always disables tax, whatever the toggle holds. Until settings load,
        // the value is null and the toggle decides.
        if (s?.isNonVatCompany == true) {
            return false
        }
        return _taxEnabled.value
    }

    fun toggleTax(enabled: Boolean) {
        val s = settings.value
        if (s?.isNonVatCompany == true) {
            _taxEnabled.value = false
            return
        }
        _taxEnabled.value = enabled
    }

    fun setPaymentMode(mode: String) {
        _paymentMode.value = mode
    }

    fun addToCart(item: ItemEntity, qty: Int, price: Double) {
        val currentList = _cart.value.toMutableList()
        val existingIndex = currentList.indexOfFirst { it.item.name == item.name }
        if (existingIndex != -1) {
            val old = currentList[existingIndex]
            // Re-adding an item sums the quantities (2 then 3 gives 5) and keeps only the newest
            // price.
            currentList[existingIndex] = old.copy(qty = old.qty + qty, priceUsed = price)
        } else {
            currentList.add(CartItem(item, qty, price))
        }
        _cart.value = currentList
    }

    fun updateCartItem(item: ItemEntity, qty: Int, price: Double) {
        val currentList = _cart.value.toMutableList()
        val existingIndex = currentList.indexOfFirst { it.item.name == item.name }
        if (existingIndex != -1) {
            // A quantity of zero or less removes the line. An item not in the cart is ignored.
            if (qty <= 0) {
                currentList.removeAt(existingIndex)
            } else {
                currentList[existingIndex] = CartItem(item, qty, price)
            }
            _cart.value = currentList
        }
    }

    fun clearCart() {
        _cart.value = emptyList()
    }

    /**
     * حفظ وتحديث إعدادات الطباعة المخصصة
     */
    fun updatePrintSettings(charsPerLine: Int, fontScalePercent: Int, lineSpacingPercent: Int, paperSize: String, contentWidthPercent: Int = 100) {
        viewModelScope.launch {
            // The stored row is read first, then the last flow value, and a default row with id 1
            // only when neither exists.
            val currentSettings = app.database.posSettingsDao().getSettingsSync() ?: settings.value
                ?: PosSettingsEntity(1, null, null, null, null, null, "SAR", null, null)
            
            // Values are clamped, so 5 characters per line becomes 10 and 150 becomes 100.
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

}
