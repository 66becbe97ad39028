/*
 * Converts between JSON objects and PosSettingsMessage, reading fourteen named properties and
 * writing all of them back. fromJson matches each key against a fixed name table and decodes the
 * value with one of three delegate adapters taken from the Moshi instance. It also clears one bit
 * in a mask for each property it sees. When every property was seen it calls the constructor
 * directly; otherwise it passes the mask to Kotlin's default-arguments constructor, which it looks
 * up by reflection on first need and then caches. toJson writes the fields in the same order as
 * the name table.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PosSettingsMessageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PosSettingsMessage>() {

    /**
     * The position of each name here is the index selectName returns, so the when branches and
     * mask bits below depend on this order. Reordering or inserting a name means renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "company", "taxed_pos_profile", "untaxed_pos_profile", "sales_tax_template", "default_customer", "default_pos_print_format", "allow_multi_login", "latest_app_version", "min_app_version", "app_download_link", "no_tax_company", "is_no_tax_company", "enable_tax")

    /**
     * Boolean::class.javaObjectType asks for the boxed Boolean, so a JSON null can decode to null
     * instead of being read as a primitive.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")
    private val nullablePosSettingsCompanyAdapter: JsonAdapter<PosSettingsCompany?> = moshi.adapter(PosSettingsCompany::class.java, emptySet(), "company")
    /**
     * This one adapter is shared by every String property below, not only taxed_pos_profile.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "taxed_pos_profile")

    @Volatile
    private var constructorRef: Constructor<PosSettingsMessage>? = null

    override fun toString(): String {
        // The capacity 40 is exactly the length of the appended text.
        return StringBuilder(40).apply { append("GeneratedJsonAdapter(PosSettingsMessage)") }.toString()
    }

    /**
     * Expects the reader to be positioned at a JSON object, since beginObject throws on any other
     * token.
     */
    override fun fromJson(reader: JsonReader): PosSettingsMessage {
        reader.beginObject()

        var success: Boolean? = null
        var company: PosSettingsCompany? = null
        var taxed_pos_profile: String? = null
        var untaxed_pos_profile: String? = null
        var sales_tax_template: String? = null
        var default_customer: String? = null
        var default_pos_print_format: String? = null
        var allow_multi_login: Boolean? = null
        var latest_app_version: String? = null
        var min_app_version: String? = null
        var app_download_link: String? = null
        var no_tax_company: Boolean? = null
        var is_no_tax_company: Boolean? = null
        var enable_tax: Boolean? = null
        // Bits still set mark properties missing from the JSON, which take their default values
        var mask: Int = -1

        // If a key appears twice, the later value overwrites the earlier one and the same bit is
        // simply cleared again.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName returned -1, meaning the name is not in options, so both the name
                    // and its whole value, nested or not, are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A present but null value still clears the bit, so an explicit JSON null
                    // replaces the property's default with null.
                    success = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    company = nullablePosSettingsCompanyAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    taxed_pos_profile = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    untaxed_pos_profile = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    sales_tax_template = nullableStringAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    default_customer = nullableStringAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
                6 -> {
                    default_pos_print_format = nullableStringAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }
                7 -> {
                    allow_multi_login = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 128.inv()
                }
                8 -> {
                    latest_app_version = nullableStringAdapter.fromJson(reader)
                    mask = mask and 256.inv()
                }
                9 -> {
                    min_app_version = nullableStringAdapter.fromJson(reader)
                    mask = mask and 512.inv()
                }
                10 -> {
                    app_download_link = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1024.inv()
                }
                11 -> {
                    no_tax_company = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 2048.inv()
                }
                12 -> {
                    is_no_tax_company = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 4096.inv()
                }
                13 -> {
                    enable_tax = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 8192.inv()
                }
            }
        }

        reader.endObject()
        // -1 with its low fourteen bits (1 through 8192) cleared is -16384. This test therefore
        // holds only when every property appeared, and the primary constructor can be called with
        // no defaults.
        return if (mask == -16384) {
            PosSettingsMessage(
                success = success,
                company = company,
                taxed_pos_profile = taxed_pos_profile,
                untaxed_pos_profile = untaxed_pos_profile,
                sales_tax_template = sales_tax_template,
                default_customer = default_customer,
                default_pos_print_format = default_pos_print_format,
                allow_multi_login = allow_multi_login,
                latest_app_version = latest_app_version,
                min_app_version = min_app_version,
                app_download_link = app_download_link,
                no_tax_company = no_tax_company,
                is_no_tax_company = is_no_tax_company,
                enable_tax = enable_tax
            )
        } else {
            // Example: JSON lacking only enable_tax leaves bit 8192 set, so mask is -8192 and this
            // branch runs. The lookup targets the synthetic constructor Kotlin generates for
            // default arguments: the fourteen property types, then an Int mask, then the marker
            // class.
            val localConstructor: Constructor<PosSettingsMessage> = this.constructorRef ?:
                PosSettingsMessage::class.java.getDeclaredConstructor(
                    Boolean::class.javaObjectType,
                    PosSettingsCompany::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The trailing null fills the marker parameter. Bits still set in mask tell the
            // constructor which arguments to ignore and replace with their defaults.
            localConstructor.newInstance(
                success,
                company,
                taxed_pos_profile,
                untaxed_pos_profile,
                sales_tax_template,
                default_customer,
                default_pos_print_format,
                allow_multi_login,
                latest_app_version,
                min_app_version,
                app_download_link,
                no_tax_company,
                is_no_tax_company,
                enable_tax,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PosSettingsMessage?) {
        // Rejects null instead of writing JSON null; writing null is left to a nullSafe() wrapper
        // around this adapter.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every property is written, null or not. Whether a name with a null value actually
        // appears in the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("success")
        this.nullableBooleanAdapter.toJson(writer, value.success)
        
        writer.name("company")
        this.nullablePosSettingsCompanyAdapter.toJson(writer, value.company)
        
        writer.name("taxed_pos_profile")
        this.nullableStringAdapter.toJson(writer, value.taxed_pos_profile)
        
        writer.name("untaxed_pos_profile")
        this.nullableStringAdapter.toJson(writer, value.untaxed_pos_profile)
        
        writer.name("sales_tax_template")
        this.nullableStringAdapter.toJson(writer, value.sales_tax_template)
        
        writer.name("default_customer")
        this.nullableStringAdapter.toJson(writer, value.default_customer)
        
        writer.name("default_pos_print_format")
        this.nullableStringAdapter.toJson(writer, value.default_pos_print_format)
        
        writer.name("allow_multi_login")
        this.nullableBooleanAdapter.toJson(writer, value.allow_multi_login)
        
        writer.name("latest_app_version")
        this.nullableStringAdapter.toJson(writer, value.latest_app_version)
        
        writer.name("min_app_version")
        this.nullableStringAdapter.toJson(writer, value.min_app_version)
        
        writer.name("app_download_link")
        this.nullableStringAdapter.toJson(writer, value.app_download_link)
        
        writer.name("no_tax_company")
        this.nullableBooleanAdapter.toJson(writer, value.no_tax_company)
        
        writer.name("is_no_tax_company")
        this.nullableBooleanAdapter.toJson(writer, value.is_no_tax_company)
        
        writer.name("enable_tax")
        this.nullableBooleanAdapter.toJson(writer, value.enable_tax)
        writer.endObject()
    }
}
