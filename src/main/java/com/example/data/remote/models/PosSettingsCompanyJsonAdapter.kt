/*
 * Converts PosSettingsCompany to and from JSON by hand, matching each key to a slot in a fixed
 * name table. Reading tracks which keys were seen in a bit mask and, when any are missing, builds
 * the object through the Kotlin defaults constructor, found by reflection and cached in a volatile
 * field. Writing always emits all four keys in table order.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PosSettingsCompanyJsonAdapter(moshi: Moshi) : JsonAdapter<PosSettingsCompany>() {
    /**
     * Order here fixes the indices that selectName returns and the mask bit each field clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("company_name", "tax_id", "country", "default_currency")
    /**
     * One shared nullable adapter serves all four fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "company_name")
    /**
     * Volatile so threads see the cached constructor; a race only repeats the reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<PosSettingsCompany>? = null

    override fun fromJson(reader: JsonReader): PosSettingsCompany {
        reader.beginObject()
        // All bits start set; each key found clears its bit, and an explicit JSON null still
        // counts as found.
        var mask = -1
        var companyName: String? = null
        var taxId: String? = null
        var country: String? = null
        var defaultCurrency: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> { companyName = nullableStringAdapter.fromJson(reader); mask = mask and 1.inv() }
                1 -> { taxId = nullableStringAdapter.fromJson(reader); mask = mask and 2.inv() }
                2 -> { country = nullableStringAdapter.fromJson(reader); mask = mask and 4.inv() }
                3 -> { defaultCurrency = nullableStringAdapter.fromJson(reader); mask = mask and 8.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // All four keys seen gives -1 with the low four bits cleared, which is -16.
        if (mask == -16) {
            return PosSettingsCompany(companyName, taxId, country, defaultCurrency)
        }
        // Some fields were absent: use the synthetic defaults constructor with the presence mask
        val constructor = constructorRef ?: PosSettingsCompany::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // For example, with only company_name and country seen, the mask is -6, so bits 2 and 8
        // remain set and tax_id and default_currency take their defaults.
        return constructor.newInstance(companyName, taxId, country, defaultCurrency, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: PosSettingsCompany?) {
        // Null input is rejected; nullSafe() is the wrapper for writing null.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("company_name")
        nullableStringAdapter.toJson(writer, value.company_name)
        writer.name("tax_id")
        nullableStringAdapter.toJson(writer, value.tax_id)
        writer.name("country")
        nullableStringAdapter.toJson(writer, value.country)
        writer.name("default_currency")
        nullableStringAdapter.toJson(writer, value.default_currency)
        writer.endObject()
    }

    override fun toString(): String = StringBuilder(40).append("GeneratedJsonAdapter(PosSettingsCompany)").toString()
}
