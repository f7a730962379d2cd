/*
 * Checks POSService's payment routes on port 8080 against Moneris, Verifone and PAX terminal
 * devices, and checks Clover, which takes an applicationId. pay builds each request body from
 * host, port, transaction type and base amount, plus extra fields. Other tests call MonerisService
 * directly against a loopback ServerSocket to check framing, retries and connection errors. One
 * test checks that the servers refuse another loopback address. A service is created per test
 * instance and destroyed after each test.
 */
package com.lordarex.moneris_payment

import com.lordarex.moneris_payment.payment.MonerisService
import com.lordarex.moneris_payment.server.MonerisPaymentRequest
import com.lordarex.moneris_payment.server.POSService
import devices.MonerisTerminal
import devices.PaxTerminal
import devices.VerifoneTerminal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.ConnectException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class PaymentServerTest {
    /**
     * JUnit builds a new instance, and with it a new service, for every test method; stop destroys
     * it afterwards.
     */
    private val service = Robolectric.buildService(POSService::class.java).create()

    @After
    fun stop() {
        service.destroy()
    }

    /**
     * extra is pasted right after baseAmount, so it must start with a comma, as in
     * ,"applicationId":"com.pos.app".
     */
    private fun pay(route: String, port: Int, type: String, amount: Double, extra: String = "") =
        post("http://localhost:8080/$route",
            """{"terminalIP":"localhost","terminalPort":$port,"transactionType":"$type","baseAmount":$amount$extra}""")

    @Test
    fun monerisTerminalApprovesSaleAndRefund() {
        // use closes the terminal when the block ends, even when an assertion throws.
        MonerisTerminal(0).start().use {
            val sale = pay("moneris", it.port, "Sale", 12.34).second
            // 12.34 comes back as amount "1234" and, below, 5.0 as "500": the Moneris reply
            // carries cents.
            assertTrue(sale, sale.contains(""""action":"purchase","amount":"1234","statusCode":"00","status":"Approved""""))
            assertTrue(pay("moneris", it.port, "Refund", 5.0).second.contains(""""action":"independentRefund","amount":"500""""))
            // An unsupported type still answers status 200, with plain text instead of JSON.
            assertEquals(200 to "Invalid transaction type", pay("moneris", it.port, "Void", 5.0))
        }
    }

    @Test
    fun verifoneTerminalApprovesSaleAndRefund() {
        VerifoneTerminal(0).start().use {
            val sale = pay("verifone", it.port, "Sale", 12.34).second
            // Verifone's approvedAmount keeps the decimal form "12.34", unlike the cent strings
            // from Moneris and PAX.
            assertTrue(sale, sale.contains(""""status":"APPROVED","approvedAmount":"12.34""""))
            assertTrue(pay("verifone", it.port, "Refund", 3.5).second.contains(""""action":"independentRefund""""))
            // A zero amount comes back with the decline in an errors field of the body.
            assertTrue(pay("verifone", it.port, "Sale", 0.0).second.contains(""""errors":"DECLINED: invalid amount""""))
        }
    }

    @Test
    fun paxTerminalApprovesSaleAndRefundAndDeclineAnswers400() {
        PaxTerminal(0).start().use {
            val (status, sale) = pay("pax", it.port, "Sale", 12.34)
            assertEquals(200, status)
            assertTrue(sale, sale.contains(""""statusCode":"000000","status":"OK""""))
            assertTrue(sale, sale.contains(""""approvedAmount":"1234""""))
            assertTrue(pay("pax", it.port, "Refund", 2.0).second.contains(""""action":"independentRefund""""))
            // A PAX decline answers status 400 with the shared error JSON, its errors field
            // holding the terminal's text.
            assertEquals(400 to """{"statusCode":"ERROR","data":{"response":[]},"errors":"DECLINE"}""", pay("pax", it.port, "Sale", 0.0))
        }
    }

    @Test
    fun paxReplyWithWrongLrcIsAnError() {
        // A loopback server with backlog 1 answers exactly one connection with a fixed reply.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            thread {
                server.accept().use { socket ->
                    val body = "T01\u001c1.28\u001c000000\u001cOK\u0003".toByteArray()
                    val lrc = body.fold(0) { acc, b -> acc xor b.toInt() }
                    socket.getOutputStream().write(byteArrayOf(6, 2) + body + (lrc xor 1).toByte())
                    // read blocks until the app sends a byte or closes, keeping the socket open
                    // while the reply is checked.
                    socket.getInputStream().read()
                }
            }
            assertEquals(400 to """{"statusCode":"ERROR","data":{"response":[]},"errors":"LRC mismatch in the terminal reply"}""",
                pay("pax", server.localPort, "Sale", 1.0))
        }
    }

    @Test
    fun cloverPairsThenRunsSaleAndRefund() {
        val pairing = pay("clover/getPairingCode", 1, "Sale", 0.0, ""","applicationId":"com.pos.app"""")
        // The pairing route answers bare text, which must be exactly six digits.
        assertTrue(pairing.second, pairing.second.matches(Regex("\\d{6}")))
        val sale = pay("clover", 1, "Sale", 12.34, ""","applicationId":"com.pos.app"""")
        assertEquals(200, sale.first)
        // 12.34 comes back as "1234" in both approvedAmount and totalAmount.
        assertTrue(sale.second, sale.second.contains(""""approvedAmount":"1234","totalAmount":"1234","tenderType":"Credit Card","cardType":"VISA""""))
        assertTrue(pay("clover", 1, "Refund", 4.0, ""","applicationId":"com.pos.app"""").second.contains(""""action":"independentRefund""""))
    }

    @Test
    fun cloverFailedSaleAndMissingApplicationIdAnswer400() {
        assertEquals(400 to """{"statusCode":"ERROR","data":{"response":[]},"errors":"DECLINED"}""",
            pay("clover", 1, "Sale", 0.0, ""","applicationId":"com.pos.app""""))
        // An empty applicationId answers 400 with plain text rather than the error JSON.
        assertEquals(400 to "Invalid request: applicationId cannot be empty", pay("clover", 1, "Sale", 1.0, ""","applicationId":"""""))
    }

    @Test
    fun monerisSendsOneFrameAndReadsAReplySplitOverSeveralWrites() {
        // `{"status":"` is 11 characters, plus 400 and a closing 2, so the reply is 413 bytes,
        // more than one 100-byte chunk.
        val reply = "{\"status\":\"" + "x".repeat(400) + "\"}"
        val frames = mutableListOf<String>()
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val terminal = thread {
                // The loop ends only when close makes accept throw, so a retry would show up as a
                // second frame.
                while (true) {
                    val socket = runCatching { server.accept() }.getOrNull() ?: break
                    socket.use {
                        val input = DataInputStream(it.getInputStream())
                        // Each frame is a two-byte big-endian unsigned length followed by that
                        // many body bytes.
                        val body = ByteArray(input.readUnsignedShort()).also(input::readFully)
                        frames.add(String(body))
                        val output = DataOutputStream(it.getOutputStream())
                        output.writeShort(reply.length); output.flush()
                        // chunked(100) sends 413 bytes as 100, 100, 100, 100 and 13, flushed with
                        // 20 ms pauses, so the reader must keep reading up to the length.
                        reply.chunked(100).forEach { part -> output.write(part.toByteArray()); output.flush(); Thread.sleep(20) }
                    }
                }
            }
            // A fixed idempotencyKey lets the frame text be matched exactly below.
            val request = MonerisPaymentRequest("localhost", server.localPort, "Sale", 1.5, idempotencyKey = "key-1")
            assertEquals(reply, MonerisService(request).processTransaction())
            // Closing the server makes accept throw, ending the loop so join returns.
            server.close()
            terminal.join()
        }
        // One frame shows the split reply was read in full, with no resend.
        assertEquals(1, frames.size)
        // 1.5 is sent as amount "150" in cents, after the key and the purchase action.
        assertTrue(frames[0], frames[0].contains(""""request":[{"idempotencyKey":"key-1","action":"purchase","amount":"150"}]"""))
    }

    @Test
    fun theServersAnswerOnlyOn127001() {
        // another address of this machine, as a client on the network would use one
        val other = InetAddress.getByName("127.0.0.2")
        // Both ports must refuse a connection to 127.0.0.2.
        listOf(8080, 8443).forEach { port -> assertThrows(ConnectException::class.java) { Socket(other, port).close() } }
        assertEquals(400, post("http://127.0.0.1:8080/clover", "{}").first)
    }

    @Test
    fun monerisRetriesWhenTheTerminalClosesBeforeReplying() {
        val reply = """{"status":"Approved"}"""
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            thread {
                // The first connection is closed unanswered and only the second is served, so a
                // matching result shows one retry.
                server.accept().close()
                server.accept().use {
                    DataInputStream(it.getInputStream()).apply { readFully(ByteArray(readUnsignedShort())) }
                    DataOutputStream(it.getOutputStream()).apply { writeShort(reply.length); write(reply.toByteArray()); flush() }
                }
            }
            assertEquals(reply, MonerisService(MonerisPaymentRequest("localhost", server.localPort, "Sale", 1.0)).processTransaction())
        }
    }

    @Test
    fun monerisAnswersTheConnectionErrorAfterItsRetries() {
        // Binding port 0 and closing at once gives a port with nothing listening, so every attempt
        // is refused.
        val port = ServerSocket(0).use { it.localPort }
        val answer = MonerisService(MonerisPaymentRequest("localhost", port, "Sale", 1.0)).processTransaction()
        // After the retries the answer is the exception message, which starts with "Connection
        // refused".
        assertTrue(answer, answer.startsWith("Connection refused"))
    }
}
