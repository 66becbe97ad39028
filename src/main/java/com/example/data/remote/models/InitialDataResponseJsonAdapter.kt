/*
 * Converts InitialDataResponse to and from JSON by unwrapping or wrapping its single message key.
 * The nested object goes to the InitialDataMessage adapter obtained from the Moshi instance, so
 * that adapter's required-field checks apply inside message. Any other top-level keys are skipped
 * when reading.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InitialDataResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InitialDataResponse>() {

    private val options = JsonReader.Options.of("message")
    private val messageAdapter = moshi.adapter<InitialDataMessage>(InitialDataMessage::class.java, emptySet(), "message")

    override fun toString(): String =
        StringBuilder(41).append("GeneratedJsonAdapter(InitialDataResponse)").toString()

    override fun fromJson(reader: JsonReader): InitialDataResponse {
        var message: InitialDataMessage? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for message fails immediately; a later duplicate key overwrites an
                // earlier one.
                0 -> message = messageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent message key fails only after the whole object has been consumed.
        return InitialDataResponse(message ?: throw Util.missingProperty("message", "message", reader))
    }

    override fun toJson(writer: JsonWriter, value: InitialDataResponse?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("message")
        messageAdapter.toJson(writer, value.message)
        writer.endObject()
    }
}
