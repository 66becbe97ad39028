package zzscratch

import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.AramPosApp
import com.example.data.local.PosConnection
import com.example.data.local.entity.CustomerEntity
import com.example.data.local.entity.ItemEntity
import com.example.data.local.entity.OfflineInvoiceEntity
import com.example.data.local.entity.PosSettingsEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.FrappeStandIn

@RunWith(RobolectricTestRunner::class)
class ZzScratchDataLayerTest {
    @Test
    fun all() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<AramPosApp>()
        val db = app.database
        db.itemDao().insertItems(listOf(ItemEntity("I1", "Water", null, 1.5)))
        assertEquals("Water", db.itemDao().getAllItems().first()[0].itemName)
        db.customerDao().insertCustomer(CustomerEntity("C1", "Ali"))
        assertEquals("Ali", db.customerDao().getCustomerByName("C1")!!.customerName)
        db.posSettingsDao().insertSettings(PosSettingsEntity(posProfile = "P", charsPerLine = 40))
        assertEquals(40, db.posSettingsDao().getSettingsSync()!!.charsPerLine)
        app.settingsManager.saveConnection(PosConnection("http://x/", "k", "s", "u", "en"))
        assertEquals("k", app.settingsManager.posConnectionFlow.first()!!.apiKey)

        val stand = FrappeStandIn().start("k", "s")
        app.createApi(stand.baseUrl, "k", "s")
        app.syncRepository!!.syncInitialData()
        val items = db.itemDao().getAllItems().first()
        println("ITEMS " + items)
        println("CUSTS " + db.customerDao().getAllCustomers().first())
        val st = db.posSettingsDao().getSettingsSync()!!
        println("SETTINGS " + st)
        assertEquals(40, st.charsPerLine)
        assertEquals("Main POS", st.posProfile)

        app.settingsManager.saveConnection(PosConnection(stand.baseUrl, "k", "s", "u", "en"))
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val cust = db.customerDao().getAllCustomers().first().first { it.isSynced }
        val inv = OfflineInvoiceEntity("L1", cust.name, "[{\"name\":\"${items[0].name}\",\"qty\":2,\"price\":${items[0].price}}]",
            true, "Cash", 2 * items[0].price, 0.0, 0.0, System.currentTimeMillis(), "pending", posProfile = st.posProfile)
        stand.stop()
        db.invoiceDao().insertInvoice(inv)
        db.invoiceDao().insertInvoice(inv.copy(localId = "L2", customerName = "CUST-LOCAL-1"))
        app.scheduleInvoiceSync()
        val wm = WorkManager.getInstance(app)
        val id = wm.getWorkInfosForUniqueWork("invoice_sync").get()[0].id
        val drv = WorkManagerTestInitHelper.getTestDriver(app)!!
        println("STATE0 " + wm.getWorkInfoById(id).get()!!.state)
        drv.setAllConstraintsMet(id)
        println("STATE1 " + wm.getWorkInfoById(id).get()!!.state + " " + db.invoiceDao().getAllInvoices().first())
        stand.start("k", "s")
        drv.setInitialDelayMet(id)
        Thread.sleep(500)
        println("STATE2 " + wm.getWorkInfoById(id).get()!!.state)
        println("INV " + db.invoiceDao().getAllInvoices().first())
        stand.stop()
    }
}
