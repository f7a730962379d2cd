// Stand-in for a PAX payment terminal (README: stubs): POSLink DoCredit frames over TCP.
package devices

import java.io.ByteArrayOutputStream
import java.net.Socket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random

/**
 * Reads STX, the FS-separated fields, ETX and the LRC. A bad LRC is answered NAK; otherwise ACK and
 * a T01: a T00 sale (01) or return (02) with a positive amount in cents is approved, a zero amount
 * is declined, any other request is refused.
 */
class PaxTerminal(port: Int = 10009) : TcpDevice(port) {
    private val transactionNumber = AtomicLong(1)

    override fun serve(socket: Socket) {
        val input = socket.getInputStream()
        val output = socket.getOutputStream()
        while (input.read().also { if (it == -1) return } != STX) Unit
        val body = ByteArrayOutputStream()
        do {
            val b = input.read()
            if (b == -1) return
            body.write(b)
        } while (b != ETX)
        if (input.read() != body.toByteArray().fold(0) { acc, b -> acc xor b.toInt() }) {
            output.write(NAK)
            return
        }
        output.write(ACK)
        val fields = String(body.toByteArray(), 0, body.size() - 1).split(FS)
        val type = fields.getOrNull(2)
        val cents = fields.getOrNull(3)?.toLongOrNull()
        val reply = when {
            fields[0] != "T00" || type !in setOf("01", "02") || cents == null ->
                listOf("T01", "1.28", "100001", "INVALID REQUEST")
            cents <= 0 -> listOf("T01", "1.28", "000100", "DECLINE", "DECLINE${US}AMOUNT NOT ALLOWED")
            else -> {
                val number = transactionNumber.getAndIncrement()
                val auth = Random.nextInt(100000, 999999)
                // The card fields are fixed here, where a PAX terminal reports the card that was
                // presented.
                listOf(
                    "T01", "1.28", "000000", "OK",
                    "00${US}APPROVED${US}$auth${US}${Random.nextLong(100000000, 999999999)}${US}$number${US}1",
                    type, "$cents${US}0", "4111${US}0${US}1230${US}${US}${US}${US}01",
                    "$number${US}${fields.getOrNull(5)}${US}${SimpleDateFormat("yyyyMMddHHmmss").format(Date())}",
                    "", "", "", ""
                )
            }
        }
        val frame = (reply.joinToString(FS.toString()) + ETX.toChar()).toByteArray()
        output.write(byteArrayOf(STX.toByte()) + frame + frame.fold(0) { acc, b -> acc xor b.toInt() }.toByte())
    }

    companion object {
        private const val STX = 0x02
        private const val ETX = 0x03
        private const val ACK = 0x06
        private const val NAK = 0x15
        private const val FS = '\u001c'
        private const val US = '\u001f'

        @JvmStatic
        fun main(args: Array<String>) {
            PaxTerminal(args.firstOrNull()?.toInt() ?: 10009).start()
            Thread.currentThread().join()
        }
    }
}
