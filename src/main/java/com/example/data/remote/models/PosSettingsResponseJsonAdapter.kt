/*
 * Reads and writes PosSettingsResponse, delegating its single required property message to the
 * PosSettingsMessage adapter obtained from Moshi. Unlike the message adapter it keeps no mask or
 * reflective constructor, because there is no default to fill in. Instead fromJson fails when
 * message is absent or null.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PosSettingsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PosSettingsResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("message")

    private val posSettingsMessageAdapter: JsonAdapter<PosSettingsMessage> = moshi.adapter(PosSettingsMessage::class.java, emptySet(), "message")

    override fun toString(): String {
        // The capacity 41 is exactly the length of the appended text.
        return StringBuilder(41).apply { append("GeneratedJsonAdapter(PosSettingsResponse)") }.toString()
    }

    override fun fromJson(reader: JsonReader): PosSettingsResponse {
        reader.beginObject()

        var message: PosSettingsMessage? = null

        while (reader.hasNext()) {
            // Any other key is skipped, so extra fields in the response are tolerated.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for message fails at once with unexpectedNull, because
                    // the property is non-nullable.
                    message = posSettingsMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message", reader)
                }
            }
        }

        reader.endObject()
        // message is still null here only if the key never appeared, which is reported as
        // missingProperty. A repeated key keeps its last value.
        return message?.let { PosSettingsResponse(it) } ?: throw Util.missingProperty("message", "message", reader)
    }

    override fun toJson(writer: JsonWriter, value: PosSettingsResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("message")
        this.posSettingsMessageAdapter.toJson(writer, value.message)
        writer.endObject()
    }
}
