/*
 * Drives the customer picker and the Customers tab through AppHarness: choosing another customer
 * in the dialog, and adding one while the server is down and then syncing it. A customer created
 * offline gets a CUST-LOCAL- name; after Sync the view model's selection, the header and the
 * database all move to the name the server gives, and the local row is removed.
 */
package com.example

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CustomersTest : AppHarness() {
    @Test
    fun defaultCustomerIsPreselectedAndTheDialogSelectsAnother() {
        // The server's default is "Walk-in Customer"; the first by name would be Ahmed Al-Harbi.
        waitForText("👤 عميل نقدي")
        // The header button shows the preselected default customer; tapping it opens the selection
        // dialog.
        click("👤 عميل نقدي")
        waitForText("Select customer")
        click("Ahmed Al-Harbi")
        waitForText("👤 Ahmed Al-Harbi")
        compose.onNodeWithText("Select customer").assertDoesNotExist()
        assertEquals("CUST-00002", vm.selectedCustomer.value?.name)
    }

    @Test
    fun addsACustomerOfflineAndUploadsItUnderTheServersName() {
        waitForText("Karak Tea")
        click("Customers")
        click("New customer")
        click("Save customer")
        waitForText("Please enter the customer name")
        // Stopping the server after the empty-name check makes the save below happen offline.
        server.stop()
        typeInto("Customer name *", "Nakheel Bakery")
        click("Save customer")
        // The list keeps its first row in view, so the new row comes in above it.
        waitForText("Customers: 4")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Nakheel Bakery"))
        waitForText("Not synced")
        val local = vm.selectedCustomer.value!!
        assertTrue(local.name.startsWith("CUST-LOCAL-"))
        // With the server back, Sync uploads the customer, and the selection must follow it to the
        // server's name, CUST-00003.
        server.start(StandIns.KEY, StandIns.SECRET)
        compose.onNodeWithContentDescription("Sync").performClick()
        waitFor { vm.selectedCustomer.value?.name == "CUST-00003" }
        waitForText("👤 Nakheel Bakery")
        waitForText("Customers: 4")
        val stored = runBlocking { app.database.customerDao().getCustomerByName("CUST-00003") }
        assertEquals("Nakheel Bakery" to true, stored?.customerName to stored?.isSynced)
        // The CUST-LOCAL- row must be deleted rather than kept beside the synced copy.
        assertEquals(null, runBlocking { app.database.customerDao().getCustomerByName(local.name) })
    }
}
