/*
 * Checks, under Robolectric with the StandIns rule, four pieces: the version helpers, the
 * error-message parser, how the initial sync merges the server's print settings with local ones,
 * and the headers FrappeAuthInterceptor adds. Most tests call the functions directly. The settings
 * test runs syncInitialData against the seeded server and reads the DAO. The header test routes
 * requests through an OkHttp client whose last interceptor answers by itself.
 */
package com.example

import android.provider.Settings
import com.example.data.remote.FrappeAuthInterceptor
import com.example.data.remote.FrappeErrorParser.logAndGetErrorMessage
import com.example.data.remote.FrappeErrorParser.parseFrappeErrorJson
import com.example.data.remote.models.VersionUtils.isBelowMinVersion
import com.example.data.remote.models.VersionUtils.isNewerVersion
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

/** The rules under the update check, error messages, the sync's print settings and the request headers. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * Gives each test the app with a saved connection (loggedIn = true) and the seeded server.
     */
    @get:Rule
    val standIns = StandIns(loggedIn = true)

    @Test
    fun versionComparisons() {
        // Parts compare as numbers, so 1.10 is newer than 1.9. A leading v and a -beta suffix
        // don't stop the comparison, and 1.2 is not newer than 1.2.0.
        assertTrue(isNewerVersion("1.10", "1.9"))
        assertTrue(isNewerVersion("v1.0.1", "1.0.0"))
        assertTrue(isNewerVersion("2", "1.9.9"))
        assertFalse(isNewerVersion("1.2", "1.2.0"))
        assertFalse(isNewerVersion("1.0.0", "1.0.1"))
        assertFalse(isNewerVersion("0.9.10", "1.0.0"))
        assertTrue(isNewerVersion("1.1-beta", "1.0.0"))
        // Empty or null is never newer, and a null first argument to isBelowMinVersion gives
        // false.
        assertFalse(isNewerVersion("", "1.0.0"))
        assertFalse(isNewerVersion(null, "1.0.0"))
        assertFalse("the minimum itself is allowed", isBelowMinVersion("1.0.0", "1.0.0"))
        // True when the second version is lower than the first; equal versions pass.
        assertTrue(isBelowMinVersion("1.0.1", "1.0.0"))
        assertFalse(isBelowMinVersion(null, "1.0.0"))
    }

    @Test
    fun errorMessageChosenInFrappesOrder() {
        // _server_messages is a JSON string holding an array of JSON strings, each with a message.
        val sm = """"_server_messages":"[\"{\\\"message\\\":\\\"Stock is low\\\"}\", \"{\\\"message\\\":\\\"Try later\\\"}\"]""""
        // Server messages come first, joined by newlines, ahead of exception and message.
        assertEquals("Stock is low\nTry later", parseFrappeErrorJson("""{$sm,"exception":"ValidationError: x","message":"m"}"""))
        // Server messages with no text give way to the exception, with entry 0 of exc.
        assertEquals("ValidationError: Y", parseFrappeErrorJson("""{"_server_messages":"[\"{}\"]","exception":"ValidationError","exc":"[\"Y\",\"Z\"]"}"""))
        // A traceback in exc adds its final error line to the exception, while exc that is plain
        // text is left out.
        assertEquals("E: KeyError: 'x'", parseFrappeErrorJson("""{"exception":"E","exc":"Traceback\nline\nKeyError: 'x'\n"}"""))
        assertEquals("E", parseFrappeErrorJson("""{"exception":"E","exc":"just text","message":"m"}"""))
        // An object message gives its description, else its title. A string message beats
        // exception_message, a non-string one falls back to the first entry of errors, and
        // exception_message comes last.
        assertEquals("Desc", parseFrappeErrorJson("""{"message":{"title":"T","description":"Desc"},"errors":["e"]}"""))
        assertEquals("T", parseFrappeErrorJson("""{"message":{"title":"T"}}"""))
        assertEquals("plain", parseFrappeErrorJson("""{"message":"plain","exception_message":"x"}"""))
        assertEquals("first", parseFrappeErrorJson("""{"message":5,"errors":[{"message":"first"},{"message":"second"}],"exception_message":"x"}"""))
        assertEquals("boom", parseFrappeErrorJson("""{"exception_message":"boom"}"""))
        // Blank input gets a fixed message. Non-JSON text over 200 characters is cut to 197 plus
        // three dots, 200 in all. A JSON array comes back unchanged.
        assertEquals("Empty response from server", parseFrappeErrorJson(" "))
        val long = "x".repeat(250)
        assertEquals("x".repeat(197) + "...", parseFrappeErrorJson(long))
        assertEquals("[\"a\"]", parseFrappeErrorJson("[\"a\"]"))
        // An HttpException's error body goes through the same parser, while other exceptions give
        // their own message.
        val http = HttpException(Response.error<Any>(417, """{"exception":"frappe.exceptions.MandatoryError: name"}""".toResponseBody()))
        assertEquals("frappe.exceptions.MandatoryError: name", logAndGetErrorMessage(http, "test"))
        assertEquals("offline", logAndGetErrorMessage(java.io.IOException("offline"), "test"))
    }

    @Test
    fun syncKeepsLocalPrintSettingsAndTakesTheServersAsDefaults() = runBlocking {
        val dao = standIns.app.database.posSettingsDao()
        val first = dao.getSettingsSync()!!
        assertEquals("58MM", first.paperSize)
        assertEquals("58MM", first.defaultPaperSize)
        dao.insertSettings(first.copy(charsPerLine = 48, paperSize = "ROLL"))
        // After the local edits, the server changes header_info. The next sync writes only the
        // default columns, so the local values stay, including the font and width of 100 that were
        // never edited.
        standIns.server.seed.getJSONObject("header_info").put("chars_per_line", 42).put("paper_size", "ISO_A6")
            .put("font_scale_percent", 120).put("content_width_percent", 90)
        standIns.app.syncRepository!!.syncInitialData()
        val s = dao.getSettingsSync()!!
        assertEquals(listOf(48, "ROLL", 100, 100), listOf(s.charsPerLine, s.paperSize, s.fontScalePercent, s.contentWidthPercent))
        assertEquals(listOf(42, "ISO_A6", 120, 90), listOf(s.defaultCharsPerLine, s.defaultPaperSize, s.defaultFontScalePercent, s.defaultContentWidthPercent))
    }

    @Test
    fun tokenOnEveryCallDeviceIdOnlyOnTheAppBackend() {
        val app = standIns.app
        // Sets ANDROID_ID so the interceptor has a device id to send.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "dev-42")
        fun send(interceptor: FrappeAuthInterceptor, url: String): Request {
            var seen: Request? = null
            // The second interceptor records the request as the auth interceptor left it and
            // answers 200 itself, so nothing goes over the network.
            OkHttpClient.Builder().addInterceptor(interceptor).addInterceptor { chain ->
                seen = chain.request()
                okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body("{}".toResponseBody()).build()
            }.build().newCall(Request.Builder().url(url).build()).execute().close()
            return seen!!
        }
        val base = standIns.server.baseUrl + "/api/method/"
        // Credentials passed to the interceptor are trimmed into the token header.
        val inMemory = FrappeAuthInterceptor(app.settingsManager, app, " k1 ", " s1 ")

        val plain = send(inMemory, base + "frappe.auth.get_logged_user")
        assertEquals("token k1:s1", plain.header("Authorization"))
        assertNull(plain.header("X-Android-Id"))
        assertNull(plain.url.queryParameter("android_id"))

        // Only arampos_backend calls carry the device id, in four headers and two query
        // parameters. An android_id already in the URL is kept and not repeated.
        val backend = send(inMemory, base + "arampos_backend.api.get_initial_data")
        for (h in listOf("X-Android-Id", "android_id", "android-id", "X-Device-ID")) assertEquals(h, "dev-42", backend.header(h))
        assertEquals("dev-42", backend.url.queryParameter("android_id"))
        assertEquals("dev-42", backend.url.queryParameter("android-id"))
        val given = send(inMemory, base + "arampos_backend.api.get_zatca_qr_url?android_id=mine")
        assertEquals(listOf("mine"), given.url.queryParameterValues("android_id"))

        // Without credentials of its own it sends the saved connection's.
        val saved = send(FrappeAuthInterceptor(app.settingsManager, app, null, "  "), base + "frappe.auth.get_logged_user")
        assertEquals("token ${StandIns.KEY}:${StandIns.SECRET}", saved.header("Authorization"))
    }
}
