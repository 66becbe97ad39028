package com.example.data.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated adapter fills local_pos_receipt_no and the fields after it from their defaults
 * when those keys are absent.
 */
@JsonClass(generateAdapter = true)
data class CreateInvoiceRequest(
    val items: List<CreateInvoiceItem>,
    val customer: String,

    val pos_profile: String?,

    val tax_enabled: Boolean,
    val mode_of_payment: String,
    val local_pos_receipt_no: String? = null,

    // Serialized under a literal JSON key containing a dot, not a nested object.
    @Json(name = "inv.local_pos_receipt_no")
    val inv_local_pos_receipt_no: String? = null,

    val cash_amount: Double? = null,
    val network_amount: Double? = null
)
