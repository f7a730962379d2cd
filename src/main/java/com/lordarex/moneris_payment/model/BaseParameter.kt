/*
 * Serializable device details; absent fields decode as type 0 and an empty serial.
 */
package com.lordarex.moneris_payment.model

import kotlinx.serialization.Serializable

@Serializable
data class BaseParameter(
    val deviceType: Int = 0,
    val deviceSerial: String? = ""
)
