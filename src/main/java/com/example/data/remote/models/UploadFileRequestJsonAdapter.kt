/*
 * Converts UploadFileRequest to and from a JSON object with the string fields key, filename and
 * filedata. One String adapter is shared by all three fields. Reading accepts the fields in any
 * order and skips unknown names. It then builds the object through the normal constructor, or,
 * when key was absent so its default applies, through a cached reflective constructor. Writing
 * always emits all three fields.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UploadFileRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UploadFileRequest>() {
  /**
   * selectName returns the index into this list (0 key, 1 filename, 2 filedata), or -1 for any
   * other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "filename", "filedata")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  /**
   * The reflective lookup is done once and then reused. Volatile makes the stored constructor
   * visible to other threads, and a race only repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<UploadFileRequest>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("UploadFileRequest").append(')') }

  override fun fromJson(reader: JsonReader): UploadFileRequest {
    // Bit 0 set means key has not been read. For example, an absent key leaves -1, while a present
    // key turns the mask into 0xfffffffe.
    var mask0 = -1
    var key: String? = null
    var filename: String? = null
    var filedata: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for key throws here instead of falling back to the default.
          key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
          // "key" has a default value, so its bit is cleared once it is present
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          filename = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filename",
              "filename", reader)
        }
        2 -> {
          filedata = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filedata",
              "filedata", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals this value only when key was read, so every value is known and key is
    // non-null for the cast.
    if (mask0 == 0xfffffffe.toInt()) {
      return UploadFileRequest(
          key = key as String,
          filename = filename ?: throw Util.missingProperty("filename", "filename", reader),
          filedata = filedata ?: throw Util.missingProperty("filedata", "filedata", reader)
      )
    }
    else {
      @Suppress("UNCHECKED_CAST")
      var localConstructor: Constructor<UploadFileRequest>? = this.constructorRef
      if (localConstructor == null) {
        // This is Kotlin's synthetic default-argument constructor: the three declared parameters,
        // then the int mask and a marker.
        localConstructor = UploadFileRequest::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // Key is passed as null here, and the set bit 0 in mask0 makes the constructor use key's
      // default instead. Filename and filedata are still required.
      return localConstructor.newInstance(
          key,
          filename ?: throw Util.missingProperty("filename", "filename", reader),
          filedata ?: throw Util.missingProperty("filedata", "filedata", reader), mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: UploadFileRequest?) {
    // Null values are rejected here, so nullable writes need the adapter wrapped with nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("filename")
    stringAdapter.toJson(writer, value_.filename)
    writer.name("filedata")
    stringAdapter.toJson(writer, value_.filedata)
    writer.endObject()
  }
}
