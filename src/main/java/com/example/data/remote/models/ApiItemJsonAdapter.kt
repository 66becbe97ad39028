/*
 * Converts ApiItem to and from a JSON object with Moshi, using five keys. fromJson reads keys in
 * any order, storing each known value and clearing its option's bit in mask0. If all five keys
 * appeared, it calls the primary constructor; otherwise it makes a cached reflective call to the
 * Kotlin defaults constructor, so absent keys fall back to null. toJson writes all five keys in
 * declaration order.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class ApiItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ApiItem>() {

    /**
     * Positions 0 to 4 here are the when branch numbers and mask bits in fromJson and also the
     * parameter order of the defaults constructor, so all must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "item_code",
        "name",
        "item_name",
        "image",
        "price",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "item_code"
    )

    /**
     * The boxed Double type lets a JSON null map to a null price; a JSON integer such as 5 reads
     * as 5.0.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(
        Double::class.javaObjectType,
        emptySet(),
        "price"
    )

    override fun toString(): String = "GeneratedJsonAdapter(ApiItem)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): ApiItem {
        reader.beginObject()
        // Each cleared bit marks a property that was present in the JSON.
        var mask0 = -1

        var item_code: String? = null
        var name: String? = null
        var item_name: String? = null
        var image: String? = null
        var price: Double? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unlisted keys are skipped whole, so any nested object under them is ignored
                    // too.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    item_code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    item_name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    image = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    price = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()

        // All properties present: call the primary constructor directly.
        if (mask0 == 0xffffffe0.toInt()) {
            // Clearing five bits from -1 leaves 0xffffffe0. Missing only price gives 0xfffffff0,
            // so the reflective path runs and price takes its default of null.
            return ApiItem(
                item_code = item_code,
                name = name,
                item_name = item_name,
                image = image,
                price = price
            )
        }

        // Otherwise use the synthetic defaults constructor so missing properties get their defaults.
        val localConstructor: Constructor<ApiItem> = this.constructorRef ?: ApiItem::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Double::class.javaObjectType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also {
            // Stored so that reflection runs once per adapter instance. The parameter types are
            // the five properties followed by the int mask and the marker that the Kotlin
            // synthetic constructor adds.
            this.constructorRef = it
        }

        // mask0 marks which properties to default; since every default is null, the result equals
        // passing the nulls directly.
        return localConstructor.newInstance(
            item_code,
            name,
            item_name,
            image,
            price,
            mask0,
            null
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: ApiItem?) {
        if (value_ == null) {
            // A null top-level value is rejected; use nullSafe() to write JSON null instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null properties are still named here, and the writer's serializeNulls setting decides
        // whether those pairs appear.
        writer.beginObject()
        writer.name("item_code")
        nullableStringAdapter.toJson(writer, value_.item_code)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("item_name")
        nullableStringAdapter.toJson(writer, value_.item_name)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value_.image)
        writer.name("price")
        nullableDoubleAdapter.toJson(writer, value_.price)
        writer.endObject()
    }

    @Volatile
    private var constructorRef: Constructor<ApiItem>? = null
}
