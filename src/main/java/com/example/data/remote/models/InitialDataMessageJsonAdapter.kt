/*
 * Converts InitialDataMessage to and from JSON with Moshi, mapping each snake_case key to the
 * matching constructor argument. Reading walks the object once, matching names through a prebuilt
 * options table and handing each value to a per-type adapter taken from the Moshi instance at
 * construction. A bit mask records which of the three defaulted tax flags were present. That mask
 * decides between calling the primary constructor and calling a reflective defaults constructor,
 * which is looked up once and cached. Writing emits all twelve keys in declaration order.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InitialDataMessageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InitialDataMessage>() {

    /**
     * Key order here must match the when branches in fromJson, because selectName returns the
     * index of the matched key, or -1 for any other name.
     */
    private val options = JsonReader.Options.of(
        "pos_profile",
        "warehouse",
        "price_list",
        "company",
        "default_customer",
        "currency",
        "items",
        "customers",
        "header_info",
        "no_tax_company",
        "is_no_tax_company",
        "enable_tax"
    )

    /**
     * One nullable string adapter serves all five optional string fields.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "pos_profile")
    /**
     * Used only for currency, whose JSON null is rejected in fromJson rather than passed through.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "currency")
    private val itemsAdapter = moshi.adapter<List<ApiItem>>(Types.newParameterizedType(List::class.java, ApiItem::class.java), emptySet(), "items")
    private val customersAdapter = moshi.adapter<List<ApiCustomer>>(Types.newParameterizedType(List::class.java, ApiCustomer::class.java), emptySet(), "customers")
    private val headerInfoAdapter = moshi.adapter<ApiHeaderInfo?>(ApiHeaderInfo::class.java, emptySet(), "header_info")
    /**
     * Boolean::class.javaObjectType asks for the boxed Boolean, so JSON null can be read for the
     * three tax flags.
     */
    private val nullableBooleanAdapter = moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "no_tax_company")

    /**
     * Caches the reflective defaults constructor; volatile so a reference set by one thread is
     * seen by others, and a race between threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<InitialDataMessage>? = null

    override fun toString(): String =
        StringBuilder(40).append("GeneratedJsonAdapter(InitialDataMessage)").toString()

    /**
     * Reads one JSON object whose keys may arrive in any order or repeat, with the last value
     * winning. Unknown keys are skipped. A JSON null for currency, items or customers throws
     * unexpectedNull at once, while an absent one throws missingProperty after the object ends.
     */
    override fun fromJson(reader: JsonReader): InitialDataMessage {
        var pos_profile: String? = null
        var warehouse: String? = null
        var price_list: String? = null
        var company: String? = null
        var default_customer: String? = null
        var currency: String? = null
        var items: List<ApiItem>? = null
        var customers: List<ApiCustomer>? = null
        var header_info: ApiHeaderInfo? = null
        var no_tax_company: Boolean? = null
        var is_no_tax_company: Boolean? = null
        var enable_tax: Boolean? = null

        // Each cleared bit marks an optional property that was present in the JSON
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> pos_profile = nullableStringAdapter.fromJson(reader)
                1 -> warehouse = nullableStringAdapter.fromJson(reader)
                2 -> price_list = nullableStringAdapter.fromJson(reader)
                3 -> company = nullableStringAdapter.fromJson(reader)
                4 -> default_customer = nullableStringAdapter.fromJson(reader)
                5 -> currency = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("currency", "currency", reader)
                6 -> items = itemsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("items", "items", reader)
                7 -> customers = customersAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("customers", "customers", reader)
                8 -> header_info = headerInfoAdapter.fromJson(reader)
                9 -> {
                    no_tax_company = nullableBooleanAdapter.fromJson(reader)
                    // Clearing bit 9 marks no_tax_company as given; bits 10 and 11 do the same for
                    // the next two flags, matching their parameter positions in the constructor.
                    mask0 = mask0 and (0x200).inv()
                }
                10 -> {
                    is_no_tax_company = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (0x400).inv()
                }
                11 -> {
                    enable_tax = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (0x800).inv()
                }
                -1 -> {
                    // Consumes both the unknown name and its whole value, including nested objects
                    // or arrays, so the loop resumes at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // All three optional properties were present: call the primary constructor directly
        if (mask0 == (0xe00).inv()) {
            // Example: with all three flags present, mask0 is -1 with 0x200, 0x400 and 0x800
            // cleared, which equals (0xe00).inv(), so this branch needs no reflection.
            return InitialDataMessage(
                pos_profile,
                warehouse,
                price_list,
                company,
                default_customer,
                currency ?: throw Util.missingProperty("currency", "currency", reader),
                items ?: throw Util.missingProperty("items", "items", reader),
                customers ?: throw Util.missingProperty("customers", "customers", reader),
                header_info,
                no_tax_company,
                is_no_tax_company,
                enable_tax
            )
        }

        // Otherwise use the synthetic defaults constructor so missing properties get their default values
        val localConstructor: Constructor<InitialDataMessage> = this.constructorRef
            ?: InitialDataMessage::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                List::class.java,
                ApiHeaderInfo::class.java,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }

        // The mask and a null marker follow the twelve values; each still-set bit, for example bit
        // 11 (0x800) when enable_tax was absent, makes the constructor use that parameter's
        // default of null instead of the value passed.
        return localConstructor.newInstance(
            pos_profile,
            warehouse,
            price_list,
            company,
            default_customer,
            currency ?: throw Util.missingProperty("currency", "currency", reader),
            items ?: throw Util.missingProperty("items", "items", reader),
            customers ?: throw Util.missingProperty("customers", "customers", reader),
            header_info,
            no_tax_company,
            is_no_tax_company,
            enable_tax,
            mask0,
            null
        )
    }

    /**
     * Writes every property under its JSON name in declaration order, reusing the read-side
     * adapters so values round-trip with fromJson.
     */
    override fun toJson(writer: JsonWriter, value: InitialDataMessage?) {
        // Rejects a null value outright; callers that need to write null must wrap this adapter
        // with nullSafe.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("pos_profile")
        nullableStringAdapter.toJson(writer, value.pos_profile)
        writer.name("warehouse")
        nullableStringAdapter.toJson(writer, value.warehouse)
        writer.name("price_list")
        nullableStringAdapter.toJson(writer, value.price_list)
        writer.name("company")
        nullableStringAdapter.toJson(writer, value.company)
        writer.name("default_customer")
        nullableStringAdapter.toJson(writer, value.default_customer)
        writer.name("currency")
        stringAdapter.toJson(writer, value.currency)
        writer.name("items")
        itemsAdapter.toJson(writer, value.items)
        writer.name("customers")
        customersAdapter.toJson(writer, value.customers)
        writer.name("header_info")
        headerInfoAdapter.toJson(writer, value.header_info)
        writer.name("no_tax_company")
        nullableBooleanAdapter.toJson(writer, value.no_tax_company)
        writer.name("is_no_tax_company")
        nullableBooleanAdapter.toJson(writer, value.is_no_tax_company)
        writer.name("enable_tax")
        nullableBooleanAdapter.toJson(writer, value.enable_tax)
        writer.endObject()
    }
}
