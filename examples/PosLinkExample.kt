package examples

import android.os.Looper
import com.pax.posproto.aidl.poslink.callback.CallbackHelper
import com.pax.posproto.aidl.poslink.callback.CallbackRegister
import com.pax.posproto.aidl.poslink.callback.authorizecard.AuthorizeCardCallback
import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBack
import com.pax.posproto.aidl.poslink.callback.getpinblock.GetPINBlockCallback
import com.pax.posproto.aidl.poslink.callback.getpinblock.handler.HandleInputPinStart
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputCardNumCallback
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.*
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback
import devices.PosLinkRemote
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The POSLink callbacks driven by the stand-in remote side: A50 account input, then A28 PIN entry. */
@RunWith(RobolectricTestRunner::class)
class PosLinkExample {
    /**
     * Each call builds its own step callback, which only prints the outcome under the given name.
     */
    private fun step(name: String) = object : CurrentStepCallback {
        override fun onSuccess() = println("app: $name succeeded")
        override fun onFail(code: String, message: String) = println("app: $name failed: $code $message")
    }

    /**
     * Counts CVV prompts: the first one answers with a CVV, and every later one takes the skip
     * path.
     */
    private var cvvAsked = 0

    private val callbacks = object : InputAccountCallback, GetPINBlockCallback {
        override fun onInputAccountStart(handler: HandleInputAccountStart) {
            println("app: account asked, sending card number 4111 1111 1111 1111")
            handler.handleInputCardNum("4111111111111111", object : InputCardNumCallback {
                override fun onLuhnCheckResults(results: String) = println("app: Luhn check $results")
                override fun onFail(code: String, message: String) = println("app: card number refused: $code $message")
                override fun onSuccess(pan: String) = println("app: card number accepted, PAN $pan")
            })
        }
        override fun onEnterExpiry(handler: HandleInputExpiry) =
            println("app: expiry asked, sending 1230").also { handler.handleInputExpiry("1230", step("expiry")) }
        override fun onEnterCVV(handler: HandleInputCVV) {
            // cvvAsked++ compares the old value, so this branch runs only on the first prompt. The
            // script asks VCODE twice so both branches run.
            if (cvvAsked++ == 0) println("app: CVV asked, sending 123").also { handler.handleInputCVV("123", step("CVV")) }
            else println("app: CVV asked again, skip supported: ${handler.isSupportSkipInputCVV()}").also { handler.skipInputCVV(step("CVV skip")) }
        }
        override fun onEnterZip(handler: HandleInputZip) = handler.handleInputZip("90210", step("zip"))
        // apps.first() throws NoSuchElementException if the remote offers an empty app list.
        override fun onSelectEMVApp(apps: List<String>, handler: HandleSelectEMVApp) = handler.handleSelectEMVApp(apps.first(), step("EMV app"))
        override fun onSelectLanguage(handler: HandleSelectLanguage) = handler.handleSelectLanguage(step("language"))
        // Processing and remove-card notices need no answer from the app.
        override fun onProcessing(handler: HandleProcessing) = Unit
        override fun onWarnRemoveCard(handler: HandleWarnRemoveCard) = Unit
        override fun onInputPinStart(handler: HandleInputPinStart) {
            println("app: PIN asked")
            handler.handleInputPinStart(object : EnterPinCallBack {
                override fun onAddedPinCharacter() = println("app: PIN character added")
                override fun onClearPin() = println("app: PIN cleared")
            }, step("PIN entry"))
        }
        override fun onAbort() = println("app: aborted")
    }

    @Test
    fun run() {
        // One object serves both the account and the PIN callbacks. No authorize-card callback is
        // offered, so that one answers null.
        CallbackRegister.register(object : CallbackRegister.Provider {
            override fun getPINBlockCallback() = callbacks
            override fun getInputAccountCallback() = callbacks
            override fun getAuthorizeCardCallback(): AuthorizeCardCallback? = null
        })
        val helper = CallbackHelper { false }
        val remote = PosLinkRemote(helper, version = 1)

        // what each side sends reaches the other through the main looper
        fun settle() = shadowOf(Looper.getMainLooper()).idle()

        // Per the class comment, A50 is account input and A28 below is PIN entry.
        helper.selectCallback("A50")
        remote.connect()
        // The connect reply only reaches the helper once the looper runs, so versionName and
        // supportArea are read after settle().
        settle()
        println("app: remote version ${helper.versionName}, secure area ${helper.supportArea}")
        // Each prompt is settled before the next, so answers come back in order. VCODE is asked
        // twice to drive the skip branch.
        listOf("INPUT_ACCOUNT", "EXP_DATE", "VCODE", "VCODE").forEach { remote.ask(it); settle() }

        helper.selectCallback("A28")
        remote.ask("ENTER_PIN")
        // Two characters, a clear, then four more. They are only posted here, and the single
        // settle() below delivers them together with the step result.
        repeat(2) { remote.event("ADD_PIN_CHAR") }
        remote.event("CLEAR_PIN")
        repeat(4) { remote.event("ADD_PIN_CHAR") }
        remote.stepSuccess()
        settle()

        println("remote received: ${remote.received}")
        // Released only after the received log is printed.
        helper.release()
    }
}
