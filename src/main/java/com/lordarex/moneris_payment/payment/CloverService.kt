/*
 * Runs one sale or refund on a Clover device over a secure WebSocket and turns the device's answer
 * into a JSON string for the caller. The init block creates the connector from a configuration
 * built from the terminal address and the stored auth token. handleTransaction registers the
 * listener and opens the connection. The listener starts the sale or refund once the device is
 * ready, and the sale or refund callback completes a one-shot result that handleTransaction
 * returns. getPairingCode opens the connection without the listener and returns the first pairing
 * code the device sends, and a successful pairing saves the new auth token for later instances.
 */
package com.lordarex.moneris_payment.payment

import android.content.Context
import android.util.Log

import com.clover.remote.client.CloverConnectorFactory
import com.clover.remote.client.ICloverConnector
import com.clover.remote.client.ICloverConnectorListener
import com.clover.remote.client.MerchantInfo
import com.clover.remote.client.WebSocketCloverDeviceConfiguration
import com.clover.remote.client.messages.AuthResponse
import com.clover.remote.client.messages.BaseResponse
import com.clover.remote.client.messages.CapturePreAuthResponse
import com.clover.remote.client.messages.CheckBalanceResponse
import com.clover.remote.client.messages.CloseoutResponse
import com.clover.remote.client.messages.CloverDeviceErrorEvent
import com.clover.remote.client.messages.CloverDeviceEvent
import com.clover.remote.client.messages.ConfirmPaymentRequest
import com.clover.remote.client.messages.CustomActivityResponse
import com.clover.remote.client.messages.CustomerProvidedDataEvent
import com.clover.remote.client.messages.DisplayReceiptOptionsResponse
import com.clover.remote.client.messages.IncrementPreauthResponse
import com.clover.remote.client.messages.InvalidStateTransitionResponse
import com.clover.remote.client.messages.ManualRefundResponse
import com.clover.remote.client.messages.MessageFromActivity
import com.clover.remote.client.messages.PreAuthResponse
import com.clover.remote.client.messages.PrintJobStatusResponse
import com.clover.remote.client.messages.PrintManualRefundDeclineReceiptMessage
import com.clover.remote.client.messages.PrintManualRefundReceiptMessage
import com.clover.remote.client.messages.PrintPaymentDeclineReceiptMessage
import com.clover.remote.client.messages.PrintPaymentMerchantCopyReceiptMessage
import com.clover.remote.client.messages.PrintPaymentReceiptMessage
import com.clover.remote.client.messages.PrintRefundPaymentReceiptMessage
import com.clover.remote.client.messages.PrintRequest
import com.clover.remote.client.messages.ReadCardDataResponse
import com.clover.remote.client.messages.RefundPaymentRequest
import com.clover.remote.client.messages.RefundPaymentResponse
import com.clover.remote.client.messages.ResetDeviceResponse
import com.clover.remote.client.messages.RetrieveDeviceStatusResponse
import com.clover.remote.client.messages.RetrievePaymentResponse
import com.clover.remote.client.messages.RetrievePendingPaymentsResponse
import com.clover.remote.client.messages.RetrievePrintersResponse
import com.clover.remote.client.messages.SaleRequest
import com.clover.remote.client.messages.SaleResponse
import com.clover.remote.client.messages.SignatureResponse
import com.clover.remote.client.messages.TipAdjustAuthResponse
import com.clover.remote.client.messages.TipResponse
import com.clover.remote.client.messages.VaultCardResponse
import com.clover.remote.client.messages.VerifySignatureRequest
import com.clover.remote.client.messages.VoidPaymentRefundResponse
import com.clover.remote.client.messages.VoidPaymentResponse
import com.clover.remote.message.TipAddedMessage
import com.google.gson.Gson
import com.lordarex.moneris_payment.request.DataResponse
import com.lordarex.moneris_payment.request.ErrorResponse
import com.lordarex.moneris_payment.request.ResponseDetails
import com.lordarex.moneris_payment.request.TransactionResponse
import com.lordarex.moneris_payment.server.MonerisPaymentRequest
import com.lordarex.moneris_payment.util.AppSharedPref
import com.lordarex.moneris_payment.util.SecurityUtils

import java.net.URI
import java.security.KeyStore

