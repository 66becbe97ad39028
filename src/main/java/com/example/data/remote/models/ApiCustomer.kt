/*
 * Holds a customer record read from JSON, with four optional string fields that default to null.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiCustomer(
    val name: String? = null,
    val customer_name: String? = null,
    val tax_id: String? = null,
    val customer_type: String? = null
)
