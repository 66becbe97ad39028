/*
 * Converts between JSON and CreateInvoiceRequest, reading keys in any order and writing all nine
 * keys in a fixed order. fromJson collects each value into a nullable local and treats items,
 * customer, tax_enabled and mode_of_payment as required and non-null. It also records in a bitmask
 * which of the four defaulted parameters were present. When all four appeared it calls the primary
 * constructor. Otherwise it calls Kotlin's synthetic defaults constructor through reflection,
 * caching that Constructor, so omitted fields take the defaults declared on the data class.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreateInvoiceRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreateInvoiceRequest>() {
    /**
     * Index order here matches the when branches in fromJson and the constructor parameter
     * positions; inv.local_pos_receipt_no is matched as one literal key name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("items", "customer",
        "pos_profile", "tax_enabled", "mode_of_payment", "local_pos_receipt_no",
        "inv.local_pos_receipt_no", "cash_amount", "network_amount")

    private val listOfCreateInvoiceItemAdapter: JsonAdapter<List<CreateInvoiceItem>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, CreateInvoiceItem::class.java),
        emptySet(), "items")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "customer")

    /**
     * Shared by pos_profile and both receipt-number fields; its result is taken as-is, so a JSON
     * null becomes null rather than an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "pos_profile")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "tax_enabled")

    /**
     * Uses the boxed Double type so a null amount can be held; it serves both cash_amount and
     * network_amount.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "cash_amount")

    @Volatile
    private var constructorRef: Constructor<CreateInvoiceRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(CreateInvoiceRequest)"

    override fun fromJson(reader: JsonReader): CreateInvoiceRequest {
        var items: List<CreateInvoiceItem>? = null
        var customer: String? = null
        var posProfile: String? = null
        var taxEnabled: Boolean? = null
        var modeOfPayment: String? = null
        var localPosReceiptNo: String? = null
        var invLocalPosReceiptNo: String? = null
        var cashAmount: Double? = null
        var networkAmount: Double? = null
        // Starts with every bit set; bit n stands for constructor parameter n, and a set bit tells
        // the defaults constructor to use that parameter's default. Only bits 5 to 8 are ever
        // cleared, one per defaulted key read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> items = listOfCreateInvoiceItemAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("items", "items", reader)
                1 -> customer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("customer",
                        "customer", reader)
                // pos_profile has no default, so when its key is absent it stays null and no mask
                // bit is involved.
                2 -> posProfile = nullableStringAdapter.fromJson(reader)
                3 -> taxEnabled = booleanAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("tax_enabled", "tax_enabled", reader)
                4 -> modeOfPayment = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("mode_of_payment", "mode_of_payment", reader)
                5 -> {
                    localPosReceiptNo = nullableStringAdapter.fromJson(reader)
                    // Clears bit 5 (0x20) because local_pos_receipt_no is parameter 5; the
                    // following branches clear 0x40, 0x80 and 0x100 for parameters 6 to 8.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    invLocalPosReceiptNo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    cashAmount = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    networkAmount = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffe1f is -1 with bits 5 to 8 cleared, meaning all four defaulted keys appeared,
        // even if their values were null. For example, a body lacking only cash_amount leaves bit
        // 7 set, giving 0xfffffe9f, so the reflective path runs and cash_amount takes its default.
        if (mask0 == 0xfffffe1f.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return CreateInvoiceRequest(
                items = items ?: throw Util.missingProperty("items", "items", reader),
                customer = customer ?: throw Util.missingProperty("customer", "customer",
                        reader),
                pos_profile = posProfile,
                tax_enabled = taxEnabled ?: throw Util.missingProperty("tax_enabled",
                        "tax_enabled", reader),
                mode_of_payment = modeOfPayment ?: throw Util.missingProperty("mode_of_payment",
                        "mode_of_payment", reader),
                local_pos_receipt_no = localPosReceiptNo,
                inv_local_pos_receipt_no = invLocalPosReceiptNo,
                cash_amount = cashAmount,
                network_amount = networkAmount
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: CreateInvoiceRequest::class.java.getDeclaredConstructor(List::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, Double::class.javaObjectType, Double::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // Arguments follow the declared parameter order, then the mask, then null for the
            // marker parameter; the required fields are still checked before the call.
            return localConstructor.newInstance(
                items ?: throw Util.missingProperty("items", "items", reader),
                customer ?: throw Util.missingProperty("customer", "customer", reader),
                posProfile,
                taxEnabled ?: throw Util.missingProperty("tax_enabled", "tax_enabled", reader),
                modeOfPayment ?: throw Util.missingProperty("mode_of_payment", "mode_of_payment",
                        reader),
                localPosReceiptNo,
                invLocalPosReceiptNo,
                cashAmount,
                networkAmount,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CreateInvoiceRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in declaration order no matter what order they were read in, so reading
        // and then writing a request normalizes its key order.
        writer.beginObject()
        writer.name("items")
        listOfCreateInvoiceItemAdapter.toJson(writer, value_.items)
        writer.name("customer")
        stringAdapter.toJson(writer, value_.customer)
        writer.name("pos_profile")
        nullableStringAdapter.toJson(writer, value_.pos_profile)
        writer.name("tax_enabled")
        booleanAdapter.toJson(writer, value_.tax_enabled)
        writer.name("mode_of_payment")
        stringAdapter.toJson(writer, value_.mode_of_payment)
        writer.name("local_pos_receipt_no")
        nullableStringAdapter.toJson(writer, value_.local_pos_receipt_no)
        writer.name("inv.local_pos_receipt_no")
        nullableStringAdapter.toJson(writer, value_.inv_local_pos_receipt_no)
        writer.name("cash_amount")
        nullableDoubleAdapter.toJson(writer, value_.cash_amount)
        writer.name("network_amount")
        nullableDoubleAdapter.toJson(writer, value_.network_amount)
        writer.endObject()
    }
}
