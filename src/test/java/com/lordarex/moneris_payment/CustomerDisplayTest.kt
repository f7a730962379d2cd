/*
 * Drives the customer display through its HTTP routes on port 8081 and checks what POSService's
 * presentation shows. Each test instance adds a presentation display before creating the service.
 * It then posts JSON with show, which pumps the main looper until a condition holds or ten seconds
 * pass. Finally it reads views from the presentation's binding. The home test serves generated
 * PNGs from its own local HTTP server. The order test lays out the root at 800 by 480 so the
 * RecyclerView creates its row holders.
 */
package com.lordarex.moneris_payment

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.lordarex.moneris_payment.server.POSService
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class CustomerDisplayTest {
    /**
     * The display is added before create, so it is already listed when the service starts; screen
     * below needs presentation to be non-null.
     */
    private val service = run {
        AppHost.addCustomerDisplay()
        Robolectric.buildService(POSService::class.java).create()
    }
    /**
     * Property initializers run in order, so service exists here; the !! throws if the service
     * made no presentation.
     */
    private val screen = service.get().presentation!!.binding

    @After
    fun stop() {
        service.destroy()
    }

    /** Posts to the CDS server, then runs the main looper until [done] holds. */
    private fun show(route: String, json: String, done: () -> Boolean = { true }): String {
        // Only the reply body is kept; the status code is not checked by show.
        val answer = post("http://localhost:8081/$route", json).second
        val end = System.currentTimeMillis() + 10_000
        // The do-while idles the looper at least once. With the default done it idles once and
        // returns; otherwise it stops when done holds or after 10 s, without failing itself,
        // leaving the assertions to fail.
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (!done() && System.currentTimeMillis() < end)
        return answer
    }

    /**
     * Port 0 lets the system pick a free port, read back through address.port. Every path answers
     * the same 8x8 RGB PNG, so each logo and slide URL loads an image.
     */
    private fun imageServer() = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/") { exchange ->
            val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }
            // The exact PNG size is sent as the length, so the client reads the body to its end.
            exchange.sendResponseHeaders(200, png.size().toLong())
            exchange.responseBody.use { it.write(png.toByteArray()) }
        }
        start()
    }

    @Test
    fun homeShowsClientLogosAndCyclesSlides() {
        val images = imageServer()
        val url = "http://localhost:${images.address.port}"
        val home = screen.layoutHome
        show("ShowCDSHome", """{"logoFinalPOS":"$url/pos.png","logoClient":"$url/client.png","clientName":"Corner Shop",
            "slideURLs":["$url/1.png","$url/2.png"],"slideDelay":1}""") {
            // The wait ends only when both logos and the switcher's current slide have drawables.
            home.imgLogo.drawable != null && home.imgClientLogo.drawable != null && home.imageSwitcher.currentView.let { (it as ImageView).drawable != null }
        }
        // stop(0) shuts the image server at once; the images it served are already set.
        images.stop(0)
        assertEquals(View.VISIBLE, home.root.visibility)
        assertEquals("Corner Shop", home.txtClientName.text.toString())
        assertNotNull(home.imgLogo.drawable)
        val first = (home.imageSwitcher.currentView as ImageView).drawable
        assertNotNull(first)
        // Advancing the looper clock one second, the slideDelay sent above, lets the switcher move
        // on; the assertion below requires a different drawable object in the new current view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val second = (home.imageSwitcher.currentView as ImageView).drawable
        assertNotNull(second)
        assertNotSame(first, second)
    }

    @Test
    fun templateAndDataFillTheOrderScreen() {
        // Labels come from the template post and the figures from the data post; the assertions
        // read both.
        show("ShowCDSTemplate", """{"clientName":"Corner Shop","itemNameLabel":"Item","quantityLabel":"Qty","priceLabel":"Price",
            "amountLabel":"Amount","numberOfItemsNameLabel":"Items","discountLabel":"Discount","chargesLabel":"Tax","totalLabel":"Total"}""")
        show("ShowCDSData", """{"orderRows":[{"itemName":"Coffee","orderRowColor":"#FFEEEEEE","quantity":2,"price":1.5,"amount":3.0},
            {"itemName":"Bagel","orderRowColor":"#FFCCE5FF","quantity":1,"price":2.25,"amount":2.25}],
            "orderSummary":{"numberOfItems":3,"discount":0.5,"charges":0.68,"total":5.43}}""")
        val order = screen.layoutPayment
        assertEquals(View.VISIBLE, order.root.visibility)
        assertEquals(View.GONE, screen.layoutHome.root.visibility)
        assertEquals("Item" to "Amount", order.txtItemLabel.text.toString() to order.txtAmountLabel.text.toString())
        // The count shows as label, colon and value: "Items" with 3 gives "Items: 3".
        assertEquals("Items: 3", order.txtChange.text.toString())
        assertEquals("Tax: 0.68", order.txtTax.text.toString())
        assertEquals("Total: 5.43", order.txtTotal.text.toString())
        // RecyclerView creates row holders only during layout, so the root is measured and laid
        // out at 800 by 480 before a holder is looked up.
        screen.root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY))
        screen.root.layout(0, 0, 800, 480)
        val row = order.rvOrders.findViewHolderForAdapterPosition(1) as com.lordarex.moneris_payment.ui.OrderAdapter.RowHolder
        assertEquals("Bagel" to "2.25", row.itemName.text.toString() to row.amount.text.toString())
        // orderRowColor "#FFCCE5FF" ends up as the row background's ARGB color.
        assertEquals(0xFFCCE5FF.toInt(), (row.itemView.background as ColorDrawable).color)
    }

    @Test
    fun paymentShowsItsAmountsAndAnEmptyBodyKeepsDefaults() {
        show("ShowCDSPayment", """{"titleLabel":"Please pay","totalLabel":"Total","total":25.5,"paymentLabel":"Paid","payment":20,
            "tipChargeDueLabel":"Due","tipChargeDue":5.5}""")
        val pay = screen.layoutPay
        assertEquals(View.VISIBLE, pay.root.visibility)
        assertEquals("Please pay", pay.txtTitle.text.toString())
        // Amounts are shown with two decimals: 25.5 gives "25.50" and 20 gives "20.00".
        assertEquals(listOf("25.50", "20.00", "5.50"), listOf(pay.txtTotal, pay.txtPayment, pay.txtTipChargeDue).map { it.text.toString() })
        // An empty body is still accepted and answered with the same confirmation text.
        assertEquals("Showing CDS Payment", show("ShowCDSPayment", "{}"))
        // With no fields sent, the title falls back to empty and the total to 0.00.
        assertEquals(listOf("", "0.00"), listOf(pay.txtTitle.text.toString(), pay.txtTotal.text.toString()))
    }
}
