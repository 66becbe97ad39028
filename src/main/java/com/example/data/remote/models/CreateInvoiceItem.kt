/*
 * Moshi-serialized invoice line holding a name, an integer quantity and a double price.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateInvoiceItem(
    val name: String,
    val qty: Int,
    val price: Double
)
