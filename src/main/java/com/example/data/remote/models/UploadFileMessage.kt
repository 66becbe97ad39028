/*
 * Holds the result of a file upload; every property is nullable and defaults to null.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UploadFileMessage(
    val success: Boolean? = null,
    val file_name: String? = null,
    val file_url: String? = null,
    val full_file_url: String? = null,
    val name: String? = null
)
