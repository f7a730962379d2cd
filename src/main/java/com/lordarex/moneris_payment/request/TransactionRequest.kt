package com.lordarex.moneris_payment.request

/** The transaction MonerisService sends to the terminal, serialised with Gson. */
data class TransactionRequest(
    val apiVersion: String,
    val dataId: String,
    val dataTimestamp: String,
    val data: RequestList
)
