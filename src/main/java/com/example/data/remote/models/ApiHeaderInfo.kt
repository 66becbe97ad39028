/*
 * Holds optional header and footer text and print layout settings read from JSON. Paper size and
 * the percentage and line-width settings each have a camelCase and a snake_case property, and each
 * JSON key fills only its own property.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiHeaderInfo(
    val title: String? = null,
    val address: String? = null,
    val sub_address: String? = null,
    val header_raw: String? = null,
    val footer_raw: String? = null,
    val paperSize: String? = null,
    val paper_size: String? = null,
    val contentWidthPercent: Int? = null,
    val content_width_percent: Int? = null,
    val fontScalePercent: Int? = null,
    val font_scale_percent: Int? = null,
    val lineSpacingPercent: Int? = null,
    val line_spacing_percent: Int? = null,
    val charsPerLine: Int? = null,
    val chars_per_line: Int? = null
)
