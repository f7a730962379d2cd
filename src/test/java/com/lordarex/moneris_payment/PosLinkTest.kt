/*
 * Exercises the PosLink callback flow between CallbackHelper and a PosLinkRemote that exchanges
 * messages with it over main-looper handlers. Each test selects a response code, connects the
 * remote and settles the looper. The remote then asks for a state, sends events, succeeds or
 * aborts. The callbacks registered in init record what the app heard, and the remote records what
 * it received. Answers are given inside callbacks through answerAccount, or afterwards through
 * InputAccountHandler's singleton. The tests check that the singleton sends nothing for a state
 * not on top, no CVV skip at version 0 and no area without area support.
 */
package com.lordarex.moneris_payment

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pax.posproto.aidl.poslink.callback.CallbackHelper
import com.pax.posproto.aidl.poslink.callback.CallbackRegister
import com.pax.posproto.aidl.poslink.callback.InputAccountHandler
import com.pax.posproto.aidl.poslink.callback.authorizecard.AuthorizeCardCallback
import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBack
import com.pax.posproto.aidl.poslink.callback.getpinblock.GetPINBlockCallback
import com.pax.posproto.aidl.poslink.callback.getpinblock.handler.HandleInputPinStart
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAreaParams
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputCardNumCallback
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.*
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback
import devices.PosLinkRemote
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PosLinkTest {
    /** What the app side heard, in order. */
    private val heard = mutableListOf<String>()
    /**
     * A test sets this before asking for INPUT_ACCOUNT; the default leaves the request unanswered.
     */
    private var answerAccount: (HandleInputAccountStart) -> Unit = {}
    /**
     * Whatever CallbackHelper passes to this lambda is recorded as "unhandled" and reported as
     * handled by returning true.
     */
    private val helper = CallbackHelper { heard.add("unhandled"); true }

    /**
     * Records a step outcome as "<name> ok" or "<name> failed <code>".
     */
    private fun step(name: String) = object : CurrentStepCallback {
        override fun onSuccess() { heard += "$name ok" }
        override fun onFail(code: String, message: String) { heard += "$name failed $code" }
    }

    /**
     * One object serves the account, card and, through the provider in init, PIN block callbacks.
     * Only account start, expiry, PIN and abort record anything.
     */
    private val callbacks = object : InputAccountCallback, AuthorizeCardCallback {
        override fun onInputAccountStart(handler: HandleInputAccountStart) = answerAccount(handler)
        override fun onEnterExpiry(handler: HandleInputExpiry) { heard += "expiry asked" }
        override fun onEnterZip(handler: HandleInputZip) = Unit
        override fun onEnterCVV(handler: HandleInputCVV) = Unit
        override fun onSelectEMVApp(apps: List<String>, handler: HandleSelectEMVApp) = Unit
        override fun onSelectLanguage(handler: HandleSelectLanguage) = Unit
        override fun onProcessing(handler: HandleProcessing) = Unit
        override fun onWarnRemoveCard(handler: HandleWarnRemoveCard) = Unit
        // The PIN prompt is answered at once with a listener for added and cleared characters and
        // a step named "pin".
        override fun onInputPinStart(handler: HandleInputPinStart) = handler.handleInputPinStart(object : EnterPinCallBack {
            override fun onAddedPinCharacter() { heard += "pin char" }
            override fun onClearPin() { heard += "pin cleared" }
        }, step("pin"))
        override fun onAbort() { heard += "aborted" }
    }

    init {
        // Registered as each test instance is built, before any remote connects.
        CallbackRegister.register(object : CallbackRegister.Provider {
            override fun getPINBlockCallback(): GetPINBlockCallback = callbacks
            override fun getInputAccountCallback(): InputAccountCallback = callbacks
            override fun getAuthorizeCardCallback(): AuthorizeCardCallback = callbacks
        })
    }

    @After
    fun release() = helper.release()

    /**
     * selectCallback runs before connect, so the code is chosen before the remote's first message.
     * settle then delivers what connecting sent.
     */
    private fun remote(code: String, version: Int = 1, area: Boolean = true) =
        PosLinkRemote(helper, version, area).also { helper.selectCallback(code); it.connect(); settle() }

    /** Delivers what was sent to the main looper's handlers. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun cardNumberIsLuhnCheckedAndThePanComesBackInValue2() {
        // The spaces typed are kept in what the remote receives but are absent from the pan given
        // to onSuccess.
        answerAccount = { it.handleInputCardNum("4111 1111 1111 1111", object : InputCardNumCallback {
            override fun onLuhnCheckResults(results: String) { heard += "luhn $results" }
            override fun onFail(code: String, message: String) { heard += "failed $code" }
            override fun onSuccess(pan: String) { heard += "pan $pan" }
        }) }
        val remote = remote("A50")
        remote.ask("INPUT_ACCOUNT")
        settle()
        // The Luhn result arrives before the pan.
        assertEquals(listOf("luhn PASS", "pan 4111111111111111"), heard)
        assertEquals(listOf("ack", "INPUT_ACCOUNT=4111 1111 1111 1111"), remote.received)
    }

    @Test
    fun pinCharactersAddedAndClearedReachThePinListener() {
        val remote = remote("A28")
        remote.ask("ENTER_PIN")
        // Each event reaches the PIN listener in order; stepSuccess then reports the "pin" step as
        // ok.
        remote.event("ADD_PIN_CHAR"); remote.event("CLEAR_PIN"); remote.event("ADD_PIN_CHAR")
        remote.stepSuccess()
        assertEquals(listOf("pin char", "pin cleared", "pin char", "pin ok"), heard)
    }

    @Test
    fun anUnknownResponseCodeDropsLaterMessages() {
        // With A99 selected neither ask reaches a callback, and not even the "unhandled" lambda
        // records anything.
        val remote = remote("A99")
        remote.ask("INPUT_ACCOUNT")
        remote.ask("EXP_DATE")
        assertEquals(emptyList<String>(), heard)
    }

    @Test
    fun aValueForAStateNotOnTopIsNotSent() {
        val remote = remote("A50")
        remote.ask("INPUT_ACCOUNT")
        // INPUT_ACCOUNT is on top, so an expiry value is not sent; received keeps only "ack".
        InputAccountHandler.getInstance().handleInputExpiry("1230", step("expiry"))
        settle()
        assertEquals(listOf("ack"), remote.received)
    }

    @Test
    fun skippingTheCvvNeedsAVersionAboveZero() {
        // At version 0 skipInputCVV returns false and sends nothing. At version 1 it returns true,
        // the remote gets "VCODE=BY_PASS" and the step succeeds.
        val old = remote("A50", version = 0)
        old.ask("VCODE")
        assertEquals(false, InputAccountHandler.getInstance().skipInputCVV(step("skip")))
        settle()
        assertEquals(listOf("ack"), old.received)
        val current = remote("A50", version = 1)
        current.ask("VCODE")
        assertEquals(true, InputAccountHandler.getInstance().skipInputCVV(step("skip")))
        settle()
        assertEquals(listOf("ack", "VCODE=BY_PASS"), current.received)
        // Only the second skip reported an outcome; the refused one called neither method of its
        // step.
        assertEquals(listOf("skip ok"), heard)
    }

    @Test
    fun theSecureInputAreaNeedsAreaSupport() {
        val area = InputAreaParams(0, 200, 480, 120)
        val without = remote("A50", area = false)
        without.ask("INPUT_ACCOUNT")
        // Without area support sendInputArea returns false and sends nothing.
        assertEquals(false, InputAccountHandler.getInstance().sendInputArea(area, null))
        val with = remote("A50", area = true)
        with.ask("INPUT_ACCOUNT")
        assertEquals(true, InputAccountHandler.getInstance().sendInputArea(area, null))
        settle()
        // The remote logs an area message as "area" followed by the state it was sent for.
        assertEquals(listOf("ack", "area INPUT_ACCOUNT"), with.received)
    }

    @Test
    fun aRemoteHandlerBuiltWithACallbackGetsTheReply() {
        val replies = mutableListOf<String?>()
        // This handler is the reply target; it stores the JSON string found under MSG_JSON_KEY in
        // each reply.
        val remote = Handler(Looper.getMainLooper()) { replies += it.data.getString(CallbackHelper.MSG_JSON_KEY); true }
        helper.selectCallback("A50")
        // The request names this handler as its target and puts EXP_DATE on top; the asserts below
        // show the expiry reply reaches it.
        helper.handleAIDLCallback(Message.obtain(remote, CallbackHelper.MSG_INPUT_REQUEST).apply {
            data.putString(CallbackHelper.MSG_JSON_KEY, """{"state":"EXP_DATE"}""")
        })
        InputAccountHandler.getInstance().handleInputExpiry("1230", step("expiry"))
        settle()
        assertEquals(1, replies.size)
        // The reply's value field holds the expiry exactly as entered.
        assertEquals("1230", JSONObject(replies[0]!!).getString("value"))
    }

    @Test
    fun abortReachesBothSides() {
        val remote = remote("A40")
        remote.ask("ENTER_PIN")
        // One abort makes the app's onAbort run and the remote receive "abort" after its "ack".
        remote.abort()
        settle()
        assertEquals(listOf("ack", "abort"), remote.received)
        assertEquals(listOf("aborted"), heard)
    }
}
