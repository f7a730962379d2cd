// Stand-in for a Verifone payment terminal (README: stubs): Point SCI style XML over TCP.
package devices

import java.net.Socket
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random

/**
 * Answers each TRANSACTION with one RESPONSE: PAYMENT CAPTURE or CREDIT with a positive amount is
 * approved, a zero or negative amount is declined, anything else fails as an invalid command.
 */
class VerifoneTerminal(port: Int = 5015) : TcpDevice(port) {
    private val counter = AtomicLong(1000)

    override fun serve(socket: Socket) {
        val request = readUntil(socket.getInputStream(), "</TRANSACTION>") ?: return
        fun field(name: String) = Regex("<$name>(.*?)</$name>").find(request)?.groupValues?.get(1)
        val command = field("COMMAND")
        val amount = field("TRANS_AMOUNT")?.toBigDecimalOrNull()
        val reply = StringBuilder("<RESPONSE>")
        fun put(name: String, value: Any?) = reply.append("<$name>$value</$name>")
        if (field("FUNCTION_TYPE") != "PAYMENT" || command !in setOf("CAPTURE", "CREDIT") || amount == null) {
            put("RESPONSE_TEXT", "Invalid command"); put("RESULT", "FAILED"); put("RESULT_CODE", -1)
            put("TERMINATION_STATUS", "FAILURE")
        } else if (amount.signum() <= 0) {
            put("RESPONSE_TEXT", "DECLINED: invalid amount"); put("RESULT", "DECLINED"); put("RESULT_CODE", 6)
            put("TERMINATION_STATUS", "SUCCESS")
        } else {
            put("RESPONSE_TEXT", if (command == "CAPTURE") "APPROVAL" else "CREDIT APPROVED")
            put("RESULT", "APPROVED"); put("RESULT_CODE", if (command == "CAPTURE") 5 else 4)
            put("TERMINATION_STATUS", "SUCCESS"); put("INVOICE", field("INVOICE"))
            put("TRANS_AMOUNT", amount); put("APPROVED_AMOUNT", amount)
            put("AUTH_CODE", Random.nextInt(100000, 999999)); put("CTROUTD", counter.incrementAndGet())
            // Payment type and media are fixed here; a Verifone terminal reports the card that was
            // used.
            put("PAYMENT_TYPE", "CREDIT"); put("PAYMENT_MEDIA", "VISA")
        }
        socket.getOutputStream().write(reply.append("</RESPONSE>").toString().toByteArray())
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            VerifoneTerminal(args.firstOrNull()?.toInt() ?: 5015).start()
            Thread.currentThread().join()
        }
    }
}
