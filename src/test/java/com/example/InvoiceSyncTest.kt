/*
 * Checks the paths by which a saved invoice reaches the server: the Invoices tab's counters and
 * buttons, the unique WorkManager job, the connectivity callback, and the worker and
 * PosViewModel.syncNow run directly on rows inserted into the database. The server is stopped
 * before a checkout to leave an invoice pending, and started again before the upload is expected.
 * Results are read from the database through invoices(), newest first, and from the server's
 * stored invoices, whose names count up in upload order.
 */
package com.example

import android.net.ConnectivityManager
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.work.Configuration
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.data.local.entity.OfflineInvoiceEntity
import com.example.sync.InvoiceSyncWorker
import com.example.viewmodel.SyncUiState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

class InvoiceSyncTest : SalesHarness() {
    /**
     * Replaces WorkManager with a test instance whose synchronous executor runs work inline, so
     * the test driver can start the unique job on demand.
     */
    @Before
    fun testWorkManager() = WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())

    private fun checkoutByCard(item: String) {
        addToCart(item)
        click("💳 Card (network)")
        click("Checkout")
    }

    private fun status(localId: String) = invoices().single { it.localId == localId }

    @Test
    fun invoicesTabShowsPendingAndSyncedSyncsNowClearsSyncedAndReprints() {
        server.stop()
        checkoutByCard("Karak Tea")
        // The tea, sold while the server is down, stays pending; the water, sold after it is back,
        // uploads at once.
        awaitInvoices(1, "pending")
        server.start(StandIns.KEY, StandIns.SECRET)
        checkoutByCard("Mineral Water 330ml")
        awaitInvoices(2, "synced")
        click("Invoices")
        waitForText("⏳ Pending: 1   ✅ Synced: 1")
        compose.onNodeWithText("Sync now", substring = true).performClick()
        waitForText("⏳ Pending: 0   ✅ Synced: 2")
        // The tea, sold first and uploaded second, reprints as a tax invoice under the server's name.
        val tea = invoices()[1]
        assertEquals("ACC-PSINV-00002", tea.syncedInvoiceName)
        // The second Reprint button belongs to the tea, matching invoices()[1].
        compose.onAllNodesWithText("Reprint", substring = true)[1].performScrollTo().performClick()
        // The reprint is checked as jobs[2], the third job, after the two checkouts.
        until { standIns.printer.jobs.size == 3 }
        val receipt = standIns.printer.jobs[2].joinToString(" ") { it.text }
        listOf("فاتورة ضريبية مبسطة", "رقم الفاتورة: ACC-PSINV-00002", "Karak Tea", "الإجمالي: 3.00 SAR")
            .forEach { assertTrue("reprint lacks '$it': $receipt", it in receipt) }
        // Clear synced deletes every synced row; with nothing pending, the database ends empty.
        compose.onNodeWithText("Clear synced", substring = true).performClick()
        waitForText("⏳ Pending: 0   ✅ Synced: 0")
        assertTrue(invoices().isEmpty())
    }

    @Test
    fun pendingInvoiceIsUploadedByTheScheduledWorkerAndByTheNetworkCallback() {
        server.stop()
        checkoutByCard("Karak Tea")
        val first = awaitInvoices(1, "pending")
        // The offline checkout enqueued the unique job invoice_sync, which waits as ENQUEUED until
        // its constraints are met.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("invoice_sync").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        server.start(StandIns.KEY, StandIns.SECRET)
        // Marking the constraints met runs the worker on the synchronous executor against the
        // restarted server.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        until { status(first.localId).syncStatus == "synced" }
        val synced = status(first.localId)
        assertEquals("ACC-PSINV-00001", synced.syncedInvoiceName)
        assertEquals(server.invoices.getValue("ACC-PSINV-00001").getString("ksa_einv_qr"), synced.ksaEinvQr)

        server.stop()
        checkoutByCard("Mineral Water 330ml")
        val second = awaitInvoices(2, "pending")
        server.start(StandIns.KEY, StandIns.SECRET)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Calls onAvailable on every network callback the app registered, which starts the upload
        // of the second pending invoice without the worker.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        until { status(second.localId).syncStatus == "synced" }
        assertEquals("ACC-PSINV-00002", status(second.localId).syncedInvoiceName)
    }

    @Test
    fun networkErrorLeavesPendingServerErrorFailsAndALocalCustomersInvoiceWaits() {
        // Writes a pending cash invoice straight to the DAO, skipping checkout, so its customer
        // can be one the server doesn't know or one not yet uploaded.
        fun insert(localId: String, customer: String) = runBlocking {
            app.database.invoiceDao().insertInvoice(OfflineInvoiceEntity(localId, customer, """[{"name":"TEA-KARAK","qty":1,"price":3.0}]""",
                true, "Cash", 3.0, 2.61, 0.39, System.currentTimeMillis(), "pending", posProfile = "Main POS"))
        }
        fun runWorker() = runBlocking { TestListenableWorkerBuilder<InvoiceSyncWorker>(app).build().doWork() }
        waitForText("Checkout")
        insert("ok", "Walk-in Customer")
        insert("unknown", "CUST-09999")
        insert("local", "CUST-LOCAL-1a2b3c4d")
        // InvoiceSyncWorker
        server.stop()
        // With the server unreachable, the worker asks to retry and changes no row.
        assertEquals(Result.retry(), runWorker())
        assertEquals(listOf("pending"), invoices().map { it.syncStatus }.distinct())
        server.start(StandIns.KEY, StandIns.SECRET)
        // Back online, the known customer's invoice is synced and the unknown one fails with an
        // error naming the customer. The CUST-LOCAL- one waits for its customer, so only one
        // invoice reaches the server.
        assertEquals(Result.success(), runWorker())
        assertEquals("synced", status("ok").syncStatus)
        assertEquals("failed", status("unknown").syncStatus)
        assertTrue(status("unknown").syncError!!, "CUST-09999" in status("unknown").syncError!!)
        assertEquals("pending", status("local").syncStatus)
        assertEquals(1, server.invoices.size)

        // PosViewModel.syncNow (the Invoices tab's "Sync now")
        insert("unknown2", "CUST-09998")
        // syncNow follows the same rules: the new unknown-customer invoice fails, the local one
        // stays pending, and the server still holds one invoice.
        vm.syncNow()
        until { vm.syncStatus.value == SyncUiState.Success }
        assertEquals("failed", status("unknown2").syncStatus)
        assertTrue(status("unknown2").syncError!!, "CUST-09998" in status("unknown2").syncError!!)
        assertEquals("pending", status("local").syncStatus)
        assertEquals(1, server.invoices.size)
    }
}
