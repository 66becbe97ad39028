/*
 * Converts between a JSON object with the keys name, qty and price and a CreateInvoiceItem, using
 * one delegate adapter per field taken from the supplied Moshi instance. fromJson accepts the keys
 * in any order, holds each value in a nullable local, and builds the item only after the object
 * closes. All three fields are therefore required and none may be JSON null. toJson writes the
 * three keys in a fixed order.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateInvoiceItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreateInvoiceItem>() {
    /**
     * selectName matches each incoming key against this table and returns 0, 1 or 2 for the when
     * in fromJson, or -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "qty", "price")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "name")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "qty")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
        emptySet(), "price")

    override fun toString(): String = "GeneratedJsonAdapter(CreateInvoiceItem)"

    override fun fromJson(reader: JsonReader): CreateInvoiceItem {
        var name: String? = null
        var qty: Int? = null
        var price: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value; for example
            // {"name":"Tea","qty":2,"price":1.5,"note":"x"} fills all three locals and skips note.
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                1 -> qty = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("qty", "qty",
                        reader)
                2 -> price = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price",
                        "price", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared, such as qty in {"name":"Tea","price":1.5}, fails here with
        // missingProperty, while an explicit null already failed with unexpectedNull.
        return CreateInvoiceItem(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            qty = qty ?: throw Util.missingProperty("qty", "qty", reader),
            price = price ?: throw Util.missingProperty("price", "price", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CreateInvoiceItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("qty")
        intAdapter.toJson(writer, value_.qty)
        writer.name("price")
        doubleAdapter.toJson(writer, value_.price)
        writer.endObject()
    }
}
