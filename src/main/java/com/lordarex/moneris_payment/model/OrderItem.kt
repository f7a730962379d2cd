/*
 * Holds one order row's name, color, quantity, price and amount for kotlinx serialization.
 */
package com.lordarex.moneris_payment.model

import kotlinx.serialization.Serializable

/**
 * Omitted numbers default to 0.0 and omitted text to null.
 */
@Serializable
data class OrderItem(
    val itemName: String? = null,
    val orderRowColor: String? = null,
    val quantity: Double? = 0.0,
    val price: Double? = 0.0,
    val amount: Double? = 0.0
)
