/*
 * Reads and writes UploadFileResponse as a JSON object with one required field, message. The value
 * of message is delegated to the UploadFileMessage adapter that Moshi supplies. Unknown names are
 * skipped while reading, and the object must contain message with a non-null value.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UploadFileResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UploadFileResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("message")

  private val uploadFileMessageAdapter: JsonAdapter<UploadFileMessage> = moshi.adapter(UploadFileMessage::class.java, emptySet(), "message")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("UploadFileResponse").append(')') }

  override fun fromJson(reader: JsonReader): UploadFileResponse {
    var message: UploadFileMessage? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null throws unexpectedNull here, while an absent field is caught after the
          // loop by missingProperty.
          message = uploadFileMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
              "message", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UploadFileResponse(
        message = message ?: throw Util.missingProperty("message", "message", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UploadFileResponse?) {
    // Writing always emits exactly the message field. A null value throws, so callers that need to
    // write null must wrap the adapter with nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    uploadFileMessageAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
