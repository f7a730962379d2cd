/*
 * Runs a local Netty HTTP server that answers GET /readScale with the result of a ScaleService
 * built from the hosting Android Service. Constructing ScaleServer starts it, and stop() shuts it
 * down, so each instance owns one server. Every call passes a filter plugin first, which in
 * production builds rejects mismatched Origin hosts, and JSON content negotiation serializes
 * replies.
 */
package com.lordarex.moneris_payment.server

import android.app.Service
import android.util.Log
import com.lordarex.moneris_payment.BuildConfig
import com.lordarex.moneris_payment.scale.ScaleService
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.createApplicationPlugin
import io.ktor.server.application.install
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.netty.NettyApplicationEngine
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.plugins.cors.routing.CORS
import io.ktor.server.response.respond
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import java.net.URI

private const val TAG = "ScaleServer"

private const val ALLOWED_ORIGIN_SUFFIX = ".pos-vendor.example"

private fun isAllowedOrigin(origin: String): Boolean {
    val host = runCatching { URI(origin).host }.getOrNull() ?: return false
    return host.lowercase().endsWith(ALLOWED_ORIGIN_SUFFIX)
}

private val RequestFilterPlugin = createApplicationPlugin("RequestFilterPlugin") {
    onCall { call ->
        Log.d(TAG, "Request Interceptor ${call.request.rawQueryParameters} ${call.response.headers}")

        // Check the origin header against the allowed domain
        val origin = call.request.headers["origin"]
        if (BuildConfig.IS_PRODUCTION) {
            // A request with no Origin header is let through; only one that is present and fails
            // the check gets 403.
            if (origin != null && !isAllowedOrigin(origin)) {
                call.response.status(HttpStatusCode.Forbidden)
                call.respond("Unauthorized host")
            }
        }
    }
}

internal fun module(
    application: Application,
    service: Service
) {
    application.install(RequestFilterPlugin)
    application.install(ContentNegotiation) {
        json()
    }
    application.install(CORS) {
        anyHost()
        allowMethod(HttpMethod.Post)
        allowMethod(HttpMethod.Options)
        allowHeader(HttpHeaders.ContentType)
    }

    application.routing {
        get("/readScale") {
            try {
                // A fresh ScaleService is built for each request, bound to the hosting Service.
                val scaleService = ScaleService(service)
                val response = scaleService.handleResponse()
                call.respond(response)
            } catch (e: Exception) {
                // Any exception from reading the scale becomes a 400 with the exception message as
                // plain text.
                call.response.status(HttpStatusCode.BadRequest)
                call.respond("Invalid request: ${e.message}")
            }
        }
    }
}

class ScaleServer(
    private val service: Service
) {

    private var server: EmbeddedServer<NettyApplicationEngine, NettyApplicationEngine.Configuration>? =
        null

    init {
        server = embeddedServer(Netty, port = 8443, host = "127.0.0.1") {
            module(this, service)
        }

        // wait = false returns at once, so the constructor does not block the calling thread.
        server?.start(wait = false)
        Log.d("ScaleServer", "Server started at http://localhost:8443")
    }

    fun stop() {
        Log.d("ScaleServer", "Server stopped")
        // Gives in-flight calls up to 1000 ms of grace and forces shutdown after 2000 ms.
        server?.stop(1000, 2000)
    }
}
