/*
 * Holds the labels and amounts for one payment, with every field defaulted so partial payloads
 * still deserialize.
 */
package com.lordarex.moneris_payment.model

import kotlinx.serialization.Serializable

/**
 * Missing amounts decode as 0.0, but an explicit null stays null, so readers must handle both.
 */
@Serializable
data class PaymentRequest(
    val titleLabel: String? = null,
    val totalLabel: String? = null,
    val paymentLabel: String? = null,
    val tipChargeDueLabel: String? = null,
    val total: Double? = 0.0,
    val payment: Double? = 0.0,
    val tipChargeDue: Double? = 0.0,
    val baseParameter: BaseParameter? = null,
)
