/*
 * Holds the upload response's single message, with a Moshi-generated JSON adapter.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UploadFileResponse(
    val message: UploadFileMessage
)
