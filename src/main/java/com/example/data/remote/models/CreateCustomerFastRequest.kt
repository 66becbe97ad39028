/*
 * Moshi-serialized model: only full_name is required, the other address and tax fields default to
 * null, and country defaults to Saudi Arabia.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateCustomerFastRequest(
    val full_name: String,
    val tax_id: String? = null,
    val address_line1: String? = null,
    val building_number: String? = null,
    val area: String? = null,
    val city: String? = null,
    val pincode: String? = null,
    val country: String? = "Saudi Arabia"
)
