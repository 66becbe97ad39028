/*
 * Reads and writes AppVersionResponse as a JSON object with one required key, message, handing its
 * contents to the AppVersionMessage adapter obtained from Moshi. Unknown keys are skipped, and a
 * missing or null message makes the read fail.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class AppVersionResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AppVersionResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("message")

  private val appVersionMessageAdapter: JsonAdapter<AppVersionMessage> =
      moshi.adapter(AppVersionMessage::class.java, emptySet(), "message")

  /**
   * Capacity 40 is the exact length of GeneratedJsonAdapter(AppVersionResponse): 21 + 18 + 1
   * characters.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("AppVersionResponse").append(')') }

  override fun fromJson(reader: JsonReader): AppVersionResponse {
    var message: AppVersionMessage? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for message throws here instead of being stored.
          message = appVersionMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Message is still null here only when the key never appeared, which throws a missing-property
    // error.
    return AppVersionResponse(
      message = message ?: throw Util.missingProperty("message", "message", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: AppVersionResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    appVersionMessageAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
