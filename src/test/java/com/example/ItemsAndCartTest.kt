/*
 * Covers the item list and the cart. Search and the add dialog are driven through the UI, while
 * cart edits and VAT totals are called on the view model inside compose.runOnIdle. The ItemEntity
 * fields let tests fill the cart without tapping. The VAT test switches the company to non-VAT by
 * changing the server's seed and running the initial sync again.
 */
package com.example

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.data.local.entity.ItemEntity
import com.example.data.local.entity.PosSettingsEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ItemsAndCartTest : AppHarness() {
    private val rice = ItemEntity("RICE-5KG", "Basmati Rice 5kg", null, 42.75)
    private val tea = ItemEntity("TEA-KARAK", "Karak Tea", null, 3.0)
    private val bread = ItemEntity("BREAD-SAMOON", "Samoon Bread", null, 0.5)

    /**
     * Replaces whatever the open line dialog's Quantity and Price fields held.
     */
    private fun editLine(qty: String, price: String) {
        compose.onNode(hasText("Quantity")).performTextReplacement(qty)
        compose.onNode(hasText("Price")).performTextReplacement(price)
    }

    @Test
    fun searchesItemsAndAddsOneWithQuantityAndPrice() {
        waitForText("Karak Tea")
        // The server sends them unsorted; they come back sorted by name.
        assertEquals(listOf("Basmati Rice 5kg", "Karak Tea", "Mineral Water 330ml", "Samoon Bread"), vm.items.value.map { it.itemName })
        compose.onNode(hasText("Search items")).performTextInput("rice")
        // Waits until the filter has hidden Karak Tea, so only matches for rice are listed.
        waitFor { compose.onAllNodes(hasText("Karak Tea")).fetchSemanticsNodes().isEmpty() }
        click("Basmati Rice 5kg")
        waitForText("Add to cart")
        editLine("2", "40")
        // The dialog's total is quantity times the entered price: 2 × 40 = 80.00.
        waitForText("Total: 80.00 SAR")
        click("Add to cart")
        waitForText("80.00 SAR")
        val line = vm.cart.value.single()
        assertEquals(listOf("RICE-5KG", 2, 40.0), listOf(line.item.name, line.qty, line.price))
    }

    @Test
    fun changesAndDeletesCartLinesWithTheirTotal() {
        waitForText("Karak Tea")
        compose.runOnIdle { vm.addToCart(tea, 2, 3.0); vm.addToCart(bread, 3, 0.5) }
        click("Cart")
        // 2 × 3.00 + 3 × 0.50 = 7.50; once the tea line becomes 4 × 2.50 = 10.00, the total is
        // 11.50.
        waitForText("Grand total: 7.50 SAR")
        click("Karak Tea")
        waitForText("Update")
        editLine("4", "2.5")
        click("Update")
        waitForText("4 x 2.50 SAR = 10.00 SAR")
        waitForText("Grand total: 11.50 SAR")
        // The first clickable child of the bread row removes the line, taking the total back to
        // 10.00.
        compose.onNodeWithText("Samoon Bread").onChildren().filter(hasClickAction()).onFirst().performClick()
        waitForText("Grand total: 10.00 SAR")
        // The badge (units in the cart) has no semantics: NavigationBarItem clears its icon's.
        assertEquals(listOf("TEA-KARAK" to 4), vm.cart.value.map { it.item.name to it.qty })
    }

    @Test
    fun reAddingAddsToTheQuantityAndQuantityZeroRemoves() {
        waitForText("Karak Tea")
        compose.runOnIdle {
            vm.addToCart(tea, 2, 3.0)
            // Adding an item already in the cart adds to its quantity (2 + 3 = 5) and keeps the
            // newer price, 2.5.
            vm.addToCart(tea, 3, 2.5)
            val line = vm.cart.value.single()
            assertEquals(5 to 2.5, line.qty to line.price)
            // Updating an item that is not in the cart adds nothing.
            vm.updateCartItem(bread, 4, 0.5)
            assertEquals(listOf("TEA-KARAK"), vm.cart.value.map { it.item.name })
            vm.updateCartItem(tea, 0, 3.0)
            assertTrue(vm.cart.value.isEmpty())
        }
    }

    @Test
    fun pricesIncludeVatAndANonVatCompanyPaysNone() {
        waitForText("VAT")
        compose.runOnIdle {
            // Prices include VAT: 2 × 57.5 = 115 in all, 115 / 1.15 = 100 net and 15 VAT. With tax
            // off, the net is the full 115 and the VAT 0.
            vm.addToCart(rice, 2, 57.5)
            assertTrue(vm.isTaxApplicable())
            assertEquals(115.0, vm.getGrandTotal(), 1e-9)
            assertEquals(100.0, vm.getNetTotal(), 1e-9)
            assertEquals(15.0, vm.getTaxAmount(), 1e-9)
            vm.toggleTax(false)
            assertEquals(115.0, vm.getNetTotal(), 1e-9)
            assertEquals(0.0, vm.getTaxAmount(), 1e-9)
            vm.toggleTax(true)
        }
        // The server now reports a non-VAT company. A fresh initial sync stores it, the VAT label
        // goes, and toggleTax(true) can't turn tax back on.
        server.seed.put("no_tax_company", true)
        runBlocking { app.syncRepository!!.syncInitialData() }
        waitFor { vm.settings.value?.isNonVatCompany == true }
        waitFor { compose.onAllNodes(hasText("VAT")).fetchSemanticsNodes().isEmpty() }
        compose.runOnIdle {
            assertFalse(vm.isTaxApplicable())
            assertEquals(115.0, vm.getNetTotal(), 1e-9)
            assertEquals(0.0, vm.getTaxAmount(), 1e-9)
            vm.toggleTax(true)
            assertFalse(vm.taxEnabled.value)
        }
        // Settings with tax disabled are not tax-applicable either.
        assertFalse(PosSettingsEntity(enableTax = false).isTaxApplicable)
    }
}
