package com.example

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.PosConnection
import com.example.viewmodel.PosViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.FrappeStandIn
import stubs.PrinterStandIn

/** Starts the Frappe and printer stand-ins before MainActivity starts, optionally already logged in. */
class StandIns(private val loggedIn: Boolean) : ExternalResource() {
    lateinit var server: FrappeStandIn
    lateinit var printer: PrinterStandIn
    val app: AramPosApp get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        server = FrappeStandIn().start(KEY, SECRET)
        printer = PrinterStandIn().install(app)
        runBlocking {
            app.settingsManager.clear()
            if (loggedIn) {
                app.settingsManager.saveConnection(PosConnection(server.baseUrl + "/", KEY, SECRET, "cashier@aram.example", "en"))
                app.createApi(server.baseUrl, KEY, SECRET)
                app.syncRepository!!.syncInitialData()
            }
        }
    }

    override fun after() {
        server.stop()
        // DataStore outlives the test's application, so the next AramPosApp.onCreate would build
        // its client for this stand-in's port, racing the next before().
        runBlocking { app.settingsManager.clear() }
    }

    companion object {
        const val KEY = "test-key"
        const val SECRET = "test-secret"
    }
}

/** MainActivity under Robolectric with the stand-ins; logged in unless a test class says otherwise. */
@RunWith(RobolectricTestRunner::class)
abstract class AppHarness(loggedIn: Boolean = true) {
    @get:Rule(order = 0)
    val standIns = StandIns(loggedIn)

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    val app get() = standIns.app
    val server get() = standIns.server
    val vm: PosViewModel get() = ViewModelProvider(compose.activity)[PosViewModel::class.java]

    fun waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) =
        compose.waitUntil(timeoutMs) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    fun waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean) = compose.waitUntil(timeoutMs, condition)

    fun click(text: String) = compose.onNodeWithText(text).performClick()

    fun typeInto(label: String, text: String) = compose.onNode(hasText(label)).performTextInput(text)
}
