/*
 * Wraps a single required PosSettingsMessage under the JSON key message.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PosSettingsResponse(
    val message: PosSettingsMessage
)
