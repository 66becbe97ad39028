/*
 * Turns an offline invoice into a printed sales receipt in one of two ways. printReceiptDefault
 * hands the invoice to an Android print adapter, with page size and resolution taken from the POS
 * settings. printReceipt writes the receipt straight to a thermal printer service as lines of
 * text, in this order: e-invoice QR value, header, title, reference, date, buyer, items, totals,
 * footer and unsynced note. Every line goes through printLine, which wraps text by words to the
 * configured width. Only after all lines are sent does it add bottom spacing and start the print.
 */
package com.example.printer

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.util.Log
import com.example.data.local.entity.CustomerEntity
import com.example.data.local.entity.OfflineInvoiceEntity
import com.example.data.local.entity.PosSettingsEntity
import com.jalvarex.iposprinterservice.JalvaRexCallback
import com.jalvarex.iposprinterservice.JalvaRexService
import org.json.JSONArray
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds no state, so each call builds its output only from the invoice, settings and customer
 * passed in.
 */
object ReceiptBuilder {

    /**
     * Prints the receipt through the Android print framework.
     */
    fun printReceiptDefault(context: Context, invoice: OfflineInvoiceEntity, settings: PosSettingsEntity?, customer: CustomerEntity? = null) {
        try {
            // The safe cast leaves printManager null when the service is missing, and the method
            // then logs and returns without printing.
            val printManager = context.getSystemService(Context.PRINT_SERVICE) as? PrintManager
            if (printManager == null) {
                Log.e("ReceiptBuilder", "PrintManager service is unavailable")
                return
            }

            // The adapter gets the same invoice, settings and optional customer, so
            // ReceiptPrintAdapter lays out the page and this method only chooses the job
            // attributes.
            val adapter = ReceiptPrintAdapter(context, invoice, settings, customer)

            // If settings or paperSize is null, A4 is used; upper-casing lets a stored value such
            // as 58mm or iso_a6 match the keys below.
            val paperFormatKey = settings?.paperSize?.uppercase() ?: "A4"
            // The custom roll size is in thousandths of an inch, so 2280 by 7000 is about 58 mm
            // wide and 7 inches long; any other key falls back to ISO A4.
            val mediaSize = when (paperFormatKey) {
                "58MM" -> PrintAttributes.MediaSize("58MM", "58mm Roll", 2280, 7000)
                "ISO_A6" -> PrintAttributes.MediaSize.ISO_A6
                "MONARCH" -> PrintAttributes.MediaSize.NA_MONARCH
                else -> PrintAttributes.MediaSize.ISO_A4
            }

            // These are only the starting attributes for the job: 203 dpi both ways and no minimum
            // margins, whatever paper size was chosen.
            val printAttributes = PrintAttributes.Builder()
                .setMediaSize(mediaSize)
                .setResolution(PrintAttributes.Resolution("receipt", "receipt", 203, 203))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build()

            // The job name carries the invoice's local ID, for example Receipt_42 for localId 42,
            // so jobs for different invoices can be told apart.
            val jobName = "Receipt_${invoice.localId}"
            printManager.print(jobName, adapter, printAttributes)
        } catch (e: Exception) {
            // Failures are only logged, so the caller gets no signal that the print job did not
            // start.
            Log.e("ReceiptBuilder", "Error in printReceiptDefault", e)
        }
    }

