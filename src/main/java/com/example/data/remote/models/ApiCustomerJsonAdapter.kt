/*
 * Turns a JSON object into an ApiCustomer and back, using one nullable string adapter for all four
 * fields. fromJson reads keys in any order into locals and records in a bitmask which known keys
 * appeared. It then builds the object with the plain constructor when all four appeared. Otherwise
 * it uses a reflected constructor that fills defaults, looked up once and cached in a volatile
 * field. toJson writes the four names in a fixed order.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApiCustomerJsonAdapter(moshi: Moshi) : JsonAdapter<ApiCustomer>() {
  /**
   * The key order here sets the index selectName returns, so it must match the when branches and
   * the mask bits below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "customer_name", "tax_id", "customer_type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  @Volatile
  private var constructorRef: Constructor<ApiCustomer>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ApiCustomer").append(')')
    }

  override fun fromJson(reader: JsonReader): ApiCustomer {
    var name: String? = null
    var customer_name: String? = null
    var tax_id: String? = null
    var customer_type: String? = null
    // All bits start set, and each known key clears its own bit; a repeated key overwrites the
    // value and leaves the mask unchanged.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // name
          name = nullableStringAdapter.fromJson(reader)
          // An explicit JSON null still clears the bit, so the key counts as present with a null
          // value.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // customer_name
          customer_name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // tax_id
          tax_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // customer_type
          customer_type = nullableStringAdapter.fromJson(reader)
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

    // All four keys clear the low four bits, giving 0xfffffff0; with only name and tax_id the mask
    // is 0xfffffffa, so the reflected constructor is used.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters have their values present; use the all args constructor.
      return ApiCustomer(
          name = name,
          customer_name = customer_name,
          tax_id = tax_id,
          customer_type = customer_type
        )
    } else {
      // Some values are missing; call the synthetic constructor that fills in defaults per mask bit.
      val localConstructorRef: Constructor<ApiCustomer> =
          constructorRef ?:
          ApiCustomer::class.java.getDeclaredConstructor(
              String::class.java,
              String::class.java,
              String::class.java,
              String::class.java,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { constructorRef = it }
      // Bits still set in the mask tell the constructor which parameters get their defaults, and
      // the trailing null fills the marker parameter.
      return localConstructorRef.newInstance(
          name,
          customer_name,
          tax_id,
          customer_type,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: ApiCustomer?) {
    // A null value throws instead of writing JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("customer_name")
    nullableStringAdapter.toJson(writer, value_.customer_name)
    writer.name("tax_id")
    nullableStringAdapter.toJson(writer, value_.tax_id)
    writer.name("customer_type")
    nullableStringAdapter.toJson(writer, value_.customer_type)
    writer.endObject()
  }
}
