// A stand-in for Android's PDF renderer, as a Robolectric shadow of PdfDocument (its native side
// does not exist under Robolectric, so startPage throws "document is closed!"). Each page draws on
// a Canvas over a white Bitmap (native graphics); writeTo saves one PNG a page and writes their
// paths to the stream.
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.io.OutputStream

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    companion object {
        /** Pixels per PDF point, so that the page images are readable. */
        const val SCALE = 2
        var outDir = File("target/stand-in/pdf")
        /** Every page image written so far, oldest first. */
        val written = mutableListOf<File>()
        private var documents = 0
    }

    private val bitmaps = mutableListOf<Bitmap>()
    private val pages = mutableListOf<PdfDocument.PageInfo>()
    private var current: PdfDocument.Page? = null
    private var closed = false

    private fun checkOpen() = check(!closed) { "document is closed!" }

    private fun checkPageFinished() = check(current == null) { "Current page not finished!" }

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        checkOpen()
        checkPageFinished()
        val bitmap = Bitmap.createBitmap(pageInfo.pageWidth * SCALE, pageInfo.pageHeight * SCALE, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        bitmaps += bitmap
        val canvas = Canvas(bitmap).apply { scale(SCALE.toFloat(), SCALE.toFloat()) }
        return ReflectionHelpers.callConstructor(PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, canvas), ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo))
            .also { current = it }
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        checkOpen()
        check(page === current) { "invalid page" }
        ReflectionHelpers.callInstanceMethod<Any>(page, "finish")
        pages += page.info
        current = null
    }

    @Implementation
    fun getPages(): List<PdfDocument.PageInfo> = pages.toList()

    @Implementation
    fun writeTo(out: OutputStream) {
        checkOpen()
        checkPageFinished()
        outDir.mkdirs()
        val document = ++documents
        val files = bitmaps.mapIndexed { i, bitmap ->
            File(outDir, "document-$document-page-${i + 1}.png").also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        }
        written += files
        out.write(files.joinToString("\n", "stand-in PdfDocument, ${files.size} page(s) as PNG:\n", "\n") { it.absolutePath }.toByteArray())
        out.flush()
    }

    @Implementation
    fun close() {
        checkPageFinished()
        closed = true
    }
}