    fun printReceipt(printerService: JalvaRexService, invoice: OfflineInvoiceEntity, settings: PosSettingsEntity?, customer: CustomerEntity? = null) {
        // Both callback methods are empty, so nothing here waits for the printer's result or
        // reports it.
        val callback = object : JalvaRexCallback.Stub() {
            override fun onRunResult(isSuccess: Boolean) {}
            override fun onReturnString(value: String) {}
        }

        // Settings store a percentage, so a fontScalePercent of 150 gives a factor of 1.5; without
        // settings the factor is 1.0.
        val scaleFraction = (settings?.fontScalePercent ?: 100) / 100f
        val safeFraction = scaleFraction.coerceIn(0.3f, 3.0f)

        // With factor 1.5 the sizes are 36, 48 and 27. With factor 0.1, clamped up to 0.3, the raw
        // sizes 7, 9 and 5 are raised to their minimums of 12, 16 and 10.
        val normalSize = (24f * safeFraction).toInt().coerceIn(12, 60)
        val titleSize = (32f * safeFraction).toInt().coerceIn(16, 80)
        val qrSize = (18f * safeFraction).toInt().coerceIn(10, 48)
        // The width defaults to 32 characters and is clamped to 16..64; the separators and the
        // wrapping in printLine both use this same width.
        val charsPerLine = settings?.charsPerLine ?: 32
        val safeChars = charsPerLine.coerceIn(16, 64)

        val thickSeparator = "═".repeat(safeChars)
        val separator = "─".repeat(safeChars)
        // Each "- " pair is two characters, so half as many pairs keeps this rule about as wide as
        // the others: 32 gives 16 pairs, and 33 also gives 16 pairs, or 32 characters.
        val thinSeparator = "- ".repeat(safeChars / 2)

        // Any exception stops the rest of the receipt, including the final print call, and is only
        // logged.
        try {
            // Priority 1: ZATCA e-invoice QR value or link
            // ZATCA QR Code is only printed for Tax invoices (if VAT enabled and company is NOT non-VAT)
            val isTaxActive = invoice.taxEnabled && (settings == null || !settings.isNonVatCompany)
            // With no settings the company counts as VAT-registered, so the invoice's taxEnabled
            // flag alone decides the tax state.
            if (isTaxActive && !invoice.ksaEinvQr.isNullOrBlank()) {
                val qrValue = invoice.ksaEinvQr!!.trim()
                val isUrl = qrValue.startsWith("http://", true) || qrValue.startsWith("https://", true)
                val isXml = qrValue.startsWith("<")
                val isBase64 = qrValue.startsWith("data:image", true)
                // Image data and XML payloads are not printed as text
                if (isUrl || (!isBase64 && !isXml && qrValue.length <= 150)) {
                    val qrLabel = if (isUrl) {
                        "رابط الفاتورة الإلكترونية:"
                    } else {
                        "رمز QR الفاتورة (ZATCA):"
                    }
                    // The label depends on whether the value is a link; the value itself prints at
                    // the smaller QR size, centred like the label.
                    printLine(safeChars, printerService, qrLabel, normalSize, 1)
                    printLine(safeChars, printerService, qrValue, qrSize, 1)
                    printLine(safeChars, printerService, thickSeparator, normalSize, 1)
                }
            }

            // Priority 2: Print Header (configured via POS Settings)
            val headerRaw = settings?.headerRaw
            // Header lines split on newlines and only the first uses title size, so "Shop\nStreet
            // 1" prints "Shop" large and "Street 1" at normal size.
            if (headerRaw != null) {
                val headerLines = headerRaw.split("\n")
                headerLines.forEachIndexed { index, line ->
                    val size = if (index == 0) titleSize else normalSize
                    printLine(safeChars, printerService, line, size, 1)
                }
            }
            // This rule prints even when there is no header, so the body always starts below a
            // separator.
            printLine(safeChars, printerService, thickSeparator, normalSize, 1)

            // Priority 3: Invoice Type Title
            val defaultCust = settings?.defaultCustomer
            val custName = invoice.customerName.trim()
            // A sale counts as cash when the trimmed invoice name is blank, equals or contains a
            // generic cash or default customer label, or equals the configured default customer. A
            // supplied CustomerEntity whose name or customerName matches the cash labels or the
            // default customer also makes it a cash sale.
            val isCashCustomer = custName.isBlank() ||
                custName.equals("Cash Customer", true) ||
                custName.equals("Cash", true) ||
                custName.equals("عميل نقدي", true) ||
                custName.contains("Cash Customer", true) ||
                custName.contains("عميل نقدي", true) ||
                custName.equals("Default Customer", true) ||
                custName.equals("عميل افتراضي", true) ||
                (!defaultCust.isNullOrBlank() && custName.equals(defaultCust.trim(), true)) ||
                (customer != null && (
                    customer.name?.trim().equals("Cash Customer", true) ||
                    customer.customerName?.trim().equals("Cash Customer", true) ||
                    customer.name?.trim().equals("عميل نقدي", true) ||
                    customer.customerName?.trim().equals("عميل نقدي", true) ||
                    customer.name?.contains("Cash Customer", true) == true ||
                    customer.customerName?.contains("Cash Customer", true) == true ||
                    customer.name?.contains("عميل نقدي", true) == true ||
                    customer.customerName?.contains("عميل نقدي", true) == true ||
                    (!defaultCust.isNullOrBlank() && (
                        customer.name?.trim().equals(defaultCust.trim(), true) ||
                        customer.customerName?.trim().equals(defaultCust.trim(), true)
                    ))
                ))

            // Buyer tax details are shown only for a non-cash customer with a tax ID
            val showTaxVatNumber = isTaxActive && !isCashCustomer && customer?.taxId?.isNotBlank() == true

            // The title depends on three things: sync status first, then tax state, then whether
            // buyer tax details will print. An unsynced invoice always gets the temporary-receipt
            // title, even when tax is active.
            val docTitle = if (invoice.syncStatus == "synced") {
                if (isTaxActive) {
                    if (showTaxVatNumber) {
                        "فاتورة ضريبية"
                    } else {
                        "فاتورة ضريبية مبسطة"
                    }
                } else {
                    "فاتورة بيع"
                }
            } else {
                "إيصال مؤقت"
            }
            printLine(safeChars, printerService, docTitle, titleSize, 1)

            // Priority 4: Invoice Reference Number & Retailer VAT
            val refNumber = if (invoice.syncStatus == "synced" && invoice.syncedInvoiceName != null) {
                invoice.syncedInvoiceName
            } else {
                invoice.localId
            }
            // The server-side invoice name is used only when the invoice is synced and that name
            // is non-null; otherwise the local ID is printed.
            printLine(safeChars, printerService, "رقم الفاتورة: $refNumber", normalSize, 2)
            if (isTaxActive) {
                printLine(safeChars, printerService, "الرقم الضريبي للمنشأة: 300000000000003", normalSize, 2)
            }
            // The date line below reads createdAt as epoch milliseconds and formats it with
            // Locale.US, so its digits do not change with the device locale.
            printLine(safeChars, printerService, separator, normalSize, 1)

            // Priority 5: Date & Time Stamp
            printLine(safeChars, printerService, "التاريخ: " + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(invoice.createdAt)), normalSize, 2)
            printLine(safeChars, printerService, separator, normalSize, 1)

            // Priority 6: Customer / Buyer Info
            // Do not print customer details if customer is default cash customer
            if (showTaxVatNumber && customer != null) {
                // customerName is preferred, and name is used when customerName is null or blank.
                val printName = if (customer.customerName.isNullOrBlank()) customer.name else customer.customerName
                printLine(safeChars, printerService, "العميل: " + printName, normalSize, 2)
                printLine(safeChars, printerService, "الرقم الضريبي للعميل: " + customer.taxId, normalSize, 2)

                // Each address part prints only when it is non-blank, so a customer with just a
                // city gets one address line.
                if (!customer.buildingNumber.isNullOrBlank()) {
                    printLine(safeChars, printerService, "رقم المبنى: " + customer.buildingNumber, normalSize, 2)
                }
                if (!customer.addressLine1.isNullOrBlank()) {
                    printLine(safeChars, printerService, "العنوان: " + customer.addressLine1, normalSize, 2)
                }
                if (!customer.area.isNullOrBlank()) {
                    printLine(safeChars, printerService, "الحي: " + customer.area, normalSize, 2)
                }
                if (!customer.city.isNullOrBlank()) {
                    printLine(safeChars, printerService, "المدينة: " + customer.city, normalSize, 2)
                }
                if (!customer.pincode.isNullOrBlank()) {
                    printLine(safeChars, printerService, "الرمز البريدي: " + customer.pincode, normalSize, 2)
                }
                if (!customer.country.isNullOrBlank()) {
                    printLine(safeChars, printerService, "الدولة: " + customer.country, normalSize, 2)
                }
                printLine(safeChars, printerService, thickSeparator, normalSize, 1)
            } else if (!isCashCustomer) {
                // The name comes from customerName, then name, then the invoice's own customer
                // name, skipping blank values at each step.
                val printName = customer?.customerName?.takeIf { it.isNotBlank() } ?: customer?.name?.takeIf { it.isNotBlank() } ?: invoice.customerName
                val cleanPrintName = printName.trim()
                // The name is checked again because it may come from the CustomerEntity. An
                // invoice named "Shop A" with a record whose customerName is "Default Customer"
                // passes the check above but is stopped here.
                if (cleanPrintName.isNotBlank() &&
                    !cleanPrintName.equals("Cash Customer", true) &&
                    !cleanPrintName.equals("Cash", true) &&
                    !cleanPrintName.equals("عميل نقدي", true) &&
                    !cleanPrintName.contains("Cash Customer", true) &&
                    !cleanPrintName.contains("عميل نقدي", true) &&
                    !cleanPrintName.equals("Default Customer", true) &&
                    !cleanPrintName.equals("عميل افتراضي", true) &&
                    (defaultCust.isNullOrBlank() || !cleanPrintName.equals(defaultCust.trim(), true))) {
                    // The untrimmed name is printed; the trimmed copy is used only for the check.
                    printLine(safeChars, printerService, "العميل: " + printName, normalSize, 2)
                    printLine(safeChars, printerService, thickSeparator, normalSize, 1)
                }
            }

            // Priority 7: Itemized Details Items
            printLine(safeChars, printerService, "المنتجات", titleSize, 1)
            printLine(safeChars, printerService, separator, normalSize, 1)

            // This inner catch keeps a bad items payload from aborting the whole receipt.
            try {
                val arr = JSONArray(invoice.itemsJson)
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    // The key itemName is preferred, then name, and a generic Arabic product label
                    // is used when both are missing or JSON null.
                    val itemName = if (obj.has("itemName") && !obj.isNull("itemName")) obj.getString("itemName") 
                                   else if (obj.has("name") && !obj.isNull("name")) obj.getString("name") 
                                   else "منتج"
                    // A missing qty defaults to 1 and a missing price to 0.0, so such an item
                    // prints with a zero total instead of failing.
                    val qty = obj.optInt("qty", 1)
                    val price = obj.optDouble("price", 0.0)
                    // Prices are read as per-unit amounts, so qty 3 at 10.00 gives a 30.00 line
                    // total.
                    val subtotal = qty * price

                    if (!isTaxActive) {
                        // Without tax, display amounts as they are
                        val priceFormatted = String.format(Locale.US, "%.2f", price)
                        val totalFormatted = String.format(Locale.US, "%.2f", subtotal)
                        printLine(safeChars, printerService, "$qty × $itemName ($priceFormatted SAR)", normalSize, 2)
                        printLine(safeChars, printerService, "الإجمالي: $totalFormatted SAR", normalSize, 2)
                    } else {
                        // Tax invoice: Price are VAT Inclusive (15%)
                        val priceExclVat = price / 1.15
                        // Worked example: price 115 and qty 2 give subtotal 230, net 200 and VAT
                        // 30. The line shows the net unit price 100.00, and the total line shows
                        // the VAT-inclusive 230.00.
                        val totalExclVat = subtotal / 1.15
                        val totalVat = subtotal - totalExclVat

                        val priceExclVatFormatted = String.format(Locale.US, "%.2f", priceExclVat)
                        val totalVatFormatted = String.format(Locale.US, "%.2f", totalVat)
                        val grandSubtotalFormatted = String.format(Locale.US, "%.2f", subtotal)

                        printLine(safeChars, printerService, "$qty × $itemName ($priceExclVatFormatted SAR)", normalSize, 2)
                        printLine(safeChars, printerService, "قيمة الضريبة (15%): $totalVatFormatted SAR", qrSize, 2)
                        printLine(safeChars, printerService, "الإجمالي: $grandSubtotalFormatted SAR", normalSize, 2)
                    }

                    // The thin separator goes only between items, so the last item is followed
                    // directly by the thick rule below.
                    if (i < arr.length() - 1) {
                        printLine(safeChars, printerService, thinSeparator, normalSize, 1)
                    }
                }
            } catch (e: Exception) {
                // A malformed array or item stops the remaining items, but the totals and footer
                // still print.
                Log.e("ReceiptBuilder", "Error parsing invoice itemsJson for thermal print", e)
            }
            // This rule also closes the section when the list is empty or failed to parse.
            printLine(safeChars, printerService, thickSeparator, normalSize, 1)

