/*
 * Maps the transaction type to a terminal code, turns the amount into whole cents, frames the T00
 * fields, sends them over a new socket and reads one framed reply, then splits that reply on FS to
 * build the JSON string callers get. An unknown type, a socket error or timeout, a checksum
 * mismatch, a closed connection, a malformed reply or a code other than 000000 all come back as
 * ErrorResponse JSON. Success comes back as TransactionResponse JSON.
 */
package com.lordarex.moneris_payment.payment

import android.content.Context
import com.google.gson.Gson
import com.lordarex.moneris_payment.request.DataResponse
import com.lordarex.moneris_payment.request.ErrorResponse
import com.lordarex.moneris_payment.request.ResponseDetails
import com.lordarex.moneris_payment.request.TransactionResponse
import com.lordarex.moneris_payment.server.MonerisPaymentRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.Socket

/**
 * Runs a sale or refund on a PAX terminal at terminalIP:terminalPort with one POSLink DoCredit
 * exchange over TCP: STX, fields separated by FS (sub-fields by US), ETX, then the LRC, the XOR of
 * every byte after STX up to and including ETX. The request is T00 (transaction type 01 sale or 02
 * return, amount in cents, ECR reference = idempotencyKey); the terminal answers T01.
 */
class PaxService(private val context: Context, private val request: MonerisPaymentRequest) {

    /**
     * Socket calls block, so the work runs on the IO dispatcher; "Cancel" and any other unknown
     * type get an error before any connection is opened.
     */
    suspend fun handleTransaction(): String = withContext(Dispatchers.IO) {
        val transactionType = when (request.transactionType) {
            "Sale" -> "01"
            "Refund" -> "02"
            else -> return@withContext errorJson("Invalid transaction type")
        }
        // Rounding rather than truncating keeps a product that lands a hair under a whole number
        // from losing a cent; 10.5 becomes "1050".
        val cents = Math.round(request.baseAmount * 100).toString()
        try {
            // Eleven fields sit at fixed positions, so unused ones are sent as empty strings; the
            // idempotency key sits at index 5.
            val reply = exchange(frame(listOf("T00", VERSION, transactionType, cents, "", request.idempotencyKey, "", "", "", "", "")))
            toJson(reply.split(FS))
        } catch (e: Exception) {
            // Timeouts, LRC mismatches and closed connections thrown below land here; a null
            // message falls back to the exception's toString.
            errorJson(e.message ?: e.toString())
        }
    }

    private fun exchange(frame: ByteArray): String {
        // use closes the socket on return and on any exception.
        Socket(request.terminalIP, request.terminalPort).use { socket ->
            socket.soTimeout = request.paymentWaitSeconds * 1000
            socket.getOutputStream().apply { write(frame); flush() }
            val input = socket.getInputStream()
            // anything before STX (the terminal's ACK) is skipped
            while (read(input) != STX) Unit
            // body collects every byte after STX, ETX included, while lrc XORs the same bytes for
            // the check after the loop.
            val body = ByteArrayOutputStream()
            var lrc = 0
            do {
                val b = read(input)
                body.write(b)
                lrc = lrc xor b
            } while (b != ETX)
            // The byte after ETX must equal that XOR: for a body of 0x41 followed by ETX 0x03, it
            // must be 0x42.
            if (read(input) != lrc) throw IllegalStateException("LRC mismatch in the terminal reply")
            // Drops the trailing ETX and decodes the rest as UTF-8.
            return String(body.toByteArray(), 0, body.size() - 1)
        }
    }

    private fun read(input: InputStream): Int {
        val b = input.read()
        // Turning end of stream into an exception stops the loop that skips to STX from spinning
        // forever, since read keeps returning -1.
        if (b == -1) throw IllegalStateException("The terminal closed the connection")
        return b
    }

    private fun toJson(fields: List<String>): String {
        // split always yields at least one element, so fields[0] exists; the size check guarantees
        // the code and message at indexes 2 and 3.
        if (fields[0] != "T01" || fields.size < 4) return errorJson("Unexpected reply from the terminal")
        // Any code other than 000000 is reported as an error carrying the terminal's message text.
        if (fields[2] != "000000") return errorJson(fields[3])
        // sub gives null when the field or its US-separated part is missing, so a short reply
        // leaves those details null instead of throwing.
        fun sub(index: Int, part: Int) = fields.getOrNull(index)?.split(US)?.getOrNull(part)
        val details = ResponseDetails().apply {
            orderId = sub(8, 1)
            transactionId = sub(8, 0)
            statusCode = sub(4, 0)
            status = sub(4, 1)
            authCode = sub(4, 2)
            approvedAmount = sub(6, 0)
            totalAmount = sub(6, 0)
            tenderType = "CREDIT"
            cardType = sub(7, 6)
            // Only "Sale" and "Refund" get past the type check, so the else branch means a refund.
            action = if (request.transactionType == "Sale") "purchase" else "independentRefund"
        }
        return Gson().toJson(TransactionResponse().apply {
            statusCode = fields[2]
            status = fields[3]
            data = DataResponse(listOf(details))
        })
    }

    private fun errorJson(message: String): String =
        Gson().toJson(ErrorResponse(data = DataResponse(emptyList()), errors = message))

    companion object {
        private const val VERSION = "1.28"
        private const val STX = 0x02
        private const val ETX = 0x03
        private const val FS = '\u001c'
        private const val US = '\u001f'

        private fun frame(fields: List<String>): ByteArray {
            val body = (fields.joinToString(FS.toString()) + ETX.toChar()).toByteArray()
            // The LRC covers the body only, not the leading STX, which is the same rule exchange
            // checks on the reply.
            val lrc = body.fold(0) { acc, b -> acc xor b.toInt() }
            return byteArrayOf(STX.toByte()) + body + lrc.toByte()
        }
    }
}
