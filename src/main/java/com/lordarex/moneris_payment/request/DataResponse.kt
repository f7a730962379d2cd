/*
 * Wraps the ResponseDetails list that the payment services' JSON carries under data.
 */
package com.lordarex.moneris_payment.request

class DataResponse(val response: List<ResponseDetails>)
