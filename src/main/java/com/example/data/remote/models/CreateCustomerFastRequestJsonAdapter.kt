/*
 * Converts CreateCustomerFastRequest to and from JSON objects with Moshi. fromJson reads keys in
 * any order into locals and uses a bitmask to track which optional properties appeared. If all
 * seven appeared, it calls the primary constructor. Otherwise it calls Kotlin's synthetic defaults
 * constructor, which is looked up once by reflection and cached, so absent properties get their
 * declared defaults. toJson writes all eight properties in declaration order.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreateCustomerFastRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreateCustomerFastRequest>() {
    /**
     * Each name's index in this list is the selectName result matched by the when branches in
     * fromJson, so reordering the list means reordering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("full_name", "tax_id",
            "address_line1", "building_number", "area", "city", "pincode", "country")

    /**
     * Used only for full_name, where fromJson turns a null result into an unexpectedNull error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "full_name")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "tax_id")

    @Volatile
    private var constructorRef: Constructor<CreateCustomerFastRequest>? = null

    /**
     * The capacity of 47 equals the length of the built text: 21 + 25 + 1 characters.
     */
    override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(").append("CreateCustomerFastRequest").append(')') }

    override fun fromJson(reader: JsonReader): CreateCustomerFastRequest {
        var full_name: String? = null
        var tax_id: String? = null
        var address_line1: String? = null
        var building_number: String? = null
        var area: String? = null
        var city: String? = null
        var pincode: String? = null
        var country: String? = null
        // Starts with all bits set. Each optional property that is read clears its bit, from
        // tax_id at bit 1 to country at bit 7. Any bit still set tells the synthetic constructor
        // to use that parameter's default. full_name's bit 0 is never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for full_name fails here, while an absent key fails
                    // only after the object ends.
                    full_name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("full_name",
                            "full_name", reader)
                }
                1 -> {
                    tax_id = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    address_line1 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    building_number = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    area = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    city = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFDF.toInt()
                }
                6 -> {
                    pincode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFBF.toInt()
                }
                7 -> {
                    // An explicit JSON null still clears the bit, so country ends up null rather
                    // than the Saudi Arabia default.
                    country = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFF7F.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFF01 is -1 with bits 1 to 7 cleared, meaning every optional key appeared. For
        // example, JSON with only full_name and city leaves 0xFFFFFFDF, which takes the else path
        // and fills the other fields with their defaults.
        if (mask0 == 0xFFFFFF01.toInt()) {
            return CreateCustomerFastRequest(
                full_name = full_name ?: throw Util.missingProperty("full_name", "full_name",
                        reader),
                tax_id = tax_id,
                address_line1 = address_line1,
                building_number = building_number,
                area = area,
                city = city,
                pincode = pincode,
                country = country
            )
        } else {
            // The parameter types match the synthetic constructor: eight Strings, the Int mask,
            // then a marker parameter that is passed as null.
            val localConstructor: Constructor<CreateCustomerFastRequest> =
                this.constructorRef ?:
                    CreateCustomerFastRequest::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                full_name ?: throw Util.missingProperty("full_name", "full_name", reader),
                tax_id,
                address_line1,
                building_number,
                area,
                city,
                pincode,
                country,
                mask0,
                null
            )
        }
    }

    /**
     * Rejects a null value_, so nullable callers must wrap the adapter in nullSafe(). Whether null
     * fields appear in the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: CreateCustomerFastRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("full_name")
        stringAdapter.toJson(writer, value_.full_name)
        writer.name("tax_id")
        nullableStringAdapter.toJson(writer, value_.tax_id)
        writer.name("address_line1")
        nullableStringAdapter.toJson(writer, value_.address_line1)
        writer.name("building_number")
        nullableStringAdapter.toJson(writer, value_.building_number)
        writer.name("area")
        nullableStringAdapter.toJson(writer, value_.area)
        writer.name("city")
        nullableStringAdapter.toJson(writer, value_.city)
        writer.name("pincode")
        nullableStringAdapter.toJson(writer, value_.pincode)
        writer.name("country")
        nullableStringAdapter.toJson(writer, value_.country)
        writer.endObject()
    }
}
