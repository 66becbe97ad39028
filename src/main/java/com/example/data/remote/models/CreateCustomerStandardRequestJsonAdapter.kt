/*
 * Converts CreateCustomerStandardRequest to and from JSON using the same bitmask scheme as the
 * fast-request adapter, but with three properties. fromJson collects customer_name, tax_id and
 * customer_type. It uses the primary constructor only when both optional keys appeared, and
 * otherwise the cached synthetic defaults constructor. toJson always writes all three names in
 * declaration order.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreateCustomerStandardRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreateCustomerStandardRequest>() {
    /**
     * The order here defines the selectName indices 0 to 2 that the when branches below match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("customer_name", "tax_id",
            "customer_type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "customer_name")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "tax_id")

    /**
     * Cached lazily by the defaults path. A concurrent first use only repeats the same reflective
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CreateCustomerStandardRequest>? = null

    override fun toString(): String = buildString(51) {
            append("GeneratedJsonAdapter(").append("CreateCustomerStandardRequest").append(')') }

    override fun fromJson(reader: JsonReader): CreateCustomerStandardRequest {
        var customer_name: String? = null
        var tax_id: String? = null
        var customer_type: String? = null
        // tax_id clears bit 1 and customer_type clears bit 2, while customer_name's bit 0 stays
        // set. Any set bit makes the synthetic constructor use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null throws at once, whereas a missing key throws only below,
                    // after endObject.
                    customer_name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("customer_name",
                            "customer_name", reader)
                }
                1 -> {
                    tax_id = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    // A JSON null here yields null, not the Company default, because the bit is
                    // still cleared.
                    customer_type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF9 is -1 with bits 1 and 2 cleared, meaning both optional keys appeared. For
        // example, {"customer_name":"A"} leaves the mask at -1, so the else path builds the object
        // with tax_id null and customer_type Company.
        if (mask0 == 0xFFFFFFF9.toInt()) {
            return CreateCustomerStandardRequest(
                customer_name = customer_name ?: throw Util.missingProperty("customer_name",
                        "customer_name", reader),
                tax_id = tax_id,
                customer_type = customer_type
            )
        } else {
            // The parameter types are three Strings, the Int mask and the marker, which is passed
            // as null.
            val localConstructor: Constructor<CreateCustomerStandardRequest> =
                this.constructorRef ?:
                    CreateCustomerStandardRequest::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                customer_name ?: throw Util.missingProperty("customer_name", "customer_name", reader),
                tax_id,
                customer_type,
                mask0,
                null
            )
        }
    }

    /**
     * A null value_ throws, so nullable callers need to wrap the adapter in nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: CreateCustomerStandardRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("customer_name")
        stringAdapter.toJson(writer, value_.customer_name)
        writer.name("tax_id")
        nullableStringAdapter.toJson(writer, value_.tax_id)
        writer.name("customer_type")
        nullableStringAdapter.toJson(writer, value_.customer_type)
        writer.endObject()
    }
}
