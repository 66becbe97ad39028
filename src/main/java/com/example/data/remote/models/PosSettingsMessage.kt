/*
 * Moshi-decoded immutable holder whose fields are all nullable with null defaults, so JSON lacking
 * any key still decodes. The company key decodes as a nested PosSettingsCompany object; the rest
 * are plain strings or booleans.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PosSettingsMessage(
    val success: Boolean? = null,
    val company: PosSettingsCompany? = null,
    val taxed_pos_profile: String? = null,
    val untaxed_pos_profile: String? = null,
    val sales_tax_template: String? = null,
    val default_customer: String? = null,
    val default_pos_print_format: String? = null,
    val allow_multi_login: Boolean? = null,
    val latest_app_version: String? = null,
    val min_app_version: String? = null,
    val app_download_link: String? = null,
    val no_tax_company: Boolean? = null,
    val is_no_tax_company: Boolean? = null,
    val enable_tax: Boolean? = null
)
