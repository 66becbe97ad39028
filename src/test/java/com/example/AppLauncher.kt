package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.FrappeStandIn
import stubs.PrinterStandIn
import java.io.File

/**
 * The start command (README): does the host's part under Robolectric and no more. It starts the
 * Frappe stand-in on 127.0.0.1, hands the printer stand-in to bindService, launches MainActivity and
 * writes what the app shows to target/screenshot.png. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        val server = FrappeStandIn().start("demo-key", "demo-secret")
        PrinterStandIn().install(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
        val view = controller.get().window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("MainActivity started; screenshot: target/screenshot.png. Frappe stand-in: ${server.baseUrl} (API key demo-key, secret demo-secret)")
        controller.pause().stop().destroy()
        server.stop()
    }
}
