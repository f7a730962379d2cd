/*
 * Holds the Request actions that a TransactionRequest carries in its data.
 */
package com.lordarex.moneris_payment.request

class RequestList(val request: Array<Request>)
