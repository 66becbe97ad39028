/*
 * Holds the initial data payload: optional profile, warehouse, price list, company and customer
 * strings, a required currency, item and customer lists, optional header info and three tax flags
 * defaulting to null.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InitialDataMessage(
    val pos_profile: String?,
    val warehouse: String?,
    val price_list: String?,
    val company: String?,
    val default_customer: String?,
    val currency: String,
    val items: List<ApiItem>,
    val customers: List<ApiCustomer>,
    val header_info: ApiHeaderInfo?,
    val no_tax_company: Boolean? = null,
    val is_no_tax_company: Boolean? = null,
    val enable_tax: Boolean? = null
)
