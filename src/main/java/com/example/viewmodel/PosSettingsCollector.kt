package com.example.viewmodel

import com.example.data.local.entity.CustomerEntity
import com.example.data.local.entity.PosSettingsEntity

import kotlinx.coroutines.flow.FlowCollector

class PosSettingsCollector(private val model: PosViewModel) : FlowCollector<PosSettingsEntity?> {
    override suspend fun emit(settings: PosSettingsEntity?) {
        // A null emission is ignored, leaving tax and customer state as they were.
        if (settings == null) return
        // Apply non vat company logic
        if (settings.isNonVatCompany) {
            // This only turns tax off. A later emission with isNonVatCompany false does not turn
            // it back on.
            model._taxEnabled.value = false
        }
        // Select default customer if none selected
        if (model._selectedCustomer.value == null) {
            val defaultCustomerName = settings.defaultCustomer ?: "Cash Customer"
            val foundCust = model.customers.value.find { it.name == defaultCustomerName }
            // With no name match in customers, a placeholder is used whose name equals its customerName.
            model._selectedCustomer.value = foundCust ?: CustomerEntity(
                name = defaultCustomerName,
                customerName = defaultCustomerName
            )
        }
    }
}
