/*
 * Carries a numeric template type, optional logo and client strings, a set of label strings, and a
 * nested BaseParameter, all as mutable fields.
 */
package com.lordarex.moneris_payment.model

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * With every field defaulted, kotlinx serialization fills any key missing from the input with
 * null, or 0 for templateType.
 */
@Serializable
data class TemplateRequest(
    var templateType: Int = 0,
    var logoFinalPOS: String? = null,
    var logoClient: String? = null,
    var clientName: String? = null,
    var itemNameLabel: String? = null,
    var quantityLabel: String? = null,
    var priceLabel: String? = null,
    var amountLabel: String? = null,
    var numberOfItemsNameLabel: String? = null,
    var discountLabel: String? = null,
    var chargesLabel: String? = null,
    var totalLabel: String? = null,
    @SerializedName("baseParameter")
    var baseParameter: BaseParameter? = null
)
