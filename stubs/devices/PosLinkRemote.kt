// Stand-in for the remote POSLink side (README: stubs): the terminal app that drives the callback flows.
package devices

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pax.posproto.aidl.poslink.callback.CallbackHelper
import org.json.JSONObject

/**
 * Sends the app side hello, input requests, area events, step results and aborts through
 * CallbackHelper, and answers what the app sends: its version after the ACK, and each value sent
 * for a state (a card number is Luhn-checked, an expiry date must be MMYY, a CVV 3 or 4 digits or
 * the bypass). Everything it receives is kept in [received].
 */
class PosLinkRemote(
    private val helper: CallbackHelper,
    private val version: Int = 1,
    private val supportArea: Boolean = true
) : Handler(Looper.getMainLooper()) {
    val received = mutableListOf<String>()

    fun connect() = deliver(Message.obtain(this, -257))

    fun ask(state: String, request: JSONObject = JSONObject()) =
        deliver(message(CallbackHelper.MSG_INPUT_REQUEST, request.put("state", state)))

    fun event(state: String, value: String = "") =
        deliver(message(CallbackHelper.MSG_AREA_STATE, JSONObject().put("state", state).put("value", value)))

    fun stepSuccess(reply: JSONObject = JSONObject().put("code", 0)) = deliver(message(CallbackHelper.MSG_STEP_SUCCESS, reply))

    fun stepFailed(code: String, text: String) =
        deliver(message(CallbackHelper.MSG_STEP_FAILED, JSONObject().put("code", code).put("message", text)))

    fun abort() = deliver(Message.obtain(this, -259))

    private fun deliver(message: Message) = helper.handleAIDLCallback(message)

    private fun message(what: Int, json: JSONObject) =
        Message.obtain(this, what).apply { data.putString(CallbackHelper.MSG_JSON_KEY, json.toString()) }

    override fun handleMessage(msg: Message) {
        val state = msg.data.getString(CallbackHelper.MSG_STATE_KEY)
        val value = msg.data.getString(CallbackHelper.MSG_JSON_KEY)?.let { JSONObject(it).optString("value") }
        when (msg.what) {
            CallbackHelper.MSG_ACK -> {
                received += "ack"
                deliver(message(CallbackHelper.MSG_VERSION, JSONObject().put("version_name", version).put("support_area", supportArea)))
            }
            CallbackHelper.MSG_INPUT_REQUEST -> {
                received += "$state=$value"
                if (value != "RESUME_FLOATVIEW" && value != "HIDE_FLOATVIEW") answer(state, value.orEmpty())
            }
            CallbackHelper.MSG_AREA_STATE -> received += "area $state"
            -259 -> received += "abort"
            else -> received += "message ${msg.what}"
        }
    }

    private fun answer(state: String?, value: String) {
        when (state) {
            "INPUT_ACCOUNT" -> {
                val pan = value.filter(Char::isDigit)
                val valid = luhn(pan)
                event(if (valid) "STATE_INPUT_LUHN_CHECK_OK" else "STATE_INPUT_LUHN_CHECK_ERROR", if (valid) "PASS" else "FAIL")
                if (valid) stepSuccess(JSONObject().put("code", 0).put("value2", pan)) else stepFailed("100001", "Invalid card number")
            }
            "EXP_DATE" -> if (Regex("(0[1-9]|1[0-2])\\d\\d").matches(value)) stepSuccess() else stepFailed("100002", "Invalid expiry date")
            "VCODE" -> if (value == "BY_PASS" || Regex("\\d{3,4}").matches(value)) stepSuccess() else stepFailed("100003", "Invalid CVV")
            else -> stepSuccess()
        }
    }

    private fun luhn(pan: String) = pan.length >= 12 && pan.reversed().mapIndexed { i, c ->
        val d = c - '0'
        if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
    }.sum() % 10 == 0
}
