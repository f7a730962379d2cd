/*
 * Defines the JSON body shape for a scale reading, with success defaults.
 */
package com.lordarex.moneris_payment.server

import kotlinx.serialization.Serializable

@Serializable
data class ScaleResponse(
    val statusCode: Int = 0,
    val message: String = "Success",
    val weight: Double = 0.0
)
