/*
 * Reads and writes ApiHeaderInfo as a JSON object with Moshi, using the fifteen keys in options.
 * fromJson walks the object once, matching each key to its option index, storing the value in a
 * local and clearing that index's bit in a 32-bit mask. After the object closes, it checks the low
 * 15 bits: if all are cleared, every key appeared and the primary constructor is called. Otherwise
 * the Kotlin defaults constructor is found once by reflection, cached in constructorRef and called
 * with the mask. toJson writes all fifteen keys in option order.
 */
package com.example.data.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class ApiHeaderInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ApiHeaderInfo>() {

    /**
     * The position of each name here is the contract. selectName returns that position, the when
     * branches and mask bits in fromJson use the same positions, and the defaults constructor
     * reads bit n as parameter n, so reordering or inserting a name must shift all three together.
     * Spellings such as paperSize and paper_size are separate keys that fill separate properties;
     * neither is an alias of the other.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "title",
        "address",
        "sub_address",
        "header_raw",
        "footer_raw",
        "paperSize",
        "paper_size",
        "contentWidthPercent",
        "content_width_percent",
        "fontScalePercent",
        "font_scale_percent",
        "lineSpacingPercent",
        "line_spacing_percent",
        "charsPerLine",
        "chars_per_line",
    )

    /**
     * One adapter serves all seven string properties; the name passed is just the first property
     * that uses it.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "title"
    )

    /**
     * Looked up with the boxed Integer type so that a JSON null reads back as null instead of
     * failing; it serves all eight Int properties.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "contentWidthPercent"
    )

    override fun toString(): String = "GeneratedJsonAdapter(ApiHeaderInfo)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): ApiHeaderInfo {
        reader.beginObject()
        // Each cleared bit marks a property that was present in the JSON.
        var mask0 = -1

        var title: String? = null
        var address: String? = null
        var sub_address: String? = null
        var header_raw: String? = null
        var footer_raw: String? = null
        var paperSize: String? = null
        var paper_size: String? = null
        var contentWidthPercent: Int? = null
        var content_width_percent: Int? = null
        var fontScalePercent: Int? = null
        var font_scale_percent: Int? = null
        var lineSpacingPercent: Int? = null
        var line_spacing_percent: Int? = null
        var charsPerLine: Int? = null
        var chars_per_line: Int? = null

        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a key not listed there.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed name first, then value, so the reader stays
                    // aligned on the next key; their contents are dropped.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    // 0xfffffffe clears bit 0, and option n always clears bit n. A key present
                    // with JSON null still clears its bit, so null is passed instead of the
                    // default. If a key repeats, the last value wins.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    address = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    sub_address = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    header_raw = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    footer_raw = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    paperSize = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    paper_size = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    contentWidthPercent = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    content_width_percent = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    fontScalePercent = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    font_scale_percent = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    lineSpacingPercent = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    line_spacing_percent = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    charsPerLine = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    chars_per_line = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
            }
        }
        reader.endObject()

        // All properties present: call the primary constructor directly.
        if (mask0 == 0xffff8000.toInt()) {
            // Fifteen options clear bits 0 to 14, leaving 0xffff8000. A body with only title gives
            // 0xfffffffe, fails the check above and falls through to the reflective path.
            return ApiHeaderInfo(
                title = title,
                address = address,
                sub_address = sub_address,
                header_raw = header_raw,
                footer_raw = footer_raw,
                paperSize = paperSize,
                paper_size = paper_size,
                contentWidthPercent = contentWidthPercent,
                content_width_percent = content_width_percent,
                fontScalePercent = fontScalePercent,
                font_scale_percent = font_scale_percent,
                lineSpacingPercent = lineSpacingPercent,
                line_spacing_percent = line_spacing_percent,
                charsPerLine = charsPerLine,
                chars_per_line = chars_per_line,
            )
        }

        // Otherwise use the synthetic defaults constructor so missing properties get their defaults.
        val localConstructor: Constructor<ApiHeaderInfo> = this.constructorRef ?: ApiHeaderInfo::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaObjectType,
            Int::class.javaObjectType,
            Int::class.javaObjectType,
            Int::class.javaObjectType,
            Int::class.javaObjectType,
            Int::class.javaObjectType,
            Int::class.javaObjectType,
            Int::class.javaObjectType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also {
            // The cache means getDeclaredConstructor runs once per adapter. Its parameter list
            // mirrors the Kotlin synthetic constructor: the fifteen properties, with Int boxed,
            // followed by an int mask and a DefaultConstructorMarker.
            this.constructorRef = it
        }

        // Set bits in mask0 tell the synthetic constructor which parameters to replace with their
        // declared defaults. With only title present, bits 1 to 14 stay set, so those fourteen
        // take defaults while title keeps its parsed value; bits 15 and up are not read. The
        // trailing null fills the marker parameter.
        return localConstructor.newInstance(
            title,
            address,
            sub_address,
            header_raw,
            footer_raw,
            paperSize,
            paper_size,
            contentWidthPercent,
            content_width_percent,
            fontScalePercent,
            font_scale_percent,
            lineSpacingPercent,
            line_spacing_percent,
            charsPerLine,
            chars_per_line,
            mask0,
            null
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: ApiHeaderInfo?) {
        if (value_ == null) {
            // A null top-level value is rejected; wrapping this adapter with nullSafe() writes
            // JSON null instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All fifteen keys are written, in options order, even when a property is null; the
        // writer's serializeNulls setting decides whether those null pairs appear. Both spellings
        // of each paired key are emitted, so the output read back through fromJson fills the same
        // properties.
        writer.beginObject()
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("address")
        nullableStringAdapter.toJson(writer, value_.address)
        writer.name("sub_address")
        nullableStringAdapter.toJson(writer, value_.sub_address)
        writer.name("header_raw")
        nullableStringAdapter.toJson(writer, value_.header_raw)
        writer.name("footer_raw")
        nullableStringAdapter.toJson(writer, value_.footer_raw)
        writer.name("paperSize")
        nullableStringAdapter.toJson(writer, value_.paperSize)
        writer.name("paper_size")
        nullableStringAdapter.toJson(writer, value_.paper_size)
        writer.name("contentWidthPercent")
        nullableIntAdapter.toJson(writer, value_.contentWidthPercent)
        writer.name("content_width_percent")
        nullableIntAdapter.toJson(writer, value_.content_width_percent)
        writer.name("fontScalePercent")
        nullableIntAdapter.toJson(writer, value_.fontScalePercent)
        writer.name("font_scale_percent")
        nullableIntAdapter.toJson(writer, value_.font_scale_percent)
        writer.name("lineSpacingPercent")
        nullableIntAdapter.toJson(writer, value_.lineSpacingPercent)
        writer.name("line_spacing_percent")
        nullableIntAdapter.toJson(writer, value_.line_spacing_percent)
        writer.name("charsPerLine")
        nullableIntAdapter.toJson(writer, value_.charsPerLine)
        writer.name("chars_per_line")
        nullableIntAdapter.toJson(writer, value_.chars_per_line)
        writer.endObject()
    }

    /**
     * Volatile so a constructor cached by one thread is seen by others. Two threads reaching the
     * defaults path at once may each look it up, and either stored value is an equivalent
     * constructor.
     */
    @Volatile
    private var constructorRef: Constructor<ApiHeaderInfo>? = null
}
