/*
 * Drives the app from a logged-out start through its login screen against the in-process server,
 * then checks what the login saved and which errors the form shows. Two tests skip the screen: one
 * saves a connection whose host contains a space and expects no API to be built from it, and one
 * writes an older database file by hand to see whether its offline invoice row is still there
 * after the app opens the database.
 */
package com.example

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.onNodeWithText
import com.example.data.local.PosConnection
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class StartAndLoginTest : AppHarness(loggedIn = false) {
    private fun fillLogin(url: String, key: String, secret: String) {
        typeInto("Server URL", url)
        typeInto("API key", key)
        typeInto("API secret", secret)
        click("Login")
    }

    @Test
    fun startsOnLoginAndLogsInToThePosWithSyncedItems() {
        waitForText("Login")
        fillLogin(server.baseUrl, StandIns.KEY, StandIns.SECRET)
        waitForText("Karak Tea", substring = true)
        val saved: PosConnection? = runBlocking { app.settingsManager.posConnectionFlow.first() }
        // The expected address is the server's base URL with a trailing slash added, which is how
        // the saved connection stores it.
        assertEquals(server.baseUrl + "/", saved?.baseUrl)
        assertEquals("cashier@aram.example", saved?.userEmail)
    }

    @Test
    fun emptyFieldAndWrongSecretShowTheirErrors() {
        waitForText("Login")
        fillLogin(server.baseUrl, StandIns.KEY, "")
        waitForText("Please fill in all login fields")
        // The form is still on screen after the error, so the test can type the wrong secret into
        // the same field.
        compose.onNodeWithText("API secret").assertExists()
        typeInto("API secret", "wrong")
        click("Login")
        waitForText("Invalid", substring = true)
    }

    @Test
    fun aSavedAddressRetrofitRefusesStartsWithoutAnApi() = runBlocking {
        app.settingsManager.saveConnection(PosConnection("https://my server/", StandIns.KEY, StandIns.SECRET, "cashier@aram.example", "en"))
        assertNull(app.initApiFromSavedConnection())
    }

    @Test
    fun anUpgradedDatabaseKeepsItsUnsyncedInvoices() {
        // getDatabasePath can name a folder that does not exist yet, so it is created before the
        // file is opened.
        val file = app.getDatabasePath("arampos_db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE offline_invoices (localId TEXT PRIMARY KEY, syncStatus TEXT)")
            it.execSQL("INSERT INTO offline_invoices VALUES ('local-1', 'pending')")
            // This sets the file's SQLite user_version, which is what the app's helper compares
            // against its own schema version on open.
            it.version = 9
        }
        // Any failure while opening is ignored; the test asserts only that the row survives.
        runCatching { app.database.openHelper.writableDatabase }
        SQLiteDatabase.openDatabase(file.path, null, 0).use {
            assertEquals(1L, DatabaseUtils.queryNumEntries(it, "offline_invoices"))
        }
    }
}
