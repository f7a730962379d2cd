/*
 * Builds a scaler over TCP from the stored host:port, lets its weight listener complete a deferred
 * with the first stable net weight, and waits a bounded time for it. Every outcome is a
 * ScaleResponse: code 1 for a bad address or an unreachable scale, code 2 for a timeout, and
 * otherwise the weight.
 */
package com.lordarex.moneris_payment.scale

import android.app.Service
import com.example.io.TcpCtrl
import com.example.scaler.AclasScaler
import com.lordarex.moneris_payment.server.ScaleResponse
import com.lordarex.moneris_payment.util.AppSharedPref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Reads one stable weight: opens the scale at the address setting, waits for a stable weight frame
 * and closes the scale again.
 */
class ScaleService(private val service: Service) {

    suspend fun handleResponse(): ScaleResponse = withContext(Dispatchers.IO) {
        val address = AppSharedPref.getInstance(service).scaleAddress
        // Splitting at the last colon turns the default localhost:5002 into host localhost and
        // port 5002; a missing or non-numeric port returns code 1 before any connection is made.
        val host = address.substringBeforeLast(':')
        val port = address.substringAfterLast(':').toIntOrNull()
            ?: return@withContext ScaleResponse(1, "Invalid scale address $address")
        val stableWeight = CompletableDeferred<Double>()
        val scaler = AclasScaler(TcpCtrl(host, port))
        // Unstable readings never complete the deferred, and completing it again after the first
        // stable reading is ignored, so only that first reading counts.
        scaler.setWeightListener { weight -> if (weight.isStable) stableWeight.complete(weight.netWeight) }
        if (!scaler.open()) {
            return@withContext ScaleResponse(1, "The scale at $address cannot be reached")
        }
        try {
            // After 5000 ms without a stable reading this gives null, which is answered with code
            // 2.
            val weight = withTimeoutOrNull(STABLE_WEIGHT_TIMEOUT_MILLIS) { stableWeight.await() }
            if (weight == null) ScaleResponse(2, "No stable weight from the scale") else ScaleResponse(weight = weight)
        } finally {
            // Being in finally, the close also runs when the caller is cancelled during the wait.
            scaler.close()
        }
    }

    companion object {
        private const val STABLE_WEIGHT_TIMEOUT_MILLIS = 5000L
    }
}
