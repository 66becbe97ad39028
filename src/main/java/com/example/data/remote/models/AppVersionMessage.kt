/*
 * Holds the parsed version fields; each is nullable and defaults to null, so any key may be
 * absent.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppVersionMessage(
    val success: Boolean? = null,
    val latest_version: String? = null,
    val min_version: String? = null,
    val download_link: String? = null
)
