/*
 * An API item record whose five fields are all nullable and default to null.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiItem(
    val item_code: String? = null,
    val name: String? = null,
    val item_name: String? = null,
    val image: String? = null,
    val price: Double? = null
)