import kotlinx.coroutines.CompletableDeferred

class CloverService(
    private val context: Context,
    private val request: MonerisPaymentRequest
) {
    /**
     * Holds the JSON outcome of the transaction. A CompletableDeferred completes only once, so the
     * first of the sale, refund, disconnect or invalid-type paths to call complete wins and later
     * calls are ignored. It is never reset, so an instance serves one transaction.
     */
    private val transactionResult = CompletableDeferred<String>()
    /**
     * Filled by the configuration's onPairingCode callback and awaited by getPairingCode; only the
     * first code sent is kept.
     */
    private val pairingCode = CompletableDeferred<String>()
    /**
     * Supplies the auth token read when the configuration is built, and stores the new token on
     * pairing success.
     */
    private val appSharedPref = AppSharedPref.getInstance(context)
    /**
     * Declared without an initializer and assigned in the init block, which runs after config and
     * cloverListener are set because Kotlin runs property initializers and init blocks in
     * declaration order.
     */
    private var cloverConnector: ICloverConnector?
    var trustStore: KeyStore = SecurityUtils.createTrustStore(true)
    private val config = object : WebSocketCloverDeviceConfiguration(
        URI.create("wss://${request.terminalIP}:${request.terminalPort}/remote_pay"),
        request.applicationId,
        trustStore,
        "Clover POS",
        "Aisle 3",
        appSharedPref.authToken
    ) {
        // Completing pairingCode resumes getPairingCode; any further codes find the deferred
        // already complete and are dropped.
        override fun onPairingCode(code: String) {
            Log.d("CloverService", "Pairing code: $code")
            this@CloverService.pairingCode.complete(code)
        }

        // Saving the token in shared preferences lets the next CloverService built with this
        // context pass it to its configuration.
        override fun onPairingSuccess(authToken: String) {
            Log.d("CloverService", "Pairing success")
            appSharedPref.authToken = authToken
        }
    }

    private val cloverListener = object : ICloverConnectorListener {
        // Activity start is only logged; activity end below is the callback that can close the
        // session.
        override fun onDeviceActivityStart(deviceEvent: CloverDeviceEvent?) {
            Log.d("CloverService", "Device activity started: ${deviceEvent?.message}")
        }

        override fun onDeviceActivityEnd(deviceEvent: CloverDeviceEvent?) {
            Log.d("CloverService", "Device activity ended: ${deviceEvent?.message}")
            // A device activity ending closes the connector only once the sale or refund has its
            // result, so the screens shown during the transaction do not end the session.
            if (transactionResult.isCompleted) dispose()
        }

        override fun onDeviceError(deviceErrorEvent: CloverDeviceErrorEvent?) {
            Log.e("CloverService", "Device error: ${deviceErrorEvent?.message}")
        }

        // This and the other callbacks that only log leave the result untouched, so pre-auth,
        // closeout, void, tip or print events never end handleTransaction.
        override fun onPreAuthResponse(response: PreAuthResponse?) {
            Log.d("CloverService", "PreAuth response: ${response?.payment?.amount}")
        }

        override fun onAuthResponse(response: AuthResponse?) {
            Log.d("CloverService", "Auth response: ${response?.payment?.amount}")
        }

        override fun onTipAdjustAuthResponse(response: TipAdjustAuthResponse?) {
            Log.d("CloverService", "Tip Adjust Auth response: ${response?.message}")
        }

        override fun onCapturePreAuthResponse(response: CapturePreAuthResponse?) {
            Log.d("CloverService", "Capture PreAuth response: ${response?.message}")
        }

        override fun onIncrementPreAuthResponse(response: IncrementPreauthResponse?) {
            Log.d("CloverService", "Increment PreAuth response: ${response?.message}")
        }

        // Every signature request is accepted as it arrives, so the sale continues without
        // operator input on this side.
        override fun onVerifySignatureRequest(request: VerifySignatureRequest?) {
            Log.d("CloverService", "Verify Signature request received")
            cloverConnector?.acceptSignature(request)
        }

        // Payment confirmations are likewise accepted as they arrive; if the request itself is
        // null, a null payment is passed on.
        override fun onConfirmPaymentRequest(request: ConfirmPaymentRequest?) {
            Log.d("CloverService", "Confirm Payment request received")
            cloverConnector?.acceptPayment(request?.payment)
        }

        override fun onCloseoutResponse(response: CloseoutResponse?) {
            Log.d("CloverService", "Closeout response: ${response?.batch?.id}")
        }

        // A sale counts as successful only when the response reports isSale and carries a payment.
        // The result is completed before the receipt is printed, so the awaiting caller can resume
        // while printing is still pending. A failed sale's reason becomes the error text, or the
        // general text when the reason is null.
        override fun onSaleResponse(response: SaleResponse?) {
            if (response == null) {
                Log.e("CloverService", "SaleResponse is null")
                transactionResult.complete(generateErrorResponse("SaleResponse is null"))
                return
            }
            if (response.isSale && response.payment != null) {
                transactionResult.complete(generateSuccessResponse(response))
                val payment = response.payment
                Log.i("CloverService", "Sale successful. Payment ID: ${payment.id}, Amount: ${payment.amount}")
                // The receipt goes to the device's default printer (no print device id).
                val printRequest = PrintRequest("Payment ID: ${payment.id}, Amount: ${payment.amount}", payment.id, null)
                cloverConnector?.print(printRequest)
            } else {
                Log.e("CloverService", "Sale failed: ${response.reason} - ${response.result}")
                transactionResult.complete(generateErrorResponse(response.reason))

            }
        }

        override fun onManualRefundResponse(response: ManualRefundResponse?) {
            Log.d("CloverService", "Manual Refund response: ${response?.message}")
        }

        // Mirrors onSaleResponse, except that success needs isSuccess and a refund object.
        override fun onRefundPaymentResponse(response: RefundPaymentResponse?) {
            if (response == null) {
                Log.e("CloverService", "RefundPaymentResponse is null")
                transactionResult.complete(generateErrorResponse("RefundPaymentResponse is null"))
                return
            }
            if (response.isSuccess && response.refund != null) {
                transactionResult.complete(generateSuccessResponse(response))
                val refund = response.refund
                Log.i("CloverService", "Refund successful. Refund ID: ${refund.id}, Amount: ${refund.amount}")
                // The print request carries the refund reason and the id of the original payment, and
                // goes to the device's default printer (no print device id).
                val printRequest = PrintRequest(response.refund.reason, response.refund.payment.id, null)
                cloverConnector?.print(printRequest)
            } else {
                Log.e("CloverService", "Refund failed: ${response.reason} - ${response.result}")
                transactionResult.complete(generateErrorResponse(response.reason))
            }
        }

        override fun onTipAdded(message: TipAddedMessage) {
            Log.d("CloverService", "Tip Added: ${message.tipAmount}")
        }

        override fun onVoidPaymentResponse(response: VoidPaymentResponse?) {
            Log.d("CloverService", "Void Payment response: ${response?.message}")
        }

        override fun onVoidPaymentRefundResponse(response: VoidPaymentRefundResponse?) {
            Log.d("CloverService", "Void Payment Refund response: ${response?.message}")
        }

        // If the sale or refund has already finished, this complete call does nothing and the
        // stored result stays as it was.
        override fun onDeviceDisconnected() {
            Log.w("CloverService", "Device disconnected")
            // On disconnect the result is completed with an error, then the connector is disposed.
            transactionResult.complete(generateErrorResponse("Device disconnected"))
            dispose()
        }

        override fun onDeviceConnected() {
            Log.d("CloverService", "Device connected")
        }

        // Starting the transaction waits for this callback, so sale or refund requests are sent
        // only after the device has reported ready.
        override fun onDeviceReady(merchantInfo: MerchantInfo?) {
            Log.d("CloverService", "Device ready: ${merchantInfo?.deviceInfo}")
            // The match is exact and case-sensitive. Any other transaction type starts nothing and
            // completes the result with an error.
            when (request.transactionType) {
                "Sale" -> processSaleTransaction()
                "Refund" -> processRefundTransaction()
                else -> transactionResult.complete(generateErrorResponse("Invalid transaction type"))
            }
        }

        override fun onVaultCardResponse(response: VaultCardResponse?) {
            Log.d("CloverService", "Vault Card response: ${response?.message}")
        }

        override fun onPrintJobStatusResponse(response: PrintJobStatusResponse?) {
            Log.d("CloverService", "Print Job Status: ${response?.status}")
        }

        override fun onRetrievePrintersResponse(response: RetrievePrintersResponse?) {
            Log.d("CloverService", "Printers Retrieved: ${response?.printers?.size}")
        }

        override fun onPrintManualRefundReceipt(message: PrintManualRefundReceiptMessage?) {
            Log.d("CloverService", "Printed Manual Refund Receipt")
        }

        override fun onPrintManualRefundDeclineReceipt(message: PrintManualRefundDeclineReceiptMessage?) {
            Log.d("CloverService", "Printed Manual Refund Decline Receipt: ${message?.reason}")
        }

        override fun onPrintPaymentReceipt(message: PrintPaymentReceiptMessage?) {
            Log.d("CloverService", "Printed Payment Receipt")
        }

        override fun onPrintPaymentDeclineReceipt(message: PrintPaymentDeclineReceiptMessage?) {
            Log.d("CloverService", "Printed Payment Decline Receipt")
        }

        override fun onPrintPaymentMerchantCopyReceipt(message: PrintPaymentMerchantCopyReceiptMessage?) {
            Log.d("CloverService", "Printed Merchant Copy Receipt")
        }

        override fun onPrintRefundPaymentReceipt(message: PrintRefundPaymentReceiptMessage?) {
            Log.d("CloverService", "Printed Refund Payment Receipt")
        }

        override fun onRetrievePendingPaymentsResponse(response: RetrievePendingPaymentsResponse?) {
            Log.d("CloverService", "Pending Payments Retrieved: ${response?.pendingPayments?.size}")
        }

        override fun onReadCardDataResponse(response: ReadCardDataResponse?) {
            Log.d("CloverService", "Card Data Read: ${response?.cardData?.cardholderName}")
        }

        override fun onMessageFromActivity(message: MessageFromActivity?) {
            Log.d("CloverService", "Message from activity: ${message?.action}")
        }

        override fun onCustomActivityResponse(response: CustomActivityResponse?) {
            Log.d("CloverService", "Custom Activity Response: ${response?.payload}")
        }

        override fun onRetrieveDeviceStatusResponse(response: RetrieveDeviceStatusResponse?) {
            Log.d("CloverService", "Device Status: ${response?.state}")
        }

        override fun onInvalidStateTransitionResponse(response: InvalidStateTransitionResponse?) {
            Log.w("CloverService", "Invalid State Transition: ${response?.reason}")
        }

        override fun onResetDeviceResponse(response: ResetDeviceResponse?) {
            Log.d("CloverService", "Device Reset: ${response?.message}")
        }

        override fun onRetrievePaymentResponse(response: RetrievePaymentResponse?) {
            Log.d("CloverService", "Retrieved Payment: ${response?.payment?.id}")
        }

        override fun onCustomerProvidedData(event: CustomerProvidedDataEvent?) {
            Log.d("CloverService", "Customer Data Provided: ${event?.data}")
        }

        override fun onDisplayReceiptOptionsResponse(response: DisplayReceiptOptionsResponse?) {
            Log.d("CloverService", "Displayed Receipt Options")
        }

        override fun onRequestSignatureResponse(response: SignatureResponse?) {
            Log.d("CloverService", "Signature Response: ${response?.message}")
        }

        override fun onCheckBalanceResponse(response: CheckBalanceResponse?) {
            Log.d("CloverService", "Balance Checked: ${response?.message}")
        }

        override fun onRequestTipResponse(response: TipResponse?) {
            Log.d("CloverService", "Tip Requested: ${response?.tipAmount}")
        }
    }

    /**
     * Runs after the properties above, so config and cloverListener exist when the connector is
     * created; the listener is attached in handleTransaction, not here.
     */
    init {
        cloverConnector = CloverConnectorFactory.createICloverConnector(config)
    }

    /**
     * Only releases the connector; cloverConnector keeps its reference, so a later
     * initializeConnection call reuses the same connector.
     */
    fun dispose() {
        cloverConnector?.dispose()
    }

    /**
     * Disposes the connector first and then reinitializes it. No listener is added here, so device
     * ready never starts a transaction, and the call suspends until onPairingCode supplies a code.
     */
    suspend fun getPairingCode(): String {
        dispose()
        cloverConnector?.initializeConnection()
        return pairingCode.await()
    }

    /**
     * The listener is added before initializeConnection so that the device-ready callback that
     * starts the sale or refund is not missed.
     */
    suspend fun handleTransaction(): String {
        dispose()
        cloverConnector?.addCloverConnectorListener(cloverListener)
        cloverConnector?.initializeConnection()
        // Suspends until a sale or refund callback, a disconnect or an unknown transaction type
        // completes the result. It is not completed on device errors.
        return transactionResult.await()
    }

    /**
     * Scaling and then rounding, rather than truncating, keeps floating-point error from losing a
     * cent: 0.29 times 100 gives 28.999999999999996, which rounds to 29. The idempotency key is
     * passed along with the sale.
     */
    private fun processSaleTransaction() {
        // Amount in cents
        val amount = Math.round(request.baseAmount * 100)
        cloverConnector?.sale(SaleRequest(amount, request.idempotencyKey))
    }

    /**
     * Uses the same cents conversion as a sale; only the amount is set on the refund request.
     */
    private fun processRefundTransaction() {
        val amount = Math.round(request.baseAmount * 100)
        cloverConnector?.refundPayment(RefundPaymentRequest().apply { this.amount = amount })
    }

    /**
     * Copies the payment or refund fields into one ResponseDetails and wraps it as a single-item
     * DataResponse. Any other BaseResponse subtype matches neither branch and keeps empty details.
     */
    private fun generateSuccessResponse(baseResponse: BaseResponse): String {
        val details = ResponseDetails()
        val transactionResponse = TransactionResponse()


        when (baseResponse) {
            is SaleResponse -> {
                details.orderId = baseResponse.payment.id
                details.transactionId = baseResponse.payment.cardTransaction.referenceId
                details.statusCode = baseResponse.result.name
                details.status = baseResponse.reason
                details.approvedAmount = baseResponse.payment.amount.toString()
                details.totalAmount = baseResponse.payment.amount.toString()
                // Tender type is the label of the payment's tender, when the payment carries one.
                details.tenderType = baseResponse.payment.tender?.label
                details.cardType = baseResponse.payment.cardTransaction.cardType.name
                details.authCode = baseResponse.payment.cardTransaction.authCode
                // The action is chosen by a case-insensitive check, while onDeviceReady dispatches
                // on an exact match, so a sale yields purchase and a refund yields
                // independentRefund.
                details.action = if (request.transactionType.equals("Sale", ignoreCase = true)) "purchase" else "independentRefund"

            }

            is RefundPaymentResponse -> {
                // For a refund, the order and payment ids come from the response itself, and the
                // tender label is read through the refund's payment, which may be absent.
                details.orderId = baseResponse.orderId
                details.transactionId = baseResponse.paymentId
                details.statusCode = baseResponse.result.name
                details.status = baseResponse.reason
                details.approvedAmount = baseResponse.refund.amount.toString()
                details.totalAmount = baseResponse.refund.amount.toString()
                details.tenderType = baseResponse.refund.payment?.tender?.label
                details.cardType = baseResponse.refund.cardTransaction.cardType.name
                details.authCode = baseResponse.refund.cardTransaction.authCode
                details.action = if (request.transactionType.equals("Sale", ignoreCase = true)) "purchase" else "independentRefund"

            }
        }

        val dataResponse = DataResponse(listOf(details))
        // The top-level status takes the response message, while the details' status takes the
        // reason.
        transactionResponse.statusCode = baseResponse.result.name
        transactionResponse.status = baseResponse.message
        transactionResponse.data = dataResponse

        // A new Gson instance serializes the response on each call; this JSON string is what
        // transactionResult carries to the caller.
        return Gson().toJson(transactionResponse)
    }

    /**
     * Used for null responses, failed sales or refunds, disconnects and unknown transaction types,
     * so every path that ends the transaction still yields JSON.
     */
    private fun generateErrorResponse(message: String?): String {
        val dataResponse = DataResponse(emptyList())
        // The error payload has empty data and the message as its errors text. A response without
        // a reason gives a general text.
        val errorResponse = ErrorResponse(data = dataResponse, errors = message ?: "Transaction failed")
        return Gson().toJson(errorResponse)
    }
}
