// Stand-in for a Moneris payment terminal (README: stubs): the framed JSON protocol MonerisService speaks.
package devices

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.Socket
import kotlin.random.Random

/**
 * Reads a two-byte big-endian length and that many bytes of JSON, and answers in the same framing:
 * each purchase or independentRefund with a positive amount is approved, a cancel is cancelled, a
 * missing or zero amount is declined and any other action is refused.
 */
class MonerisTerminal(port: Int = 9500) : TcpDevice(port) {
    override fun serve(socket: Socket) {
        val input = DataInputStream(socket.getInputStream())
        val output = DataOutputStream(socket.getOutputStream())
        while (true) {
            val body = ByteArray(input.readUnsignedShort())
            input.readFully(body)
            val reply = answer(JsonParser.parseString(String(body)).asJsonObject).toString().toByteArray()
            output.writeShort(reply.size)
            output.write(reply)
            output.flush()
        }
    }

    private fun answer(request: JsonObject): JsonObject {
        val results = JsonArray()
        for (item in request.getAsJsonObject("data").getAsJsonArray("request")) {
            val asked = item.asJsonObject
            val action = asked.get("action")?.asString
            val amount = asked.get("amount")?.takeIf { !it.isJsonNull }?.asString?.toLongOrNull() ?: 0
            // A positive amount is approved without any card being presented, unlike a Moneris
            // terminal, which authorizes the card it reads.
            val (code, status) = when {
                action == "cancel" -> "00" to "Cancelled"
                action != "purchase" && action != "independentRefund" -> "96" to "Invalid action"
                amount <= 0 -> "05" to "Declined"
                else -> "00" to "Approved"
            }
            results.add(asked.deepCopy().apply {
                addProperty("statusCode", code)
                addProperty("status", status)
                if (status == "Approved") {
                    addProperty("transactionId", Random.nextLong(100000000000, 999999999999).toString())
                    addProperty("authCode", Random.nextInt(100000, 999999).toString())
                }
            })
        }
        val first = results.firstOrNull()?.asJsonObject
        return JsonObject().apply {
            add("apiVersion", request.get("apiVersion"))
            add("dataId", request.get("dataId"))
            addProperty("dataTimestamp", request.get("dataTimestamp")?.asString)
            addProperty("statusCode", first?.get("statusCode")?.asString ?: "96")
            addProperty("status", first?.get("status")?.asString ?: "No request")
            add("data", JsonObject().apply { add("response", results) })
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            MonerisTerminal(args.firstOrNull()?.toInt() ?: 9500).start()
            Thread.currentThread().join()
        }
    }
}
