/*
 * One transaction's result fields, all null at first; the payment services fill them after an
 * approval, and Gson leaves out any that stay null.
 */
package com.lordarex.moneris_payment.request

class ResponseDetails {
    var orderId: String? = null
    var transactionId: String? = null
    var statusCode: String? = null
    var status: String? = null
    var approvedAmount: String? = null
    var totalAmount: String? = null
    var tenderType: String? = null
    var cardType: String? = null
    var authCode: String? = null
    var action: String? = null
}
