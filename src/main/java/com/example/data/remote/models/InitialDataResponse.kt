/*
 * Wraps the initial data payload under a single required message property.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InitialDataResponse(
    val message: InitialDataMessage
)
