/*
 * Runs the settings tab against the seeded server. It covers the update dialog in its three
 * states, a data refresh whose new names follow the app language, and the print-settings, language
 * and logout controls. Each server response is changed through server.seed before the action that
 * fetches it.
 */
package com.example

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.core.os.LocaleListCompat
import androidx.test.espresso.Espresso
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Locale

/** Jobs 3, 4 and 13: update check, data sync and the settings tab, logged in and synced. */
class SettingsAndSyncTest : AppHarness() {
    /**
     * Matches by substring and scrolls the node into view before clicking, for controls lower in
     * the settings list.
     */
    private fun tap(text: String) = compose.onNodeWithText(text, substring = true).performScrollTo().performClick()

    private fun openSettings() {
        waitForText("Karak Tea")
        click("Settings")
        waitForText("Print settings")
    }

    /**
     * True when no node shows exactly this text.
     */
    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    @Test
    fun updateCheckUpToDateAvailableAndForced() {
        openSettings()
        tap("Check for updates")
        waitForText("You are using the latest version.")
        click("Close")
        waitFor { gone("You are using the latest version.") }

        // A newer latest version offers the update without forcing it.
        server.seed.put("latest_app_version", "1.2.0")
        tap("Check for updates")
        waitForText("A new version is available.")
        assertTrue(gone("This update is required to keep using the app."))
        click("Close")
        waitFor { gone("A new version is available.") }

        // A minimum above the app's version makes the update required: there is no Close, and back
        // leaves the dialog open.
        server.seed.put("min_app_version", "1.1.0")
        tap("Check for updates")
        waitForText("This update is required to keep using the app.")
        assertTrue("a forced update offers no Close", gone("Close"))
        Espresso.pressBackUnconditionally()
        compose.waitForIdle()
        compose.onNodeWithText("A new version is available.").assertExists()
    }

    @Test
    fun refreshBringsItemsCustomersAndSettingsWithNamesInTheAppLanguage() {
        openSettings()
        // A new item with names per language and a new customer are added to the seed, and the
        // company is renamed, before Refresh data fetches them.
        server.seed.getJSONArray("items").put(JSONObject("""{"item_code":"DATES-1KG","price":25.0,
            "names":{"ar":"تمر سكري","en":"Sukkari Dates","ur":"سکری کھجور","bn":"সুক্কারি খেজুর"}}"""))
        server.seed.getJSONArray("customers").put(JSONObject("""{"name":"CUST-00009","customer_name":"Noura Stores","customer_type":"Company"}"""))
        server.seed.getJSONObject("company").put("company_name", "Aram Trading Group")
        tap("Refresh data")
        waitForText("Company: Aram Trading Group")

        // After switching the app to Bengali, the list shows each item's bn name, for the new item
        // and the existing ones alike, so Karak Tea no longer appears.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("bn"))
        click("Items")
        waitForText("সুক্কারি খেজুর")
        compose.onNodeWithText("কড়ক চা").assertExists()
        assertTrue(gone("Karak Tea"))
        click("Customers")
        waitForText("Noura Stores")
    }

    @Test
    fun printSettingsSavedAndResetLanguageChangedAndLogout() {
        openSettings()
        // The chips sit in a horizontal scroller, which performScrollTo scrolls instead of the tab;
        // bringing the Save button below them into view shows them too.
        compose.onNodeWithText("Save", substring = true).performScrollTo()
        // Paper size A6 is stored as ISO_A6.
        tap("A6")
        compose.onNode(hasText("Characters per line")).performTextReplacement("48")
        tap("Save")
        waitFor { vm.settings.value?.let { it.charsPerLine == 48 && it.paperSize == "ISO_A6" } == true }
        tap("Reset to default")
        // The server's defaults (58MM paper from header_info), not the app's fallbacks (ISO_A4).
        waitFor { vm.settings.value?.let { it.charsPerLine == 32 && it.paperSize == "58MM" } == true }

        // The Urdu chip is labelled with the language's own name, taken from
        // Locale.getDisplayLanguage.
        tap(Locale("ur").let { it.getDisplayLanguage(it) })
        // Saved first, then applied.
        waitFor { AppCompatDelegate.getApplicationLocales().toLanguageTags() == "ur" }
        assertEquals("ur", runBlocking { app.settingsManager.posConnectionFlow.first()?.language })

        // Logout returns to the connection form, deletes the saved connection and empties the item
        // table.
        tap("Logout")
        waitForText("Server URL")
        compose.onNodeWithText("API key").assertExists()
        assertEquals(null, runBlocking { app.settingsManager.posConnectionFlow.first() })
        assertTrue(runBlocking { app.database.itemDao().getAllItems().first() }.isEmpty())
    }
}
