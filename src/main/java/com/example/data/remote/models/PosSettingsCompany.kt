/*
 * Immutable Moshi-decoded holder of four optional strings, each defaulting to null when absent.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PosSettingsCompany(
    val company_name: String? = null,
    val tax_id: String? = null,
    val country: String? = null,
    val default_currency: String? = null
)