            // Priority 8: Financial Totals summary
            // A buyer with a tax ID gets the taxable total breakdown, other tax invoices a shorter one, otherwise only the total
            if (showTaxVatNumber && isTaxActive) {
                // Totals come from the invoice's stored netTotal, taxAmount and grandTotal rather
                // than being summed from the item lines, so they can differ in rounding from those
                // lines.
                val nt = String.format(Locale.US, "%.2f", invoice.netTotal)
                val ta = String.format(Locale.US, "%.2f", invoice.taxAmount)
                val gt = String.format(Locale.US, "%.2f", invoice.grandTotal)
                printLine(safeChars, printerService, "الإجمالي الخاضع للضريبة (غير شامل الضريبة): $nt SAR", normalSize, 2)
                printLine(safeChars, printerService, "مجموع ضريبة القيمة المضافة (15%): $ta SAR", normalSize, 2)
                printLine(safeChars, printerService, separator, normalSize, 1)
                printLine(safeChars, printerService, "الإجمالي: $gt SAR", titleSize, 2)
            } else if (isTaxActive) {
                // This branch prints the same three figures as the one above, only under shorter
                // labels.
                val nt = String.format(Locale.US, "%.2f", invoice.netTotal)
                val ta = String.format(Locale.US, "%.2f", invoice.taxAmount)
                val gt = String.format(Locale.US, "%.2f", invoice.grandTotal)
                printLine(safeChars, printerService, "الإجمالي غير شامل الضريبة: $nt SAR", normalSize, 2)
                printLine(safeChars, printerService, "ضريبة القيمة المضافة (15%): $ta SAR", normalSize, 2)
                printLine(safeChars, printerService, separator, normalSize, 1)
                printLine(safeChars, printerService, "الإجمالي: $gt SAR", titleSize, 2)
            } else {
                // Without tax, only the grand total prints, so no net or VAT figures appear.
                val gt = String.format(Locale.US, "%.2f", invoice.grandTotal)
                printLine(safeChars, printerService, "الإجمالي: $gt SAR", titleSize, 2)
            }
            printLine(safeChars, printerService, thickSeparator, normalSize, 1)

