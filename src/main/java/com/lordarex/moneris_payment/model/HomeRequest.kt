/*
 * Mutable data holder for logo, client name, slide URL and slide delay settings plus a nested
 * BaseParameter, readable by Gson or kotlinx serialization.
 */
package com.lordarex.moneris_payment.model

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing JSON keys fall back to empty strings, an empty list, zero
 * or null.
 */
@Serializable
data class HomeRequest(
    var logoFinalPOS: String? = "",
    var logoClient: String? = "",
    var clientName: String? = "",
    var slideURLs: List<String> = listOf(),
    var slideDelay: Int? = 0,
    @SerializedName("baseParameter")
    var baseParameter: BaseParameter? = null,
    )
