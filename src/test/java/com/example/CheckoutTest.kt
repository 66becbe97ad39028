package com.example

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import com.example.data.local.entity.OfflineInvoiceEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** AppHarness with the steps of a sale shared by the checkout, printing and invoice tests. */
abstract class SalesHarness : AppHarness() {
    fun addToCart(name: String, qty: String? = null) {
        waitForText(name)
        click(name)
        qty?.let { compose.onNode(hasText("Quantity") and hasSetTextAction()).performTextReplacement(it) }
        click("Add to cart")
    }

    fun invoices(): List<OfflineInvoiceEntity> = runBlocking { app.posRepository.invoices.first() }

    /** Waits for the condition, letting the main looper run the view model's work meanwhile. */
    fun until(condition: () -> Boolean) = waitFor { compose.waitForIdle(); condition() }

    /** Waits until the newest of [count] invoices has the status and the checkout is done; returns it. */
    fun awaitInvoices(count: Int, status: String): OfflineInvoiceEntity {
        until { invoices().size == count && invoices()[0].syncStatus == status && vm.cart.value.isEmpty() }
        return invoices()[0]
    }
}

class CheckoutTest : SalesHarness() {
    /** The invoice was uploaded under the server's name and holds the server's QR. */
    private fun assertUploaded(invoice: OfflineInvoiceEntity, mode: String, total: Double) {
        val remote = server.invoices.getValue(invoice.syncedInvoiceName!!)
        assertEquals(mode, remote.getString("mode_of_payment"))
        assertEquals(total, remote.getDouble("grand_total"), 0.001)
        assertEquals(invoice.localId, remote.getString("local_pos_receipt_no"))
        assertEquals(remote.getString("ksa_einv_qr"), invoice.ksaEinvQr)
    }

    @Test
    fun cashWithChangeCardAndSplitAreSavedAndUploadedWithTheServersQr() {
        // Cash on the Items tab: 50 handed over for 3.00 gives 47.00 back.
        addToCart("Karak Tea")
        click("💵 Cash")
        click("Checkout")
        click("50 SAR")
        waitForText("Change due: 47.00 SAR")
        click("Save only")
        assertUploaded(awaitInvoices(1, "synced"), "Cash", 3.0)

        // Card on the Cart tab.
        addToCart("Mineral Water 330ml")
        click("Cart")
        click("💳 Card (network)")
        click("Checkout")
        assertUploaded(awaitInvoices(2, "synced"), "Network", 1.5)

        // Split: parts that don't add up to 6.00 are refused, halves are taken.
        click("Items")
        addToCart("Karak Tea", qty = "2")
        click("💵+💳 Split payment")
        compose.onNode(hasText("Cash amount") and hasSetTextAction()).performTextReplacement("1")
        waitForText("The sum does not match the total", substring = true)
        click("Save only")
        compose.waitForIdle()
        assertEquals("Cash and card must add up to the total", ShadowToast.getTextOfLatestToast())
        assertEquals(2, invoices().size)
        click("50/50")
        click("Save only")
        val split = awaitInvoices(3, "synced")
        assertUploaded(split, "Network and Cash", 6.0)
        val remote = server.invoices.getValue(split.syncedInvoiceName!!)
        assertEquals(3.0, remote.getDouble("cash_amount"), 0.001)
        assertEquals(3.0, remote.getDouble("network_amount"), 0.001)
    }
}
