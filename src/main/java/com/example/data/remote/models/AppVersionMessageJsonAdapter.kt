/*
 * Converts AppVersionMessage to and from a JSON object with four optional keys, matching names by
 * their position in a fixed option table. Reading records in a bitmask which keys appeared. It
 * then builds the object directly when all four were seen, or through a cached reflective
 * constructor otherwise. Writing emits all four names in a fixed order.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AppVersionMessageJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AppVersionMessage>() {
  /**
   * The order of these names fixes the indexes selectName returns, so it must match the branches
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "latest_version",
      "min_version", "download_link")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "latest_version")

  @Volatile
  private var constructorRef: Constructor<AppVersionMessage>? = null

  /**
   * Capacity 39 is the exact length of the built text: 21 + 17 + 1 characters.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("AppVersionMessage").append(')') }

  override fun fromJson(reader: JsonReader): AppVersionMessage {
    var success: Boolean? = null
    var latest_version: String? = null
    var min_version: String? = null
    var download_link: String? = null
    // Starts with all bits set; each key read clears its own bit, from bit 0 for success up to bit
    // 3 for download_link.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          latest_version = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          min_version = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          download_link = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when bits 0 to 3 are all cleared, meaning every key appeared at least once.
    if (mask0 == 0xfffffff0.toInt()) {
      return AppVersionMessage(
        success = success,
        latest_version = latest_version,
        min_version = min_version,
        download_link = download_link
      )
    } else {
      // Passes the mask to Kotlin's default-argument constructor, where a set bit means use that
      // parameter's default; with only success present the mask is 0xfffffffe, so the other three
      // take their null defaults.
      val localConstructor: Constructor<AppVersionMessage> = this.constructorRef ?:
          AppVersionMessage::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          success,
          latest_version,
          min_version,
          download_link,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: AppVersionMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value_.success)
    writer.name("latest_version")
    nullableStringAdapter.toJson(writer, value_.latest_version)
    writer.name("min_version")
    nullableStringAdapter.toJson(writer, value_.min_version)
    writer.name("download_link")
    nullableStringAdapter.toJson(writer, value_.download_link)
    writer.endObject()
  }
}
