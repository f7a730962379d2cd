package com.lordarex.moneris_payment.request

/** The JSON of a failed transaction; the routes answer 400 for a body that holds "ERROR". */
class ErrorResponse(
    val statusCode: String = "ERROR",
    val data: DataResponse,
    val errors: String
)
