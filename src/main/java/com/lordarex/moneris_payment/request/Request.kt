package com.lordarex.moneris_payment.request

/** One terminal action; amount is in cents and null for a cancel. */
data class Request(
    val idempotencyKey: String,
    val action: String,
    val amount: String?
)
