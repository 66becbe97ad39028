package com.example.viewmodel

import com.example.data.local.entity.CustomerEntity

import java.util.UUID

/**
 * إضافة عميل جديد محلياً (يُحفظ في SQLite ويقوم بمزامنته تلقائياً عند الاتصال بمنضدة Frappe)
 */
suspend fun PosViewModel.addCustomerLocally(
    customerName: String,
    taxId: String?,
    customerType: String,
    addressLine1: String?,
    buildingNumber: String?,
    area: String?,
    city: String?,
    pincode: String?,
    country: String
) {
    // إنشاء كود فريد محلي
    val localId = "CUST-LOCAL-" + UUID.randomUUID().toString().take(8)
    // Blank optional fields are stored as null and a blank country becomes "Saudi Arabia".
    // isSynced false leaves the record for syncUnsyncedCustomers.
    val newCust = CustomerEntity(
        name = localId,
        customerName = customerName,
        taxId = taxId?.ifBlank { null },
        customerType = customerType,
        addressLine1 = addressLine1?.ifBlank { null },
        buildingNumber = buildingNumber?.ifBlank { null },
        area = area?.ifBlank { null },
        city = city?.ifBlank { null },
        pincode = pincode?.ifBlank { null },
        country = country.ifBlank { "Saudi Arabia" },
        isSynced = false
    )
    
    // حفظ محلياً
    app.database.customerDao().insertCustomer(newCust)
    
    // اختياره مباشرة
    _selectedCustomer.value = newCust
    
    // Saving and selecting happen before the sync call, so the customer is stored and chosen
    // whatever that call does.
    addLog("تم إضافة العميل ($customerName) محلياً")
    
    // مزامنة فورية في الخلفية
    syncUnsyncedCustomers()
}
