// A stand-in for Android's print spooler, as a Robolectric shadow of PrintManager (Robolectric has
// none, and there is no print service under it). print() drives the adapter as a print service
// would, on the main looper: onStart, onLayout, onWrite into a file, onFinish.
package stubs

import android.os.Bundle
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintJob
import android.print.PrintManager
import android.util.Log
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

@Implements(PrintManager::class)
class ShadowPrintManager {
    companion object {
        /** Where each job's document goes, as <job name>.pdf. */
        var outDir = File("target/stand-in/print")
        /** "<job name>: <outcome>" for every job, oldest first. */
        val jobs = mutableListOf<String>()
    }

    /**
     * Returns null: no print job is tracked. The framework's "Can print only from an activity"
     * check is left out, as under Robolectric an Activity's PrintManager holds the Application.
     */
    @Implementation
    fun print(printJobName: String, documentAdapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
        val file = File(outDir, "$printJobName.pdf")
        val attrs = attributes ?: PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build()
        fun done(outcome: String) {
            jobs += "$printJobName: $outcome"
            Log.i("PrintStandIn", "$printJobName: $outcome")
            documentAdapter.onFinish()
        }
        Handler(Looper.getMainLooper()).post {
            documentAdapter.onStart()
            val layout = object : PrintDocumentAdapter.LayoutResultCallback() {
                override fun onLayoutFinished(info: PrintDocumentInfo, changed: Boolean) {
                    file.parentFile?.mkdirs()
                    val pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_TRUNCATE or ParcelFileDescriptor.MODE_READ_WRITE)
                    documentAdapter.onWrite(arrayOf(PageRange.ALL_PAGES), pfd, CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {
                        override fun onWriteFinished(pages: Array<PageRange>) { pfd.close(); done("written to $file") }
                        override fun onWriteFailed(error: CharSequence?) { pfd.close(); done("write failed: $error") }
                        override fun onWriteCancelled() { pfd.close(); done("write cancelled") }
                    })
                }
                override fun onLayoutFailed(error: CharSequence?) = done("layout failed: $error")
                override fun onLayoutCancelled() = done("layout cancelled")
            }
            documentAdapter.onLayout(null, attrs, CancellationSignal(), layout, Bundle().apply { putBoolean(PrintDocumentAdapter.EXTRA_PRINT_PREVIEW, false) })
        }
        return null
    }
}
