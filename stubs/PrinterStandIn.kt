// A stand-in for the POS terminal's built-in thermal printer service (package
// com.jalvarex.iposprinterservice, bound by PrinterManager.bind). It answers the three calls of
// JalvaRexService as its Proxy sends them, and "prints" each job as text to a file and the log.
package stubs

import android.app.Application
import android.content.ComponentName
import android.util.Log
import com.jalvarex.iposprinterservice.JalvaRexCallback
import com.jalvarex.iposprinterservice.JalvaRexService
import org.robolectric.Shadows
import java.io.File

class PrinterStandIn(val out: File = File("target/stand-in/printer.txt")) : JalvaRexService.Stub() {
    data class Line(val text: String, val size: Int, val alignment: Int)

    private val queued = mutableListOf<Line>()
    /** Every job printed so far, oldest first. */
    val jobs = mutableListOf<List<Line>>()

    init {
        out.parentFile?.mkdirs()
        out.writeText("")
    }

    /** Hands this service to bindService for the component PrinterManager binds (Robolectric). */
    fun install(app: Application) = apply {
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName("com.jalvarex.iposprinterservice", "com.jalvarex.iposprinterservice.JalvaRexService"), this)
    }

    @Synchronized
    override fun printSpecifiedTypeText(text: String?, typeface: String?, fontSize: Int, alignment: Int) {
        queued += Line(text ?: "", fontSize, alignment)
    }

    @Synchronized
    override fun printBlankLines(lines: Int, height: Int) {
        repeat(lines) { queued += Line("", height, 0) }
    }

    @Synchronized
    override fun printerPerformPrint(feedlines: Int, callback: JalvaRexCallback?) {
        val job = queued.toList()
        queued.clear()
        jobs += job
        // Each line shows its alignment (L, C, R) and font size before the text.
        val text = job.joinToString("\n", "=== job ${jobs.size} ===\n", "\n--- feed $feedlines ---\n") {
            "[${"LCR"[it.alignment.coerceIn(0, 2)]}${it.size}] ${it.text}"
        }
        out.appendText(text)
        Log.i("PrinterStandIn", text)
        callback?.onRunResult(true)
    }
}
