package examples

import android.graphics.Bitmap
import android.graphics.Color
import com.pax.gl.extprinter.entity.BarcodeLine
import com.pax.gl.extprinter.entity.BitmapLine
import com.pax.gl.extprinter.entity.EAlign
import com.pax.gl.extprinter.entity.TextLine
import com.pax.gl.extprinter.entity.TextUnit
import com.pax.gl.extprinter.exception.CommException
import com.pax.gl.extprinter.exception.PrintException
import com.pax.gl.extprinter.impl.ExtPrinterFactory
import com.pax.gl.extprinter.inf.ICommListener
import devices.EscPosPrinterDevice
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException

/** The PAX printer library printing a receipt on the stand-in printer over TCP, then on one out of paper. */
@RunWith(RobolectricTestRunner::class)
class PrinterExample {
    /** The caller's side of the link: a TCP connection to the printer. */
    class TcpCommListener(port: Int) : ICommListener, AutoCloseable {
        /**
         * Reads give up after 2 s. onRecv turns that timeout into null instead of blocking the
         * printer library.
         */
        private val socket = Socket("localhost", port).apply { soTimeout = 2000 }

        override fun onSend(data: ByteArray) =
            try { socket.getOutputStream().write(data) } catch (e: IOException) { throw CommException("send failed", e) }

        /**
         * Answers at most expectedLength bytes, possibly fewer. It answers null on timeout, at end
         * of stream, or when expectedLength is 0.
         */
        override fun onRecv(expectedLength: Int): ByteArray? = try {
            val buffer = ByteArray(expectedLength)
            val read = socket.getInputStream().read(buffer)
            if (read <= 0) null else buffer.copyOf(read)
        } catch (e: SocketTimeoutException) {
            null
        } catch (e: IOException) {
            throw CommException("receive failed", e)
        }

        /**
         * Drains only bytes already buffered, so a stale reply is not read as the answer to the
         * next request. Bytes arriving later stay.
         */
        override fun onReset() {
            val input = socket.getInputStream()
            while (input.available() > 0) input.skip(input.available().toLong())
        }

        override fun close() = socket.close()
    }

    /**
     * 48x12 logo: a 2-pixel black border (rows 0-1 and 10-11, columns 0-1 and 46-47) around a 4x4
     * checkerboard. A cell is black when x/4 + y/4 is even.
     */
    private fun logo(): Bitmap {
        val bitmap = Bitmap.createBitmap(48, 12, Bitmap.Config.ARGB_8888)
        for (x in 0 until 48) for (y in 0 until 12) {
            bitmap.setPixel(x, y, if (y < 2 || y > 9 || x < 2 || x > 45 || (x / 4 + y / 4) % 2 == 0) Color.BLACK else Color.WHITE)
        }
        return bitmap
    }

    @Test
    fun run() {
        // The device's port is taken from device.port after start. The nested use closes the link
        // before the device.
        EscPosPrinterDevice(0).also { it.start() }.use { device ->
            TcpCommListener(device.port).use { link ->
                val printer = ExtPrinterFactory.createEscPosPrinter(link, 384)
                printer.print(listOf(
                    TextLine().addUnit(TextUnit("Corner Shop", 1, EAlign.CENTER)),
                    TextLine().addUnit(TextUnit("Coffee", 2, EAlign.LEFT)).addUnit(TextUnit("x2", 1, EAlign.CENTER))
                        .addUnit(TextUnit("3.00", 1, EAlign.RIGHT)),
                    TextLine().addUnit(TextUnit("Blueberry muffin, large", 2, EAlign.LEFT)).addUnit(TextUnit("x1", 1, EAlign.CENTER))
                        .addUnit(TextUnit("2.25", 1, EAlign.RIGHT)),
                    BarcodeLine("ORDER-1042"),
                    BitmapLine(logo())))
                printer.feedPaper(60)
                printer.cutPaper(0)
                println("Printer status after the receipt: ${printer.getStatus()}")
            }
        }
        // Per the class comment, status = 2 is the out-of-paper printer, so print is caught for
        // PrintException.
        EscPosPrinterDevice(0, status = 2).also { it.start() }.use { device ->
            TcpCommListener(device.port).use { link ->
                try {
                    ExtPrinterFactory.createEscPosPrinter(link, 384).print(TextLine().addUnit(TextUnit("Hello")))
                } catch (e: PrintException) {
                    println("Out-of-paper printer: PrintException ${e.errCode}: ${e.message}")
                }
            }
        }
    }
}
