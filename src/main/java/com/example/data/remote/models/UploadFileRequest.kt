/*
 * Request body with a defaulted key and required filename and filedata strings.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UploadFileRequest(
    val key: String = "YOUR_UPLOAD_API_KEY",
    val filename: String,
    val filedata: String
)
