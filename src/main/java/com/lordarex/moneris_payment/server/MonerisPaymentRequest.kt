package com.lordarex.moneris_payment.server

import kotlinx.serialization.Serializable

/**
 * The JSON body of every payment route. transactionType is "Sale", "Refund" or "Cancel"; the routes
 * set idempotencyKey themselves. Every field has a default, so absent keys still decode.
 */
@Serializable
data class MonerisPaymentRequest(
    val terminalIP: String = "",
    val terminalPort: Int = 0,
    val transactionType: String = "",
    val baseAmount: Double = 0.0,
    val paymentWaitSeconds: Int = 30,
    val applicationId: String? = null,
    var idempotencyKey: String = ""
)
