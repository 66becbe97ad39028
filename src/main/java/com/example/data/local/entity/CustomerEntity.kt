/*
 * Holds one customer record as an immutable data class, with tax and address fields optional.
 */
package com.example.data.local.entity

/**
 * Only name and customerName are required; omitted customerType, country and isSynced take their
 * defaults.
 */
data class CustomerEntity(
    val name: String,
    val customerName: String,
    val taxId: String? = null,
    val customerType: String? = "Company",
    val addressLine1: String? = null,
    val buildingNumber: String? = null,
    val area: String? = null,
    val city: String? = null,
    val pincode: String? = null,
    val country: String? = "Saudi Arabia",
    val isSynced: Boolean = true  // Local sync status
)
