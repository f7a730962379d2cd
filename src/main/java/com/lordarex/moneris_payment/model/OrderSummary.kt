package com.lordarex.moneris_payment.model

import kotlinx.serialization.Serializable

/**
 * The order's totals, shown beside the summary labels of TemplateRequest. Every field has a default,
 * so absent keys decode as zero.
 */
@Serializable
data class OrderSummary(
    val numberOfItems: Double? = 0.0,
    val discount: Double? = 0.0,
    val charges: Double? = 0.0,
    val total: Double? = 0.0
)
