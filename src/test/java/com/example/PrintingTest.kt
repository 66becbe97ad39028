/*
 * Follows a receipt from checkout to output. It goes first through the bound printer service,
 * whose jobs standIns.printer records as text. Once that service disconnects, it goes through the
 * print system, where ShadowPrintManager logs jobs and ShadowPdfDocument keeps the written pages.
 * The file also checks the settings tab's test print and diagnostics, and QrCodeGenerator, whose
 * bitmaps are read back with ZXing's QRCodeReader.
 */
package com.example

import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Base64
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.example.printer.QrCodeGenerator
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ShadowPdfDocument
import stubs.ShadowPrintManager

class PrintingTest : SalesHarness() {
    @Test
    fun receiptGoesToThePrinterAndWithoutOneToThePrintSystem() {
        // Two teas and one water paid in cash; Save and print sends exactly one job to the printer
        // service.
        addToCart("Karak Tea", qty = "2")
        addToCart("Mineral Water 330ml")
        click("💵 Cash")
        click("Checkout")
        click("🖨️ Save and print")
        val invoice = awaitInvoices(1, "synced")
        // The job's lines are joined into one string so the checks below can look for substrings.
        // Unit prices show without VAT: 3.00 / 1.15 ≈ 2.61 for the tea and 1.50 / 1.15 ≈ 1.30 for
        // the water.
        val receipt = standIns.printer.jobs.single().joinToString(" ") { it.text }
        // Prices include 15 % VAT: 7.50 in all, 6.52 before VAT, 0.98 VAT.
        listOf("فاتورة ضريبية مبسطة", "رقم الفاتورة: ${invoice.syncedInvoiceName}", invoice.ksaEinvQr!!,
            "2 × Karak Tea (2.61 SAR)", "الإجمالي: 6.00 SAR", "1 × Mineral Water 330ml (1.30 SAR)",
            "غير شامل الضريبة: 6.52 SAR", "(15%): 0.98 SAR", "الإجمالي: 7.50 SAR", "Thank you for your visit",
        ).forEach { assertTrue("receipt lacks '$it': $receipt", it in receipt) }

        // The printer service goes away: the next receipt is drawn by ReceiptPrintAdapter into page images.
        val pagesBefore = ShadowPdfDocument.written.size
        // Only one service is bound, and disconnecting it leaves the next receipt without the
        // printer service.
        shadowOf(app).boundServiceConnections.single()
            .onServiceDisconnected(ComponentName("com.jalvarex.iposprinterservice", "com.jalvarex.iposprinterservice.JalvaRexService"))
        addToCart("Samoon Bread")
        click("💳 Card (network)")
        click("Checkout")
        val second = awaitInvoices(2, "synced")
        // Waits until the print system reports the second invoice's receipt document as written.
        until { ShadowPrintManager.jobs.any { it.startsWith("Receipt_${second.localId}: written") } }
        // The printer service received no new job.
        assertEquals(1, standIns.printer.jobs.size)
        // Decodes the first page file written after pagesBefore was taken; more than 1000 pixels
        // with red below 128 show that dark content was drawn.
        val page = BitmapFactory.decodeFile(ShadowPdfDocument.written.drop(pagesBefore).first().path)
        val pixels = IntArray(page.width * page.height).also { page.getPixels(it, 0, page.width, 0, 0, page.width, page.height) }
        assertTrue("the page is blank", pixels.count { Color.red(it) < 128 } > 1000)
    }

    @Test
    fun testPrintAndDiagnosticsWriteToTheSettingsLog() {
        click("Settings")
        compose.onNodeWithText("Test print", substring = true).performScrollTo().performClick()
        waitForText("Test print result: Success", substring = true)
        assertTrue(standIns.printer.jobs.single().any { it.text == "Test print page OK" })
        compose.onNodeWithText("Printer diagnostics", substring = true).performScrollTo().performClick()
        waitForText("Connection Status: CONNECTED", substring = true)
        waitForText("Diagnostics completed", substring = true)
    }
}

@RunWith(RobolectricTestRunner::class)
class QrCodeGeneratorTest {
    /**
     * The size defaults to 180 pixels.
     */
    private fun qr(text: String?, size: Int = 180) = QrCodeGenerator.generateQrBitmap(text, size)

    /**
     * Decodes with the PURE_BARCODE hint, which expects the image to hold only the code.
     */
    private fun read(b: Bitmap?): String {
        val px = IntArray(b!!.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px))), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    @Test
    fun eachKindOfPayloadGivesItsQr() {
        val tlv = "ARBBcmFtIFRyYWRpbmcgQ28uAg8zMTAxMjM0NTY3MDAwMDMDFDIwMjYtMTItMTdUMjE6NTk6MzhaBAQzLjAwBQQwLjM5"
        // Blank text gives no bitmap, while plain text is encoded as it is.
        assertNull(qr(" "))
        assertEquals(tlv, read(qr(tlv)))
        // XML: the ZATCA embedded object, else a QR tag.
        assertEquals(tlv, read(qr("<?xml version=\"1.0\"?><Invoice><cbc:EmbeddedDocumentBinaryObject mimeCode=\"text/plain\">$tlv</cbc:EmbeddedDocumentBinaryObject><qr>other</qr></Invoice>")))
        assertEquals("TAGGED", read(qr("<doc><ksa_einv_qr> TAGGED </ksa_einv_qr></doc>")))
        // Too long for a QR: the URL inside it, or nothing.
        val long = "x".repeat(3000)
        assertEquals("https://erp.example/qr/ACC-PSINV-00001", read(qr("$long https://erp.example/qr/ACC-PSINV-00001 $long")))
        assertNull(qr(long))
        // A base64 image is shown as it is, scaled to the size asked for.
        val red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val png = Base64.encodeToString(ByteArrayOutputStream().also { red.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray(), Base64.NO_WRAP)
        // The decoded image is scaled to the requested 120 pixels wide, so the 8-pixel red square
        // fills it and its middle pixel is red.
        val image = qr("data:image/png;base64,$png", 120)!!
        assertEquals(120, image.width)
        assertEquals(Color.RED, image.getPixel(60, 60))
    }
}
