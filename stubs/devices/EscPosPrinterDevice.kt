// Stand-in for an ESC/POS receipt printer (README: stubs): prints what it would print to stdout.
package devices

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.net.Socket
import java.nio.charset.Charset

/**
 * Answers the status request (ESC v) with its status byte (0 ready, 2 out of paper) and shows the
 * job: text (GBK) placed at its absolute position (12 dots a column), barcodes, raster bitmaps as
 * rows of '#', feeds and cuts.
 */
class EscPosPrinterDevice(port: Int = 9100, private val status: Int = 0) : TcpDevice(port) {
    override fun serve(socket: Socket) {
        val input = DataInputStream(BufferedInputStream(socket.getInputStream()))
        val output = socket.getOutputStream()
        val line = StringBuilder()
        val text = ByteArrayOutputStream()
        fun flushText() = line.append(String(text.toByteArray(), Charset.forName("GBK"))).also { text.reset() }
        fun byte() = input.readUnsignedByte()
        while (true) {
            val b = input.read()
            if (b == -1) return
            if (b != 0x1B && b != 0x1D && b != 0x0A) {
                text.write(b)
                continue
            }
            flushText()
            // Unknown commands skip exactly one parameter byte here, while ESC/POS commands take
            // varying numbers of parameters, so a longer command leaves its remaining bytes to
            // print as text.
            when (if (b == 0x0A) 0x0A else (b shl 8) or byte()) {
                0x0A -> println("| $line").also { line.clear() }
                0x1B76 -> output.apply { write(status); flush() }
                0x1B24 -> (byte() or (byte() shl 8)).let { while (line.length < it / 12) line.append(' ') }
                0x1B4A -> println("[feed ${byte()} dots]")
                0x1B40 -> println("[initialize]")
                0x1B1B -> println("[gray level ${byte()}]")
                // ESC 2 is ignored here; an ESC/POS printer resets its line spacing to the
                // default.
                0x1B32 -> Unit
                0x1D56 -> println("------------ cut (mode ${byte()}) ------------")
                0x1D6B -> { byte(); println("[barcode ${String(input.readNBytes(byte())).removePrefix("{B")}]") }
                0x1D76 -> {
                    // The mode byte is read and dropped, so images always show at normal size,
                    // where a printer would scale them in double-width or double-height modes.
                    byte(); byte()
                    val widthBytes = byte() or (byte() shl 8)
                    val height = byte() or (byte() shl 8)
                    repeat(height) {
                        val row = input.readNBytes(widthBytes)
                        println("| " + (0 until widthBytes * 8).joinToString("") { x ->
                            if ((row[x / 8].toInt() shr (7 - x % 8)) and 1 == 1) "#" else " "
                        })
                    }
                }
                else -> byte()
            }
        }
    }

    companion object {
        /** Arguments: the port (default 9100) and "paper-out" to report an empty paper roll. */
        @JvmStatic
        fun main(args: Array<String>) {
            EscPosPrinterDevice(args.getOrNull(0)?.toIntOrNull() ?: 9100, if ("paper-out" in args) 2 else 0).start()
            Thread.currentThread().join()
        }
    }
}
