package com.lordarex.moneris_payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lordarex.moneris_payment.server.POSService

/** The launcher: starts the service that runs the local servers. */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every onCreate. startService on a running service does not make a second
        // instance but calls onStartCommand again.
        startService(Intent(this, POSService::class.java))
    }
}
