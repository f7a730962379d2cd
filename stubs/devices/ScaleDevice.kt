// Stand-in for the scale (README: stubs): speaks the frames written in AclasScaler's header comment.
package devices

import java.io.DataInputStream
import java.io.OutputStream
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlin.math.roundToInt

/**
 * Sends a stable weight frame every 100 ms, answers hello, PLU mode and PLU read/write commands
 * from its price table (NAK for a bad checksum or an unknown command) and sends dialog messages.
 */
class ScaleDevice(port: Int = 5002, @Volatile var weightKg: Double = 1.234) : TcpDevice(port) {
    private val prices = ConcurrentHashMap<Int, Int>()
    private val hosts = CopyOnWriteArrayList<OutputStream>()

    override fun serve(socket: Socket) {
        val output = socket.getOutputStream()
        hosts.add(output)
        thread(isDaemon = true) {
            while (runCatching { send(output, weightFrame()) }.isSuccess) Thread.sleep(100)
        }
        try {
            val input = DataInputStream(socket.getInputStream())
            while (true) {
                if (input.read().also { if (it == -1) return } != 0x02) continue
                val head = ByteArray(3).also(input::readFully)
                val request = byteArrayOf(0x02) + head + ByteArray((head[2].toInt() and 0xFF) - 4).also(input::readFully)
                send(output, answer(request))
            }
        } finally {
            hosts.remove(output)
        }
    }

    private fun answer(request: ByteArray): ByteArray {
        if (request.size < 7 || checksum(request) != request.last()) return byteArrayOf(NAK)
        val command = request[1].toInt() and 0xFF
        val sub = request[2].toInt() and 0xFF
        val index = ((request[4].toInt() and 0xFF) shl 8) or (request[5].toInt() and 0xFF)
        return when {
            command == 0x55 && sub == 0x38 -> frame(0x38, byteArrayOf(0, 1))
            command == 0x55 && sub == 0x3A -> frame(0x3A, byteArrayOf(0, request[4]))
            command == 0x55 && sub == 0xF9 ->
                frame(0xF9, byteArrayOf(request[4], request[5]) + int(prices[index] ?: 0))
            command == 0x77 && sub == 0xF9 && request.size == 11 -> {
                prices[index] = (6..9).fold(0) { acc, i -> (acc shl 8) or (request[i].toInt() and 0xFF) }
                byteArrayOf(ACK)
            }
            else -> byteArrayOf(NAK)
        }
    }

    /** Shows a message: a dialog frame to every connected host (text padded to six bytes). */
    fun sendDialog(text: String) {
        val frame = frame(0x06, byteArrayOf(1, 0x84.toByte(), 0) + text.padEnd(6).toByteArray())
        hosts.forEach { runCatching { send(it, frame) } }
    }

    private fun weightFrame(): ByteArray {
        val grams = (weightKg * 1000).roundToInt()
        // The weight only changes when set from stdin, so the settling readings a real scale
        // reports as a load comes to rest never appear.
        val body = byteArrayOf(if (grams == 0) 3 else 1) + int(grams) + 3
        return byteArrayOf(0xAB.toByte()) + body + body.fold(0) { acc, b -> acc xor b.toInt() }.toByte()
    }

    private fun frame(sub: Int, data: ByteArray): ByteArray {
        val frame = byteArrayOf(0x02, 0x55, sub.toByte(), (data.size + 5).toByte()) + data + 0
        frame[frame.size - 1] = checksum(frame)
        return frame
    }

    private fun checksum(frame: ByteArray) = (1 until frame.size - 1).fold(0) { acc, i -> acc xor frame[i].toInt() }.toByte()

    private fun int(value: Int) = ByteArray(4) { (value shr (24 - 8 * it)).toByte() }

    private fun send(output: OutputStream, bytes: ByteArray) = synchronized(output) { output.write(bytes); output.flush() }

    companion object {
        private const val ACK: Byte = 0x06
        private const val NAK: Byte = 0x15

        /** Arguments: the weight in kg (default 1.234) and the port (default 5002). Each stdin line is
         *  a new weight, or "dialog <text>" to show a message. */
        @JvmStatic
        fun main(args: Array<String>) {
            val scale = ScaleDevice(args.getOrNull(1)?.toInt() ?: 5002, args.getOrNull(0)?.toDouble() ?: 1.234)
            scale.start()
            generateSequence(::readLine).forEach { line ->
                if (line.startsWith("dialog ")) scale.sendDialog(line.removePrefix("dialog "))
                else line.trim().toDoubleOrNull()?.let { scale.weightKg = it; println("weight $it kg") }
            }
            Thread.currentThread().join()
        }
    }
}
