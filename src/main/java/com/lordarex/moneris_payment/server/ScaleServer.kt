package com.lordarex.moneris_payment.server

import android.app.Service
import android.util.Log
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.netty.NettyApplicationEngine

class ScaleServer(
    private val service: Service
) {

    private var server: EmbeddedServer<NettyApplicationEngine, NettyApplicationEngine.Configuration>? =
        null

    init {
        server = embeddedServer(Netty, port = 8443, host = "127.0.0.1") {
            module(this, service)
        }

        server?.start(wait = false)
        Log.d("ScaleServer", "Server started at http://localhost:8443")
    }

    fun stop() {
        Log.d("ScaleServer", "Server stopped")
        server?.stop(1000, 2000)
    }
}