            // Priority 9: Details footer (configured via POS Settings)
            val footerRaw = settings?.footerRaw
            // The footer is split like the header, but its size rule differs below.
            if (footerRaw != null) {
                val footerLines = footerRaw.split("\n")
                footerLines.forEachIndexed { index, line ->
                    val sz = if (index == 0 || index == footerLines.size - 1) titleSize else normalSize
                    printLine(safeChars, printerService, line, sz, 1)
                }
            }

            // Note for receipts that are not synced yet
            if (invoice.syncStatus != "synced") {
                // An unsynced invoice gets a note whose text depends on tax state; the note
                // follows the footer so it prints last.
                printLine(safeChars, printerService, thickSeparator, normalSize, 1)
                printLine(safeChars, printerService, "ملاحظة:", normalSize, 1)
                if (isTaxActive) {
                    printLine(safeChars, printerService, "سيتم إصدار فاتورة ضريبية عند اتصال خدمة الإنترنت وإرسالها لك.", normalSize, 1)
                } else {
                    printLine(safeChars, printerService, "سيتم مزامنة الفاتورة عند اتصال خدمة الإنترنت.", normalSize, 1)
                }
            }

            // The blank feed and the print call come only after every section has been sent.
            printerService.printBlankLines(1, 16) // Give some bottom white space
            printerService.printerPerformPrint(160, callback)
        } catch (e: Exception) {
            // Errors are logged with a tag that marks them as thermal-printing failures.
            Log.e("ReceiptBuilder", "Error during thermal printing execution", e)
        }
    }

    /**
     * Text longer than charsPerLine is wrapped greedily at spaces. With width 16, "Total amount
     * due now please" prints "Total amount due" (16 characters) and then "now please". A single
     * word longer than the width prints unbroken on its own line.
     */
    private fun printLine(charsPerLine: Int, service: JalvaRexService, text: String, size: Int, align: Int) {
        if (text.length > charsPerLine) {
            val words = text.split(" ")
            var currentLine = ""
            for (word in words) {
                if (currentLine.isEmpty()) {
                    currentLine = word
                } else {
                    if (currentLine.length + 1 + word.length <= charsPerLine) {
                        currentLine += " $word"
                    } else {
                        // When the next word would overflow, the line built so far is sent, and
                        // that word starts the next line.
                        service.printSpecifiedTypeText(currentLine, "ST", size, align)
                        currentLine = word
                    }
                }
            }
            if (currentLine.isNotEmpty()) {
                service.printSpecifiedTypeText(currentLine, "ST", size, align)
            }
        } else {
            // Text that fits is sent unchanged, keeping its spacing.
            service.printSpecifiedTypeText(text, "ST", size, align)
        }
    }
}
