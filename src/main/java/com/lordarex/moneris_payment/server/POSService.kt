package com.lordarex.moneris_payment.server

import android.app.Service
import android.content.Intent
import android.hardware.display.DisplayManager
import android.os.IBinder
import com.lordarex.moneris_payment.ui.SecondaryDisplayPresentation
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.netty.NettyApplicationEngine

/**
 * Runs the local servers while the service lives: payments on 8080, the scale on 8443 and, when a
 * presentation display is attached, the customer display on it with its server on 8081. Each listens
 * on this device's loopback address only, so other machines on the network cannot reach them.
 */
class POSService : Service() {
    private var paymentServer: EmbeddedServer<NettyApplicationEngine, NettyApplicationEngine.Configuration>? = null
    private var scaleServer: ScaleServer? = null
    private var cdsServer: EmbeddedServer<NettyApplicationEngine, NettyApplicationEngine.Configuration>? = null
    var presentation: SecondaryDisplayPresentation? = null
        private set

    override fun onCreate() {
        super.onCreate()
        // wait = false lets onCreate return while the server keeps running.
        paymentServer = embeddedServer(Netty, port = 8080, host = "127.0.0.1") { module(this@POSService) }.start(wait = false)
        scaleServer = ScaleServer(this)
        // Only the first presentation display is used. Without one, neither the customer screen
        // nor its 8081 server starts.
        val display = getSystemService(DisplayManager::class.java)
            ?.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)?.firstOrNull()
        if (display != null) {
            val shown = SecondaryDisplayPresentation(this, display).apply { show() }
            presentation = shown
            cdsServer = embeddedServer(Netty, port = 8081, host = "127.0.0.1") { module(shown) }.start(wait = false)
        }
    }

    override fun onDestroy() {
        // The display server stops before the presentation is dismissed. stop waits up to 1 s for
        // a quiet period and 2 s in all.
        cdsServer?.stop(1000, 2000)
        presentation?.dismiss()
        scaleServer?.stop()
        paymentServer?.stop(1000, 2000)
        super.onDestroy()
    }

    /**
     * The service is started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
