package com.lordarex.moneris_payment.server

import android.app.Service
import android.util.Log
import com.lordarex.moneris_payment.BuildConfig
import com.lordarex.moneris_payment.payment.CloverService
import com.lordarex.moneris_payment.payment.MonerisService
import com.lordarex.moneris_payment.payment.PaxService
import com.lordarex.moneris_payment.payment.VerifoneService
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
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.net.URI
import java.util.concurrent.atomic.AtomicLong
import kotlin.reflect.typeOf

private const val TAG = "POSHttpServer"

private val RequestFilterPlugin = createApplicationPlugin("RequestFilterPlugin") {
    onCall { call ->
        // Log the incoming header names
        Log.d(TAG,"Request Interceptor ${call.request.headers.names().joinToString()}")
        // Origin filtering applies only to production builds; other builds accept any origin,
        // including none.
        if (BuildConfig.IS_PRODUCTION) {
            // Block requests whose origin is missing or outside the allowed domain
            val host = call.request.headers["origin"]
            // A missing Origin header is refused just like a disallowed one.
            if (host == null || !isAllowedOrigin(host)) {
                call.respond(HttpStatusCode.Forbidden, "Unauthorized host")
            }
        }
    }
}

private fun isAllowedOrigin(origin: String): Boolean {
    // Returns false if the value does not parse as a URI or has no host part. For example,
    // "shopfront.example" without a scheme has no host.
    val originHost = runCatching { URI(origin).host }.getOrNull() ?: return false
    // The leading dot means only subdomains pass: "pay.shopfront.example" matches, but the bare
    // "shopfront.example" and "evilshopfront.example" do not. Host names are case-insensitive, so
    // the host is lowercased first.
    return originHost.lowercase().endsWith(".shopfront.example")
}

/**
 * Extension function to configure the Ktor application.
 */
