package com.lordarex.moneris_payment

import android.hardware.display.DisplayManager
import android.os.Looper
import android.view.Display
import com.lordarex.moneris_payment.server.POSService
import devices.MonerisTerminal
import devices.PaxTerminal
import devices.ScaleDevice
import devices.VerifoneTerminal
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager
import java.time.Duration

/**
 * The Android host's part only: adds a second display (the customer's), starts the stand-in
 * devices (the scale weighing -Dscale.weight kg, default 1.234; none with -Dscale.weight=none),
 * launches MainActivity, starts the service it asked for and keeps the main looper running for
 * -Dserve.seconds (default 600). Not part of the default test run:
 * mvn -q test -Dtest=AppHost -Dserve.seconds=600
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun serve() {
        addCustomerDisplay()
        // A scale.weight that does not parse as a number (such as "none") gives null, so no scale
        // is started.
        val devices = listOf(MonerisTerminal().start(), VerifoneTerminal().start(), PaxTerminal().start()) +
            listOfNotNull(System.getProperty("scale.weight", "1.234").toDoubleOrNull()?.let { ScaleDevice(weightKg = it).start() })
        // setup() runs the activity through create, start and resume. The service the activity
        // asks for is then taken from its started intents.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This only creates the service. onStartCommand is not run with the intent.
        val service = Robolectric.buildService(POSService::class.java, shadowOf(activity).nextStartedService).create()
        println("App started: payments on http://localhost:8080, customer display on http://localhost:8081, scale on http://localhost:8443")
        val end = System.currentTimeMillis() + 1000L * (System.getProperty("serve.seconds") ?: "600").toLong()
        while (System.currentTimeMillis() < end) {
            // Posted work runs only when the paused main looper is idled. Steps of 20 ms keep its
            // clock roughly in step with wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        service.destroy()
        devices.forEach { it.close() }
    }

    companion object {
        /** A second display that DisplayManager lists as a presentation display. */
        fun addCustomerDisplay() {
            // The qualifiers give an 800x480 dp display. The presentation flag can only be set
            // afterwards, through the shadow.
            val id = ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL)
            val displays = RuntimeEnvironment.getApplication().getSystemService(DisplayManager::class.java)!!
            shadowOf(displays.getDisplay(id)).setFlags(Display.FLAG_PRESENTATION)
        }
    }
}
