package com.example.printer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Base64
import android.util.Log
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.util.EnumMap

/**
 * Offline QR Code Bitmap Generator.
 * Supports:
 *  - Plain text (URL, ZATCA TLV base64, any string)
 *  - Rich extraction logic for ZATCA/Invoice XML content
 */
object QrCodeGenerator {

    private const val TAG = "QrCodeGenerator"

    /** QR Code verisi için makul maksimum uzunluk (QR Version 40, Level L ~ 2953 byte) */
    private const val MAX_QR_BYTE_CAPACITY = 2953

    /**
     * Generates an on-device QR code Bitmap.
     *
     * Strategy:
     *  1. If raw is a Base64-encoded image (PNG/JPEG/GIF/WebP) → decode and return directly (no ZXing needed)
     *  2. Otherwise use ZXing QRCodeWriter on the plain text
     *  3. If the payload exceeds the QR Code byte capacity → encode an embedded URL if one fits,
     *     otherwise return null.
     *
     * @param text    Data to encode (URL / Base64 TLV / plain text / XML)
     * @param sizePx  Width and height in pixels (default 180px for thermal printer)
     * @return generated bitmap or null on failure
     */
    fun generateQrBitmap(text: String?, sizePx: Int = 180): Bitmap? {
        // Null, empty or whitespace-only input returns null without any work.
        if (text.isNullOrBlank()) return null
        val trimmed = text.trim()

        // --- Strategy 1: Base64-encoded image payload (e.g. ZATCA EmbeddedDocumentBinaryObject) ---
        val decodedImg = tryDecodeBase64Image(trimmed, sizePx)
        // An embedded image wins over encoding, so a Base64 picture is shown as is rather than as
        // a QR of its text.
        if (decodedImg != null) return decodedImg

        // --- Strategy 2: XML payload — extract any known QR marker from it ---
        val extractedFromXml = extractQrFromXmlIfPresent(trimmed)
        // When no marker is found, the whole trimmed input is encoded.
        val payload = extractedFromXml ?: trimmed

        // --- Strategy 3: Size guard before ZXing ---
        val byteCount = payload.toByteArray(Charsets.UTF_8).size
        if (byteCount > MAX_QR_BYTE_CAPACITY) {
            Log.w(TAG, "QR code data size ($byteCount bytes) exceeds QR Code maximum capacity (2953 bytes).")
            // Fall back to an embedded URL if it fits
            val url = extractUrlIfPresent(payload)
            // Only the first URL is tried; if none fits, the oversized payload yields null.
            if (url != null && url.toByteArray(Charsets.UTF_8).size <= MAX_QR_BYTE_CAPACITY) {
                return encodeQrMatrix(url, sizePx)
            }
            return null
        }

        // --- Strategy 4: Encode with ZXing ---
        return encodeQrMatrix(payload, sizePx)
    }

    /**
     * ZXing QRCodeWriter tabanlı kodlama.
     * L (Low) Error Correction kullanır → en fazla ~2953 byte tutar.
     */
    private fun encodeQrMatrix(text: String, sizePx: Int): Bitmap? {
        return try {
            val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java).apply {
                // A one-module quiet zone keeps the code compact on narrow thermal paper.
                put(EncodeHintType.MARGIN, 1)
                put(EncodeHintType.CHARACTER_SET, "UTF-8")
                put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L)
            }
            // ZXing never renders smaller than the code itself, so the matrix can be wider than
            // sizePx.
            val bitMatrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, sizePx, sizePx, hints)
            val width = bitMatrix.width
            val height = bitMatrix.height
            // Row-major ARGB array; at width 180, pixel (5, 2) sits at index 365.
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                val offset = y * width
                for (x in 0 until width) {
                    pixels[offset + x] = if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            bitmap
        } catch (e: WriterException) {
            Log.w(TAG, "WriterException generating QR code: ${e.message}")
            null
        } catch (e: Exception) {
            Log.w(TAG, "Unexpected error generating QR code: ${e.message}")
            null
        }
    }

    /**
     * Checks if raw string is a Base64-encoded image (PNG starts with "iVBOR…", JPEG with "/9j/…").
     * If so, decodes and returns a Bitmap directly without ZXing involvement.
     */
    private fun tryDecodeBase64Image(raw: String, targetSizePx: Int): Bitmap? {
        return try {
            // Strip data URI prefix if present (e.g. "data:image/png;base64,…")
            val b64 = when {
                // With no comma, indexOf gives -1, so the whole string is decoded.
                raw.startsWith("data:image/", ignoreCase = true) ->
                    raw.substring(raw.indexOf(",") + 1).trim()
                // These prefixes are the Base64 forms of the image signatures in the method doc;
                // other text falls through to QR encoding.
                raw.startsWith("iVBORw0KGgo") ||
                raw.startsWith("/9j/") ||
                raw.startsWith("R0lGOD") ||
                raw.startsWith("UklGR") -> raw
                else -> return null
            }
            // A malformed Base64 string throws here and is caught below, returning null.
            val bytes = Base64.decode(b64, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
            // Scale to a square of targetSizePx (at least 64px)
            val w = targetSizePx.coerceAtLeast(64)
            val h = targetSizePx.coerceAtLeast(64)
            if (bitmap.width != w || bitmap.height != h) {
                Bitmap.createScaledBitmap(bitmap, w, h, true)
            } else {
                bitmap
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Basit XML içeriğinden QR için anlamlı bir alt-string çıkarır:
     *  1. <cbc:EmbeddedDocumentBinaryObject> içindeki base64 değeri (ZATCA standart)
     *  2. <ksa_einv_qr> / <qr_code> / <qr> gibi etiketler
     */
    private fun extractQrFromXmlIfPresent(text: String): String? {
        // A cheap gate so regex matching runs only on text that looks like XML.
        if (!text.startsWith("<") && !text.contains("<?xml") && !text.contains("<Invoice")) {
            return null
        }
        try {
            // ZATCA: EmbeddedDocumentBinaryObject
            val ebDocPattern = Regex(
                """<cbc:EmbeddedDocumentBinaryObject[^>]*>(.*?)</cbc:EmbeddedDocumentBinaryObject>""",
                RegexOption.DOT_MATCHES_ALL
            )
            // The first match is taken; an empty element falls through to the generic tags.
            ebDocPattern.find(text)?.groupValues?.get(1)?.trim()?.let { if (it.isNotEmpty()) return it }

            // Generic QR tag patterns
            val tagPatterns = listOf(
                Regex("""<ksa_einv_qr[^>]*>(.*?)</ksa_einv_qr>""", RegexOption.DOT_MATCHES_ALL),
                Regex("""<qr_code[^>]*>(.*?)</qr_code>""", RegexOption.DOT_MATCHES_ALL),
                Regex("""<qr[^>]*>(.*?)</qr>""", RegexOption.DOT_MATCHES_ALL)
            )
            for (pattern in tagPatterns) {
                val match = pattern.find(text)
                val value = match?.groupValues?.get(1)?.trim() ?: continue
                if (value.isNotEmpty()) return value
            }
        } catch (_: Exception) { /* ignore */ }
        return null
    }

    private fun extractUrlIfPresent(text: String): String? {
        // A URL ends at whitespace, a quote or an angle bracket; trailing punctuation stays part
        // of it.
        val urlPattern = Regex("""https?://[^\s"'<>]+""")
        return urlPattern.find(text)?.value
    }
}
