/*
 * Converts between JSON and UploadFileMessage. Each of the five known keys clears one mask bit
 * when read, and unknown keys are skipped. An object with every key goes straight to the
 * constructor. An object missing any key goes through a reflective default-arguments constructor,
 * which is cached after its first lookup.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UploadFileMessageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UploadFileMessage>() {

    /**
     * Each name's position is the index selectName returns, so this order fixes the when branches
     * and mask bits below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "file_name", "file_url", "full_file_url", "name")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "file_name")

    @Volatile
    private var constructorRef: Constructor<UploadFileMessage>? = null

    override fun toString(): String {
        return StringBuilder(39).apply { append("GeneratedJsonAdapter(UploadFileMessage)") }.toString()
    }

    override fun fromJson(reader: JsonReader): UploadFileMessage {
        reader.beginObject()

        var success: Boolean? = null
        var file_name: String? = null
        var file_url: String? = null
        var full_file_url: String? = null
        var name: String? = null
        // Bits still set mark properties missing from the JSON, which take their default values
        var mask: Int = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null still clears the bit, so it counts as present rather
                    // than defaulted.
                    success = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    file_name = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    file_url = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    full_file_url = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
            }
        }

        reader.endObject()
        // -1 with bits 1 through 16 cleared is -32, reached only when all five keys were present.
        return if (mask == -32) {
            UploadFileMessage(success, file_name, file_url, full_file_url, name)
        } else {
            // Example: JSON holding only file_url and name clears bits 4 and 16, giving mask -21.
            // success, file_name and full_file_url are then left to the constructor's defaults,
            // which the data class declares as null.
            val localConstructor: Constructor<UploadFileMessage> = this.constructorRef ?:
                UploadFileMessage::class.java.getDeclaredConstructor(
                    Boolean::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The final null fills the marker parameter of Kotlin's synthetic default-arguments
            // constructor.
            localConstructor.newInstance(success, file_name, file_url, full_file_url, name, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: UploadFileMessage?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // All five names are written. Whether null-valued pairs appear in the output depends on
        // the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("success")
        this.nullableBooleanAdapter.toJson(writer, value.success)
        writer.name("file_name")
        this.nullableStringAdapter.toJson(writer, value.file_name)
        writer.name("file_url")
        this.nullableStringAdapter.toJson(writer, value.file_url)
        writer.name("full_file_url")
        this.nullableStringAdapter.toJson(writer, value.full_file_url)
        writer.name("name")
        this.nullableStringAdapter.toJson(writer, value.name)
        writer.endObject()
    }
}
