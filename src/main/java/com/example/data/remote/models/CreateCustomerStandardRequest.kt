/*
 * Moshi-serialized model where customer_name is required, tax_id defaults to null and
 * customer_type defaults to Company.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateCustomerStandardRequest(
    val customer_name: String,
    val tax_id: String? = null,
    val customer_type: String? = "Company"
)
