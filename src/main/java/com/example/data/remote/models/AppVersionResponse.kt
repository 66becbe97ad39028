/*
 * Wraps the version payload in a single required, non-null message object.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppVersionResponse(
    val message: AppVersionMessage
)