fun Application.module(service: Service) {

    install(RequestFilterPlugin)
    // Install ContentNegotiation plugin with JSON support
    install(ContentNegotiation) {
        json()
    }

    install(CORS) {
        // CORS accepts any host here, so in production builds origin restriction comes only from
        // RequestFilterPlugin.
        anyHost()
        allowMethod(HttpMethod.Post)
        allowMethod(HttpMethod.Options) // Handle preflight requests
        // Preflight requests only permit the Content-Type request header.
        allowHeader(HttpHeaders.ContentType)
    }

    routing {
        /**
         * Endpoint to handle Moneris payment requests.
         * URL: POST /moneris
         * Description: Receives payment details, processes them via Moneris service.
         */
        post("/moneris") {
            try {
                // Receive and deserialize the JSON payload into MonerisPaymentRequest
                val paymentRequest = call.receiveNullable<MonerisPaymentRequest>()
                    ?: throw CannotTransformContentToTypeException(typeOf<MonerisPaymentRequest>())

                // The server always assigns the key, replacing any value already on the
                // deserialized request.
                paymentRequest.idempotencyKey = generateUniqueIdempotencyKey()

                // Initialize MonerisService with the incoming payment request
                val monerisService = MonerisService(paymentRequest)

                // Process the transaction and obtain the result
                val transactionResult = monerisService.processTransaction()

                // Respond with the transaction result
                call.respond(transactionResult)
            } catch (e: Exception) {
                // Respond with an Invalid Request
                call.response.status(HttpStatusCode.BadRequest)
                // Any exception, including one thrown by the payment service, becomes a 400 that
                // echoes its message. An exception without a message yields "Invalid request:
                // null".
                call.respond("Invalid request: ${e.message}")
            }
        }

        /**
         * Endpoint to handle Verifone payment requests.
         * URL: POST /verifone
         * Description: Receives payment details, processes them via Verifone service.
         */
        post("/verifone") {
            try {
                // Receive and deserialize the JSON payload into MonerisPaymentRequest
                val paymentRequest = call.receiveNullable<MonerisPaymentRequest>()
                    ?: throw CannotTransformContentToTypeException(typeOf<MonerisPaymentRequest>())

                paymentRequest.idempotencyKey = generateUniqueIdempotencyKey()

                val verifoneService = VerifoneService(paymentRequest)
                // Unlike MonerisService, VerifoneService returns a deferred result that must be
                // awaited before responding.
                val transactionResult = verifoneService.processTransaction().await()

                // Respond with the transaction result
                call.respond(transactionResult)
            } catch (e: Exception) {
                // Respond with an Invalid Request
                call.response.status(HttpStatusCode.BadRequest)
                call.respond("Invalid request: ${e.message}")
            }
        }

        /**
         * Endpoint to handle PAX payment requests.
         * URL: POST /pax
         * Description: Receives payment details, processes them via PAX service.
         */
        post("/pax") {
            try {
                // Receive and deserialize the JSON payload into MonerisPaymentRequest
                val paymentRequest = call.receiveNullable<MonerisPaymentRequest>()
                    ?: throw CannotTransformContentToTypeException(typeOf<MonerisPaymentRequest>())

                paymentRequest.idempotencyKey = generateUniqueIdempotencyKey()

                val paxService = PaxService(service, paymentRequest)
                val transactionResult = paxService.handleTransaction()

                // The status comes from a case-sensitive substring check on the result string. The
                // body is returned unchanged either way.
                val statusCode = if (transactionResult.contains("ERROR")) {
                    HttpStatusCode.BadRequest
                } else {
                    HttpStatusCode.OK
                }
                // Respond with the transaction result
                call.response.status(statusCode)
                call.respond(transactionResult)
            } catch (e: Exception) {
                // Respond with an Invalid Request
                call.response.status(HttpStatusCode.BadRequest)
                call.respond("Invalid request: ${e.message}")
            }
        }

        /**
         * Endpoint to get clover pairing code.
         * URL: POST /clover/getPairingCode
         * Description: Receives payment details, initiates and returns pairing code for clover.
         */
        post("/clover/getPairingCode") {
            try {
                // Receive and deserialize the JSON payload into MonerisPaymentRequest
                val paymentRequest = call.receiveNullable<MonerisPaymentRequest>()
                    ?: throw CannotTransformContentToTypeException(typeOf<MonerisPaymentRequest>())

                // applicationId is checked before CloverService is built, so a rejected request
                // never creates or disposes a service. No idempotency key is assigned on this
                // route.
                if (paymentRequest.applicationId.isNullOrEmpty()) {
                    call.response.status(HttpStatusCode.BadRequest)
                    call.respond("Invalid request: applicationId cannot be empty")
                    return@post
                }

                val cloverService = CloverService(service, paymentRequest)

                // Request the pairing code, then dispose and unbind service even if that throws
                val transactionResult = try {
                    cloverService.getPairingCode()
                } finally {
                    cloverService.dispose()
                }

                call.response.status(HttpStatusCode.OK)
                call.respond(transactionResult)
            } catch (e: Exception) {
                // Respond with an Invalid Request
                call.response.status(HttpStatusCode.BadRequest)
                call.respond("Invalid request: ${e.message}")
            }
        }

        /**
         * Endpoint to clover payment requests.
         * URL: POST /clover
         * Description: Receives payment details, processes them via clover service.
         */
        post("/clover") {
            try {
                // Receive and deserialize the JSON payload into MonerisPaymentRequest
                val paymentRequest = call.receiveNullable<MonerisPaymentRequest>()
                    ?: throw CannotTransformContentToTypeException(typeOf<MonerisPaymentRequest>())

                // applicationId is checked before the idempotency key is generated, so rejected
                // requests do not advance the key counter.
                if (paymentRequest.applicationId.isNullOrEmpty()) {
                    call.response.status(HttpStatusCode.BadRequest)
                    call.respond("Invalid request: applicationId cannot be empty")
                    return@post
                }

                paymentRequest.idempotencyKey = generateUniqueIdempotencyKey()

                val cloverService = CloverService(service, paymentRequest)

                // Process the transaction and obtain the result, then dispose and unbind service
                // even if that throws
                val transactionResult = try {
                    cloverService.handleTransaction()
                } finally {
                    cloverService.dispose()
                }

                val statusCode = if (transactionResult.contains("ERROR")) {
                    HttpStatusCode.BadRequest
                } else {
                    HttpStatusCode.OK
                }

                call.response.status(statusCode)

                call.respond(transactionResult)
            } catch (e: Exception) {
                // Respond with an Invalid Request
                call.response.status(HttpStatusCode.BadRequest)
                call.respond("Invalid request: ${e.message}")
            }
        }
    }
}

/**
 * Holds the millisecond value of the last key issued. It starts at 0, so the first key uses the
 * current time.
 */
private val lastIdempotencyMillis = AtomicLong()

/**
 * Keys strictly increase across threads. If the last key was 5000 and two calls land at 5000 ms,
 * they get 5001 and 5002. A clock that moves backwards still yields last + 1.
 */
private fun generateUniqueIdempotencyKey(): String {
    // Timestamp-based key, one millisecond past the last one when two requests share a millisecond
    return "idempotency-key-${lastIdempotencyMillis.updateAndGet { maxOf(it + 1, System.currentTimeMillis()) }}"
}
