package com.lordarex.moneris_payment.request

/** The JSON a payment service answers with for a completed transaction. */
class TransactionResponse {
    /**
     * Gson leaves null fields out of its JSON by default.
     */
    var statusCode: String? = null
    var status: String? = null
    var data: DataResponse? = null
}
