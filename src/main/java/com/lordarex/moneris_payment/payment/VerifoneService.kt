/*
 * Turns the request into one XML command, sends it on a new socket, collects the reply up to the
 * closing RESPONSE tag and pulls single tags out of it with a regex to build the JSON string.
 * processTransaction starts this work on the IO dispatcher and hands back a Deferred for callers
 * to await. Unknown types, socket failures and results other than APPROVED all come back as
 * ErrorResponse JSON.
 */
package com.lordarex.moneris_payment.payment

import com.google.gson.Gson
import com.lordarex.moneris_payment.request.DataResponse
import com.lordarex.moneris_payment.request.ErrorResponse
import com.lordarex.moneris_payment.request.ResponseDetails
import com.lordarex.moneris_payment.request.TransactionResponse
import com.lordarex.moneris_payment.server.MonerisPaymentRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.io.ByteArrayOutputStream
import java.net.Socket
import java.util.Locale

/**
 * Runs a sale or refund on a Verifone terminal at terminalIP:terminalPort. The terminal speaks
 * Point SCI style XML over TCP: one TRANSACTION (FUNCTION_TYPE PAYMENT, COMMAND CAPTURE for a sale
 * or CREDIT for a refund) answered by one RESPONSE. The answer is the same TransactionResponse or
 * ErrorResponse JSON as CloverService gives.
 */
class VerifoneService(private val request: MonerisPaymentRequest) {

    /**
     * The coroutine runs in its own scope rather than the caller's, so cancelling the awaiting
     * caller leaves the exchange running; "Cancel" is answered with an error without connecting.
     */
    fun processTransaction(): Deferred<String> = CoroutineScope(Dispatchers.IO).async {
        val command = when (request.transactionType) {
            "Sale" -> "CAPTURE"
            "Refund" -> "CREDIT"
            else -> return@async errorJson("Invalid transaction type")
        }
        try {
            toJson(exchange(transactionXml(command)))
        } catch (e: Exception) {
            errorJson(e.message ?: e.toString())
        }
    }

    /**
     * Locale.US keeps a decimal point whatever the device locale, so 10.5 is sent as 10.50.
     */
    private fun transactionXml(command: String): String =
        "<TRANSACTION>" +
            "<FUNCTION_TYPE>PAYMENT</FUNCTION_TYPE>" +
            "<COMMAND>$command</COMMAND>" +
            "<TRANS_AMOUNT>${String.format(Locale.US, "%.2f", request.baseAmount)}</TRANS_AMOUNT>" +
            "<INVOICE>${request.idempotencyKey}</INVOICE>" +
            "</TRANSACTION>"

    /** Sends the XML and reads until the closing RESPONSE tag. */
    private fun exchange(xml: String): String {
        // Each read waits at most paymentWaitSeconds, 30 s by default, before a timeout exception
        // ends the exchange; use closes the socket either way.
        Socket(request.terminalIP, request.terminalPort).use { socket ->
            socket.soTimeout = request.paymentWaitSeconds * 1000
            socket.getOutputStream().apply { write(xml.toByteArray()); flush() }
            val input = socket.getInputStream()
            val reply = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            // The whole buffer is decoded again after each chunk, so a closing tag split across
            // two reads is still found; bytes after it in the same chunk are kept.
            while (!reply.toString().contains("</RESPONSE>")) {
                val read = input.read(buffer)
                // Without this check the loop would spin forever on a closed stream, since read
                // keeps returning -1.
                if (read == -1) throw IllegalStateException("The terminal closed the connection")
                reply.write(buffer, 0, read)
            }
            return reply.toString()
        }
    }

    private fun toJson(reply: String): String {
        // The non-greedy, dot-matches-all pattern lets a value span lines and takes the first
        // occurrence of the tag; a missing tag gives null.
        fun field(name: String) = Regex("<$name>(.*?)</$name>", RegexOption.DOT_MATCHES_ALL).find(reply)?.groupValues?.get(1)
        // A missing RESULT tag counts as not approved.
        if (field("RESULT") != "APPROVED") {
            return errorJson(field("RESPONSE_TEXT") ?: "No result from the terminal")
        }
        val details = ResponseDetails().apply {
            orderId = field("INVOICE")
            transactionId = field("CTROUTD")
            statusCode = field("RESULT_CODE")
            status = field("RESULT")
            approvedAmount = field("APPROVED_AMOUNT")
            totalAmount = field("TRANS_AMOUNT")
            tenderType = field("PAYMENT_TYPE")
            cardType = field("PAYMENT_MEDIA")
            authCode = field("AUTH_CODE")
            action = if (request.transactionType == "Sale") "purchase" else "independentRefund"
        }
        return Gson().toJson(TransactionResponse().apply {
            statusCode = field("RESULT_CODE")
            // The top-level status comes from RESPONSE_TEXT, while details.status keeps RESULT.
            status = field("RESPONSE_TEXT")
            data = DataResponse(listOf(details))
        })
    }

    private fun errorJson(message: String): String =
        Gson().toJson(ErrorResponse(data = DataResponse(emptyList()), errors = message))
}
