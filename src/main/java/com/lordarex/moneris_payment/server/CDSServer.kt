/*
 * Runs a Ktor HTTP module that lets clients drive a secondary customer display by posting JSON.
 * Each call passes a production-only Origin filter, then CORS handling. It is then decoded into a
 * request model and handed to the matching SecondaryDisplayPresentation setter. Only the home
 * route calls show(); the other routes update the presentation whether or not it is showing.
 */
package com.lordarex.moneris_payment.server

import com.lordarex.moneris_payment.BuildConfig
import com.lordarex.moneris_payment.model.DataRequest
import com.lordarex.moneris_payment.model.HomeRequest
import com.lordarex.moneris_payment.model.PaymentRequest
import com.lordarex.moneris_payment.model.TemplateRequest
import com.lordarex.moneris_payment.ui.SecondaryDisplayPresentation

import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.createApplicationPlugin
import io.ktor.server.application.install
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.plugins.cors.routing.CORS
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.post
import io.ktor.server.routing.routing

import java.net.URI

import kotlin.reflect.typeOf

private const val TAG = "CDSServer"

private const val ALLOWED_ORIGIN_SUFFIX = ".vendor.example"

private fun isAllowedOrigin(origin: String): Boolean {
    val originHost = runCatching { URI(origin).host }.getOrNull() ?: return false
    return originHost.lowercase().endsWith(ALLOWED_ORIGIN_SUFFIX)
}

// In production builds, requests with an Origin header outside the allowed domain are rejected.
private val RequestFilterPlugin = createApplicationPlugin(name = "RequestFilterPlugin") {
    onCall { call ->
        if (BuildConfig.IS_PRODUCTION) {
            // Requests without an Origin header skip the check entirely.
            val host = call.request.headers["origin"] ?: return@onCall
            if (!isAllowedOrigin(host)) {
                call.response.status(HttpStatusCode.Forbidden)
                call.respond("Unauthorized host")
            }
        }
    }
}


fun Application.module(secondaryDisplayPresentation: SecondaryDisplayPresentation) {
    install(RequestFilterPlugin)

    install(ContentNegotiation) {
        // JSON content negotiation is what lets receiveNullable decode request bodies into the
        // model classes.
        json()
    }

    install(CORS) {
        // CORS accepts any origin; restricting origins is left to RequestFilterPlugin, which acts
        // only in production builds.
        anyHost()
        allowMethod(HttpMethod.Post)
        allowMethod(HttpMethod.Options)
        allowHeader(HttpHeaders.ContentType)
    }

    routing {
        post("/ShowCDSHome") {
            try {
                // The display is shown before the body is read, so it becomes visible even when
                // decoding then fails.
                if (!secondaryDisplayPresentation.isShowing) secondaryDisplayPresentation.show()
                // A null body is turned into an exception so it reaches the catch and yields a
                // 400, like any decoding error.
                val request: HomeRequest =
                    call.receiveNullable() ?: throw CannotTransformContentToTypeException(
                        typeOf<HomeRequest>()
                    )
                secondaryDisplayPresentation.setHomeScreenData(request)
                call.respondText("Showing CDS Home")
            } catch (e: Exception) {
                call.respondText("Error: ${e.message}", status = HttpStatusCode.BadRequest)
            }
        }

        post("/ShowCDSTemplate") {
            // This route has no try/catch, so decoding failures go to the server's default
            // exception handling instead of the plain-text 400 the other routes send.
            val request: TemplateRequest =
                call.receiveNullable() ?: throw CannotTransformContentToTypeException(
                    typeOf<TemplateRequest>()
                )
            secondaryDisplayPresentation.setTemplate(request)
            call.respondText("Showing CDS Template")
        }


        post("/ShowCDSData") {
            try {
                val request: DataRequest = call.receiveNullable() ?: throw CannotTransformContentToTypeException(typeOf<DataRequest>())
                secondaryDisplayPresentation.setData(request)
                call.respondText("Showing CDS Data")
            } catch (e: Exception) {
                call.respondText("Error: ${e.message}", status = HttpStatusCode.BadRequest)
            }
        }


        post("/ShowCDSPayment") {
            try {
                val request: PaymentRequest = call.receiveNullable() ?: throw CannotTransformContentToTypeException(typeOf<PaymentRequest>())
                secondaryDisplayPresentation.setPayment(request)
                call.respondText("Showing CDS Payment")
            } catch (e: Exception) {
                call.respondText("Error: ${e.message}", status = HttpStatusCode.BadRequest)
            }

        }
    }
}
