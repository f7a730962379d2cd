/*
 * Serializable order request; absent fields decode to null, or to an empty row list.
 */
package com.lordarex.moneris_payment.model

import kotlinx.serialization.Serializable

@Serializable
data class DataRequest(
    val baseParameter: BaseParameter? = null,
    val orderRows: List<OrderItem> = emptyList(),
    val orderSummary: OrderSummary? = null
)
