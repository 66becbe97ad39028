/*
 * Renders an offline invoice as a PDF for the Android print framework, either as one tall roll
 * page or as a series of fixed-size sheets. buildBlocks turns the invoice, settings and customer
 * into an ordered list of PrintBlock closures; each block reports its height and draws itself at a
 * y offset, returning the next y. onLayout reads the media size into pageWidth and pageHeight,
 * picks roll or sheet mode from settings, and counts sheet pages with paginateBlocks. onWrite
 * rebuilds the same blocks from those fields, draws them and writes the document. The pdfDocument
 * field is shared by onLayout, onWrite and onFinish, and it is closed and cleared after each
 * write, cancel or finish.
 */
package com.example.printer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import com.example.AramPosApp
import com.example.data.local.entity.CustomerEntity
import com.example.data.local.entity.OfflineInvoiceEntity
import com.example.data.local.entity.PosSettingsEntity
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import org.json.JSONArray

/**
 * Print adapter for one invoice. A null settings means defaults: sheet mode, 100% scales and no
 * header or footer. A customer passed in here takes precedence over the database lookup done in
 * buildBlocks.
 */
class ReceiptPrintAdapter(
    private val context: Context,
    private val invoice: OfflineInvoiceEntity,
    private val settings: PosSettingsEntity?,
    private val customer: CustomerEntity? = null
) : PrintDocumentAdapter() {

    /**
     * Created in onLayout, or at the start of onWrite if cleared, and released by onWrite, by a
     * cancelled write or by onFinish.
     */
    private var pdfDocument: PdfDocument? = null
    /**
     * Page size in PostScript points, set by onLayout from the media size. These fields keep their
     * values across layouts, so a later layout without a media size reuses the previous size.
     */
    private var pageWidth: Int = 0
    private var pageHeight: Int = 0
    /**
     * Set only by onLayout from settings.paperSize, and never from the printer's media size.
     */
    private var isRoll: Boolean = false

    /**
     * Vertical margins used both by the roll height sum and by the printable height in
     * paginateBlocks, so those two calculations stay consistent.
     */
    private val topMargin = 25f
    private val bottomMargin = 25f

    override fun onLayout(
        oldAttributes: PrintAttributes?,
        newAttributes: PrintAttributes,
        cancellationSignal: CancellationSignal?,
        callback: LayoutResultCallback,
        extras: Bundle?
    ) {
        // Each layout starts a fresh document and closes any document that a previous layout left
        // unwritten.
        pdfDocument?.close()
        pdfDocument = PdfDocument()

        val mediaSize = newAttributes.mediaSize
        if (mediaSize != null) {
            // A mil is a thousandth of an inch and a point is 1/72 inch. For example, an A4 width
            // of 8270 mils becomes 8.27 × 72 = 595 points.
            pageWidth = (mediaSize.widthMils / 1000f * 72f).toInt()
            pageHeight = (mediaSize.heightMils / 1000f * 72f).toInt()
        }

        // The comparison is case-insensitive through uppercase(). With no settings or no paper
        // size, the default is not a roll value, so sheet mode is used.
        val paperSize = settings?.paperSize?.uppercase() ?: "ISO_A4"
        isRoll = paperSize == "58MM" || paperSize == "ROLL"

        // This fallback applies only when no media size has ever been seen, because the fields are
        // not reset between layouts.
        if (pageWidth == 0) pageWidth = 200
        if (pageHeight == 0) pageHeight = 400

        if (cancellationSignal?.isCanceled == true) {
            callback.onLayoutCancelled()
            return
        }

        // The sheet page count must match what onWrite later produces. Both methods call
        // buildBlocks and paginateBlocks with the same fields, so the counts agree unless settings
        // or the page size change between the two calls.
        val pageCount = if (isRoll) {
            1
        } else {
            val blocks = buildBlocks()
            val pages = paginateBlocks(blocks)
            pages.size
        }

        val info = PrintDocumentInfo.Builder("Receipt_${invoice.localId}.pdf")
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .setPageCount(pageCount)
            .build()

        // The second argument reports the layout as changed on every call, which makes the
        // framework request a new write each time.
        callback.onLayoutFinished(info, true)
    }

    override fun onWrite(
        pages: Array<PageRange>,
        destination: ParcelFileDescriptor,
        cancellationSignal: CancellationSignal?,
        callback: WriteResultCallback
    ) {
        // A write without a new onLayout, after the last one cleared the document, starts a new one.
        if (pdfDocument == null) pdfDocument = PdfDocument()
        // Guards against onWrite running before any layout has set a size.
        if (pageWidth == 0 || pageHeight == 0) {
            pageWidth = 200
            pageHeight = 400
        }

        // Blocks are rebuilt here rather than kept from onLayout. Roll mode never built them in
        // onLayout, so this is the first build in that mode.
        val blocks = buildBlocks()

        if (isRoll) {
            // Roll: one continuous receipt page.
            val totalHeight = blocks.fold(topMargin) { acc, block -> acc + block.measureHeight() } + bottomMargin
            // The roll page is never shorter than the media height. With pageHeight 400 and
            // content of 650, the page is 650 points tall.
            val rollHeight = max(pageHeight, totalHeight.toInt())
            val rollInfo = PdfDocument.PageInfo.Builder(pageWidth, rollHeight, 1).create()
            // pdfDocument is cleared after every write or cancel; onLayout or the start of onWrite
            // creates a new one.
            val rollPage = pdfDocument?.startPage(rollInfo)
            // startPage is skipped only when pdfDocument is null, and then nothing is drawn.
            if (rollPage != null) {
                var y = topMargin
                for (block in blocks) {
                    y = block.draw(rollPage.canvas, y)
                }
                pdfDocument?.finishPage(rollPage)
            }
        } else {
            // Sheet: paginate vertically.
            val pageBlocks = paginateBlocks(blocks)
            val totalPages = pageBlocks.size
            // This scale applies only to the page-number footer. For example, 150% gives 15pt,
            // while 50% gives 5pt, which the clamp raises to the 8pt floor.
            val fontSizeScale = (settings?.fontScalePercent ?: 100) / 100f
            val safeScale = fontSizeScale.coerceIn(0.3f, 3.0f)
            val basePaint = Paint().apply {
                color = Color.DKGRAY
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
                textSize = (10f * safeScale).coerceIn(8f, 24f)
                textAlign = Paint.Align.CENTER
            }

            // The requested page ranges are not consulted. Every paginated page is drawn, and the
            // callback later reports ALL_PAGES.
            for (i in pageBlocks.indices) {
                // Breaking here leaves any finished pages in the document, but the cancellation
                // check after the loop discards the whole document.
                if (cancellationSignal?.isCanceled == true) break

                val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i + 1).create()
                val page = pdfDocument?.startPage(pageInfo)
                if (page != null) {
                    val canvas = page.canvas
                    var y = topMargin
                    for (block in pageBlocks[i]) {
                        y = block.draw(canvas, y)
                    }

                    // Draw "Page Number of Total" at the bottom
                    if (totalPages > 1) {
                        // The label sits 10 points above the page bottom, inside the 25-point
                        // bottom margin that paginateBlocks keeps free of content.
                        canvas.drawText("صفحة ${i + 1} من $totalPages", pageWidth / 2f, pageHeight - 10f, basePaint)
                    }

                    pdfDocument?.finishPage(page)
                }
            }
        }

        // This check also catches a cancel that arrives during roll drawing, which has no per-page
        // check of its own.
        if (cancellationSignal?.isCanceled == true) {
            callback.onWriteCancelled()
            pdfDocument?.close()
            pdfDocument = null
            return
        }

        // The finally block runs even after the early return in the catch, so the document is
        // closed and cleared on failure as well as on success.
        try {
            pdfDocument?.writeTo(FileOutputStream(destination.fileDescriptor))
        } catch (e: IOException) {
            callback.onWriteFailed(e.toString())
            return
        } finally {
            pdfDocument?.close()
            pdfDocument = null
        }

        // onWriteFinished is reached only after a successful write with no cancellation.
        callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
    }

    override fun onFinish() {
        // Releases a document from an onLayout that no onWrite followed.
        pdfDocument?.close()
        pdfDocument = null
    }

    /**
     * Greedily packs blocks onto pages in order and returns at least one page, which may be empty.
     */
    private fun paginateBlocks(blocks: List<PrintBlock>): List<List<PrintBlock>> {
        val pages = mutableListOf<MutableList<PrintBlock>>()
        var currentYSimulated = topMargin
        var currentPageBlocks = mutableListOf<PrintBlock>()

        // Usable height per page, with a floor of 100 so that tiny media sizes still make
        // progress. For example, a height of 842 gives 842 − 50 = 792.
        val maxPrintableHeight = (pageHeight - topMargin - bottomMargin).coerceAtLeast(100f)

        for (block in blocks) {
            val bHeight = block.measureHeight()
            // A block that would overflow the used height starts a new page, but only if the
            // current page already holds something. A block taller than a whole page is therefore
            // placed alone on its own page and overflows it instead of looping.
            if (currentYSimulated + bHeight - topMargin > maxPrintableHeight && currentPageBlocks.isNotEmpty()) {
                pages.add(currentPageBlocks)
                currentPageBlocks = mutableListOf()
                currentYSimulated = topMargin
            }
            currentPageBlocks.add(block)
            currentYSimulated += bHeight
        }

        if (currentPageBlocks.isNotEmpty()) {
            pages.add(currentPageBlocks)
        }

        // With no blocks, one empty page is returned so that the reported page count is never
        // zero.
        if (pages.isEmpty()) {
            pages.add(mutableListOf())
        }

        return pages
    }

    /**
     * Returns the big and small font sizes, scaled by settings.fontScalePercent. For example, 100%
     * gives 20 and 14, and 300% gives 60 and 42. At 50% the raw 10 and 7 are raised to the floors
     * of 14 and 10.
     */
    private fun getFontSizes(maxTextWidth: Float): Pair<Float, Float> {
        val defaultBigFontSize = 20f
        val defaultSmallFontSize = 14f

        // Read font scale percent (e.g. 100 for 100%).
        val userScalePercent = settings?.fontScalePercent ?: 100
        var scale = userScalePercent.toFloat() / 100f
        scale = scale.coerceIn(0.3f, 3.0f) // allow up to 300%

        val bigSize = (defaultBigFontSize * scale).coerceIn(14f, 65f)
        val smallSize = (defaultSmallFontSize * scale).coerceIn(10f, 50f)
        return Pair(bigSize, smallSize)
    }

    /**
     * Greedy word wrap that splits on single spaces. A line breaks when adding the next word would
     * exceed either the character limit or the pixel width, whichever is reached first.
     */
    private fun wrapText(text: String, paint: Paint, maxTextWidth: Float): List<String> {
        if (text.isEmpty()) return listOf("")
        // A charsPerLine of zero or less turns off the character limit, leaving only the pixel
        // width. Without settings, the limit is 32.
        val charsPerLine = if (settings != null) settings.charsPerLine else 32
        val lines = mutableListOf<String>()
        val words = text.split(" ")
        var currentLine = ""

        for (word in words) {
            val testLine = if (currentLine.isEmpty()) word else "$currentLine $word"
            // Word Wrap
            val exceedsChars = charsPerLine > 0 && testLine.length > charsPerLine
            val exceedsWidth = paint.measureText(testLine) > maxTextWidth

            // The line built so far is flushed before the overflowing word is handled.
            if (exceedsChars || exceedsWidth) {
                if (currentLine.isNotEmpty()) {
                    lines.add(currentLine)
                }
                // Handle word too long to fit
                if ((charsPerLine > 0 && word.length > charsPerLine) || paint.measureText(word) > maxTextWidth) {
                    var start = 0
                    while (start < word.length) {
                        var end = word.length - start
                        if (charsPerLine > 0) {
                            end = minOf(end, charsPerLine)
                        }
                        val substring = word.substring(start, start + end)
                        val fitChars = paint.breakText(substring, true, maxTextWidth, null)
                        // At least one character is taken per chunk, so the loop always advances
                        // even when a single glyph is wider than maxTextWidth.
                        val actualFit = if (fitChars > 0) fitChars else 1
                        lines.add(word.substring(start, start + actualFit))
                        start += actualFit
                    }
                    // After a hard split, the next word starts a fresh line instead of joining the
                    // last chunk.
                    currentLine = ""
                } else {
                    currentLine = word
                }
            } else {
                currentLine = testLine
            }
        }
        if (currentLine.isNotEmpty()) {
            lines.add(currentLine)
        }
        // Text made only of spaces adds no lines, so the original text is returned. addTextLines
        // never passes such text, because it skips blank strings.
        return if (lines.isEmpty()) listOf(text) else lines
    }

    /**
     * One unit of layout. measureHeight must equal the amount by which draw advances y, because
     * paginateBlocks and the roll height rely on the measured values and never call draw. Every
     * block built below keeps these two values equal.
     */
    private class PrintBlock(
        val measureHeight: () -> Float,
        val draw: (Canvas, Float) -> Float
    )

    /**
     * Builds the receipt from top to bottom in this order: optional QR code, header, title and
     * metadata, customer, items, totals, footer, and a sync note. Paints, margins and line heights
     * are captured by the block closures.
     */
    private fun buildBlocks(): List<PrintBlock> {
        val safePageWidth = if (pageWidth > 0) pageWidth else 203
        val widthFloat = safePageWidth.toFloat()

        val contentWidthPercent = settings?.contentWidthPercent ?: 100
        val scale = contentWidthPercent.toFloat() / 100f
        /**
         * The content width is clamped to between 30% and 100% of the page and centred
         * horizontally. For example, a width of 595 at 80% gives a margin of 59.5 per side, so
         * marginLeft is 69.5, marginRight is 525.5 and maxTextWidth is 456.
         */
        val safeScale = scale.coerceIn(0.3f, 1.0f)

        val pageMargin = (widthFloat - (widthFloat * safeScale)) / 2f
        val pagePadding = 10f
        val marginLeft = pageMargin + pagePadding
        val marginRight = widthFloat - pageMargin - pagePadding
        val maxTextWidth = marginRight - marginLeft
        val centerX = widthFloat / 2f

        val fontSizes = getFontSizes(maxTextWidth)
        val bigFontSize = fontSizes.first
        val smallFontSize = fontSizes.second

        val lineSpacingScale = (settings?.lineSpacingPercent ?: 100) / 100f

        /**
         * With a small font of 14 and 100% spacing, a line is 14 × 1.15 + 1 = 17.1 points. A big
         * font of 20 gives 20 × 1.15 + 2 = 25.
         */
        val smallLineHeight = (smallFontSize * 1.15f + 1f) * lineSpacingScale
        val bigLineHeight = (bigFontSize * 1.15f + 2f) * lineSpacingScale

        val basePaint = Paint().apply {
            color = Color.BLACK
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            textSize = smallFontSize
            // Right alignment anchors non-centred text at marginRight, so lines run from the right
            // edge of the content area.
            textAlign = Paint.Align.RIGHT
        }

        val boldPaint = Paint(basePaint).apply {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textSize = bigFontSize
            textAlign = Paint.Align.RIGHT
        }

        val smallBoldPaint = Paint(basePaint).apply {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textSize = smallFontSize
            textAlign = Paint.Align.RIGHT
        }

        val centerPaint = Paint(basePaint).apply {
            textAlign = Paint.Align.CENTER
        }

        val centerBoldPaint = Paint(boldPaint).apply {
            textAlign = Paint.Align.CENTER
        }

        val dividerPaint = Paint().apply {
            color = Color.BLACK
            strokeWidth = 1.2f
            style = Paint.Style.STROKE
        }

        val blocks = mutableListOf<PrintBlock>()

        /**
         * The default gaps of 3 and 4 give the block a height of 3 + 1.2 + 4 = 8.2, matching how
         * far its draw call advances y.
         */
        fun addDivider(gapTop: Float = 3f, gapBottom: Float = 4f) {
            blocks.add(PrintBlock(
                measureHeight = { gapTop + 1.2f + gapBottom },
                draw = { canvas, y ->
                    val lineY = y + gapTop
                    canvas.drawLine(marginLeft, lineY, marginRight, lineY, dividerPaint)
                    lineY + 1.2f + gapBottom
                }
            ))
        }

        fun addSpacing(spacing: Float) {
            blocks.add(PrintBlock(
                measureHeight = { spacing },
                draw = { _, y -> y + spacing }
            ))
        }

        /**
         * Adds one block per wrapped line. Blank text adds nothing, so empty header or footer
         * lines take no vertical space. The baseline sits at y + 0.85 × textSize inside each
         * line's slot.
         */
        fun addTextLines(text: String, paint: Paint, isCentered: Boolean = false, lineHeight: Float = smallLineHeight) {
            if (text.isBlank()) return
            val wrappedLines = wrapText(text, paint, maxTextWidth)
            for (line in wrappedLines) {
                blocks.add(PrintBlock(
                    measureHeight = { lineHeight },
                    draw = { canvas, y ->
                        val tx = if (isCentered) centerX else (if (paint.textAlign == Paint.Align.RIGHT) marginRight else marginLeft)
                        canvas.drawText(line, tx, y + (paint.textSize * 0.85f), paint)
                        y + lineHeight
                    }
                ))
            }
        }

        // Display high-resolution QR code block at top
        val showTaxElements = invoice.taxEnabled && settings?.isNonVatCompany != true
        /**
         * A null settings counts as a VAT company here, so invoice.taxEnabled alone decides
         * whether tax elements appear.
         */
        if (showTaxElements) {
            val rawQrString = invoice.ksaEinvQr
            if (!rawQrString.isNullOrBlank()) {
                // The bitmap is generated at 2.5 times the content width, clamped to 160–600
                // pixels, and then drawn scaled down to at most 180 points. For example, a width
                // of 144 gives a 360-pixel bitmap drawn at 144 points.
                val qrBmpSize = (maxTextWidth * 2.5f).toInt().coerceIn(160, 600)
                val qrBmp = QrCodeGenerator.generateQrBitmap(rawQrString, qrBmpSize)

                // If generation returns null, neither the QR block nor its divider is added.
                if (qrBmp != null) {
                    val qrSizeFloat = minOf(maxTextWidth, 180f)
                    blocks.add(PrintBlock(
                        measureHeight = { qrSizeFloat + 4f },
                        draw = { canvas, y ->
                            val destRect = RectF(
                                centerX - qrSizeFloat / 2f,
                                y,
                                centerX + qrSizeFloat / 2f,
                                y + qrSizeFloat
                            )
                            canvas.drawBitmap(qrBmp, null, destRect, null)
                            y + qrSizeFloat + 4f
                        }
                    ))
                    // The divider is added only when a QR block was added just before it.
                    addDivider(gapTop = 3f, gapBottom = 4f)
                }
            }
        }

        // 1. Add Header
        val headerText = settings?.headerRaw
        /**
         * Only a null headerRaw skips this section. An empty string splits into one blank line,
         * which adds no text, but the divider is still added.
         */
        val headerLines = headerText?.split("\n") ?: emptyList()
        if (headerLines.isNotEmpty()) {
            for ((headerIndex, hLine) in headerLines.withIndex()) {
                // The first header line uses the big bold centred style, and every later line uses
                // the small regular centred style.
                val currentPaint = if (headerIndex == 0) centerBoldPaint else centerPaint
                val currentHeight = if (headerIndex == 0) bigLineHeight else smallLineHeight
                addTextLines(hLine, currentPaint, isCentered = true, lineHeight = currentHeight)
            }
            addDivider(gapTop = 3f, gapBottom = 4f)
        }

        // 2. Add Invoice headers & metadata
        val resolvedCust: CustomerEntity? = customer ?: try {
            val app = context.applicationContext as? AramPosApp
            app?.database?.customerDao()?.getCustomerByNameSync(invoice.customerName)
        } catch (e: Exception) {
            null
        }

        val defaultCustomerName = settings?.defaultCustomer
        val cleanName = invoice.customerName.trim()
        /**
         * The invoice name is checked case-insensitively against fixed cash and default-customer
         * aliases. Some aliases must match exactly and others need only be contained. For example,
         * "Cash Customer 2" matches because it contains "Cash Customer".
         */
        val isCashCustomerFallback = cleanName.equals("Cash Customer", ignoreCase = true) ||
                                     cleanName.equals("Cash", ignoreCase = true) ||
                                     cleanName.equals("عميل نقدي", ignoreCase = true) ||
                                     cleanName.contains("Cash Customer", ignoreCase = true) ||
                                     cleanName.contains("عميل نقدي", ignoreCase = true) ||
                                     cleanName.equals("Default Customer", ignoreCase = true) ||
                                     cleanName.equals("عميل افتراضي", ignoreCase = true)
        val isCustomDefaultCustomer = !defaultCustomerName.isNullOrBlank() && cleanName.equals(defaultCustomerName.trim(), ignoreCase = true)
        /**
         * When a customer record exists, its name and customerName are also checked against the
         * same aliases and the configured default customer.
         */
        val isNotCashCustomerAlias = resolvedCust == null || (
            !resolvedCust.name.trim().equals("Cash Customer", ignoreCase = true) &&
            !resolvedCust.customerName.trim().equals("Cash Customer", ignoreCase = true) &&
            !resolvedCust.name.trim().equals("عميل نقدي", ignoreCase = true) &&
            !resolvedCust.customerName.trim().equals("عميل نقدي", ignoreCase = true) &&
            !resolvedCust.name.contains("Cash Customer", ignoreCase = true) &&
            !resolvedCust.customerName.contains("Cash Customer", ignoreCase = true) &&
            !resolvedCust.name.contains("عميل نقدي", ignoreCase = true) &&
            !resolvedCust.customerName.contains("عميل نقدي", ignoreCase = true) &&
            (defaultCustomerName.isNullOrBlank() || (
                !resolvedCust.name.trim().equals(defaultCustomerName.trim(), ignoreCase = true) &&
                !resolvedCust.customerName.trim().equals(defaultCustomerName.trim(), ignoreCase = true)
            ))
        )
        /**
         * A customer counts as named only if the invoice name is non-blank, matches none of the
         * aliases or the configured default, and the resolved record, if any, is not an alias
         * either.
         */
        val isNamedCustomer = cleanName.isNotBlank() && !isCashCustomerFallback && !isCustomDefaultCustomer && isNotCashCustomerAlias


        /**
         * Full buyer tax details need tax elements, a named customer, a resolved record and a
         * non-blank tax ID on that record.
         */
        val showBuyerTaxDetails = showTaxElements &&
                                       isNamedCustomer &&
                                       resolvedCust != null &&
                                       !resolvedCust.taxId.isNullOrBlank()

        /**
         * An unsynced invoice always gets the provisional title. A synced invoice gets one of two
         * tax titles, depending on buyer details, when tax is shown, and the sales title
         * otherwise.
         */
        val invoiceTitle = if (invoice.syncStatus != "synced") {
            "إيصال مؤقت"
        } else if (showTaxElements) {
            if (showBuyerTaxDetails) {
                "فاتورة ضريبية"
            } else {
                "فاتورة ضريبية مبسطة"
            }
        } else {
            "فاتورة بيع"
        }

        /**
         * The server invoice name is used only when the invoice is synced and that name is
         * present. Otherwise the local ID is printed.
         */
        val displayInvoiceNumber = if (invoice.syncStatus == "synced" && invoice.syncedInvoiceName != null) {
            invoice.syncedInvoiceName
        } else {
            invoice.localId
        }

        /**
         * Locale.US keeps the date in Latin digits whatever the device locale is. createdAt is
         * passed to Date(long), which takes epoch milliseconds.
         */
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        val dateStr = "التاريخ: ${dateFormat.format(Date(invoice.createdAt))}"

        addTextLines(invoiceTitle, centerBoldPaint, isCentered = true, lineHeight = bigLineHeight)
        addSpacing(3f)
        addTextLines("رقم الفاتورة: $displayInvoiceNumber", basePaint, isCentered = false, lineHeight = smallLineHeight)

        if (showTaxElements) {
            val vatNumber = "300000000000003"
            addTextLines("الرقم الضريبي للمنشأة: $vatNumber", basePaint, isCentered = false, lineHeight = smallLineHeight)
        }
        addTextLines(dateStr, basePaint, isCentered = false, lineHeight = smallLineHeight)

        if (showBuyerTaxDetails && resolvedCust != null) {
            // Prefers the record's non-blank customerName and falls back to name. Each address
            // field below is printed only when it is non-blank.
            addTextLines("العميل: ${resolvedCust.customerName?.takeIf { it.isNotBlank() } ?: resolvedCust.name}", basePaint, isCentered = false, lineHeight = smallLineHeight)
            addTextLines("الرقم الضريبي للعميل: ${resolvedCust.taxId}", basePaint, isCentered = false, lineHeight = smallLineHeight)
            if (!resolvedCust.buildingNumber.isNullOrBlank()) {
                addTextLines("رقم المبنى: ${resolvedCust.buildingNumber}", basePaint, isCentered = false, lineHeight = smallLineHeight)
            }
            if (!resolvedCust.addressLine1.isNullOrBlank()) {
                addTextLines("العنوان: ${resolvedCust.addressLine1}", basePaint, isCentered = false, lineHeight = smallLineHeight)
            }
            if (!resolvedCust.area.isNullOrBlank()) {
                addTextLines("الحي: ${resolvedCust.area}", basePaint, isCentered = false, lineHeight = smallLineHeight)
            }
            if (!resolvedCust.city.isNullOrBlank()) {
                addTextLines("المدينة: ${resolvedCust.city}", basePaint, isCentered = false, lineHeight = smallLineHeight)
            }
            if (!resolvedCust.pincode.isNullOrBlank()) {
                addTextLines("الرمز البريدي: ${resolvedCust.pincode}", basePaint, isCentered = false, lineHeight = smallLineHeight)
            }
            if (!resolvedCust.country.isNullOrBlank()) {
                addTextLines("الدولة: ${resolvedCust.country}", basePaint, isCentered = false, lineHeight = smallLineHeight)
            }
        } else if (isNamedCustomer) {
            // The displayed name prefers the record's customerName, then its name, then the
            // invoice name. It is checked again against the aliases because it can differ from the
            // invoice name that passed the earlier test.
            val resolvedName = resolvedCust?.customerName?.takeIf { it.isNotBlank() } ?: resolvedCust?.name?.takeIf { it.isNotBlank() } ?: invoice.customerName
            val nameToDisplay = resolvedName.trim()
            val isFallbackOrDefault = nameToDisplay.isBlank() ||
                                      nameToDisplay.equals("Cash Customer", ignoreCase = true) ||
                                      nameToDisplay.equals("Cash", ignoreCase = true) ||
                                      nameToDisplay.equals("عميل نقدي", ignoreCase = true) ||
                                      nameToDisplay.contains("Cash Customer", ignoreCase = true) ||
                                      nameToDisplay.contains("عميل نقدي", ignoreCase = true) ||
                                      nameToDisplay.equals("Default Customer", ignoreCase = true) ||
                                      nameToDisplay.equals("عميل افتراضي", ignoreCase = true) ||
                                      (!defaultCustomerName.isNullOrBlank() && nameToDisplay.equals(defaultCustomerName.trim(), ignoreCase = true))

            if (!isFallbackOrDefault) {
                addTextLines("العميل: $resolvedName", basePaint, isCentered = false, lineHeight = smallLineHeight)
            }
        }
        addDivider(gapTop = 3f, gapBottom = 4f)

        // 3. Add "المنتجات" (Products) title
        addTextLines("المنتجات", centerBoldPaint, isCentered = true, lineHeight = bigLineHeight)
        addDivider(gapTop = 2f, gapBottom = 3f)

        // 4. Add Items list
        try {
            // Each element must be a JSON object. The name comes from itemName, then name, then a
            // fixed placeholder. A missing qty defaults to 1 and a missing price defaults to 0.
            val array = JSONArray(invoice.itemsJson)
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                val name = when {
                    obj.has("itemName") && !obj.isNull("itemName") -> obj.getString("itemName")
                    obj.has("name") && !obj.isNull("name") -> obj.getString("name")
                    else -> "منتج"
                }
                val qty = obj.optInt("qty", 1)
                val rate = obj.optDouble("price", 0.0) // unit price, treated as VAT-inclusive when tax is shown
                val lineTotal = qty * rate

                // When tax is shown, the price is treated as VAT-inclusive and printed net of 15%.
                // For example, 11.50 is printed as 10.00.
                val priceFormatted = if (showTaxElements) {
                    val netUnitPrice = rate / 1.15
                    String.format(Locale.US, "%.2f", netUnitPrice)
                } else {
                    String.format(Locale.US, "%.2f", rate)
                }

                addTextLines("${qty} × $name ($priceFormatted SAR)", smallBoldPaint, isCentered = false, lineHeight = smallLineHeight)

                if (showTaxElements) {
                    // The line VAT is the inclusive total minus its net value. For example, qty 2
                    // at 11.50 gives a total of 23.00, a net of 20.00 and VAT of 3.00.
                    val lineNetTotal = lineTotal / 1.15
                    val lineVatAmount = lineTotal - lineNetTotal
                    val taxFormatted = String.format(Locale.US, "%.2f", lineVatAmount)
                    val totalFormatted = String.format(Locale.US, "%.2f", lineTotal)
                    addTextLines("قيمة الضريبة (15%): $taxFormatted SAR", basePaint, isCentered = false, lineHeight = smallLineHeight)
                    addTextLines("الإجمالي: $totalFormatted SAR", smallBoldPaint, isCentered = false, lineHeight = smallLineHeight)
                } else {
                    val totalFormatted = String.format(Locale.US, "%.2f", lineTotal)
                    addTextLines("الإجمالي: $totalFormatted SAR", smallBoldPaint, isCentered = false, lineHeight = smallLineHeight)
                }
                addDivider(gapTop = 2f, gapBottom = 3f)
            }
        } catch (e: Exception) {
            // Blocks already added for earlier items stay, so a malformed element partway through
            // the list leaves the items before it plus this error line.
            addTextLines("خطأ في قراءة المنتجات", smallBoldPaint, isCentered = false, lineHeight = smallLineHeight)
            addDivider(gapTop = 2f, gapBottom = 3f)
        }

        // 5. Add Totals
        if (showBuyerTaxDetails) {
            val netTotalFormatted = String.format(Locale.US, "%.2f", invoice.netTotal)
            addTextLines("الإجمالي الخاضع للضريبة (غير شامل الضريبة): $netTotalFormatted SAR", basePaint, isCentered = false, lineHeight = smallLineHeight)
            val taxFormatted = String.format(Locale.US, "%.2f", invoice.taxAmount)
            addTextLines("مجموع ضريبة القيمة المضافة (15%): $taxFormatted SAR", basePaint, isCentered = false, lineHeight = smallLineHeight)
            addDivider(gapTop = 2f, gapBottom = 3f)
            val totalFormatted = String.format(Locale.US, "%.2f", invoice.grandTotal)
            addTextLines("الإجمالي: $totalFormatted SAR", boldPaint, isCentered = false, lineHeight = bigLineHeight)
        } else if (showTaxElements) {
            val netTotalFormatted = String.format(Locale.US, "%.2f", invoice.netTotal)
            addTextLines("الإجمالي غير شامل الضريبة: $netTotalFormatted SAR", basePaint, isCentered = false, lineHeight = smallLineHeight)
            val taxFormatted = String.format(Locale.US, "%.2f", invoice.taxAmount)
            addTextLines("ضريبة القيمة المضافة (15%): $taxFormatted SAR", basePaint, isCentered = false, lineHeight = smallLineHeight)
            addDivider(gapTop = 2f, gapBottom = 3f)
            val totalFormatted = String.format(Locale.US, "%.2f", invoice.grandTotal)
            addTextLines("الإجمالي: $totalFormatted SAR", boldPaint, isCentered = false, lineHeight = bigLineHeight)
        } else {
            val totalFormatted = String.format(Locale.US, "%.2f", invoice.grandTotal)
            addTextLines("الإجمالي: $totalFormatted SAR", boldPaint, isCentered = false, lineHeight = bigLineHeight)
        }
        addDivider(gapTop = 3f, gapBottom = 4f)

        // 6. Add Footer
        val footerText = settings?.footerRaw
        val footerLines = footerText?.split("\n") ?: emptyList()
        /**
         * The first and last footer lines use the big bold style and the lines between them use
         * the small style. A one-line footer is therefore bold.
         */
        if (footerLines.isNotEmpty()) {
            val fCount = footerLines.size
            for ((footerIndex, fLine) in footerLines.withIndex()) {
                val currentPaint = if (footerIndex == 0 || footerIndex == fCount - 1) centerBoldPaint else centerPaint
                val currentHeight = if (footerIndex == 0 || footerIndex == fCount - 1) bigLineHeight else smallLineHeight
                addTextLines(fLine, currentPaint, isCentered = true, lineHeight = currentHeight)
            }
        }

        // 7. Sync status note
        if (invoice.syncStatus != "synced") {
            addDivider(gapTop = 3f, gapBottom = 4f)
            addTextLines("ملاحظة:", centerBoldPaint, isCentered = true, lineHeight = bigLineHeight)
            addSpacing(2f)
            if (showTaxElements) {
                addTextLines("سيتم إصدار فاتورة ضريبية عند اتصال خدمة الإنترنت وإرسالها لك.", centerPaint, isCentered = true, lineHeight = smallLineHeight)
            } else {
                addTextLines("سيتم مزامنة الفاتورة عند اتصال خدمة الإنترنت.", centerPaint, isCentered = true, lineHeight = smallLineHeight)
            }
        }

        return blocks
    }
}
