/*
 * Holds the state behind the customer screen: the last template, whose labels later data calls
 * reuse, an adapter for the order rows, and downloaded slides cycled by a runnable that reposts
 * itself. Each public setter posts its work to a main-looper Handler, which picks the visible
 * layout and fills its views. Images load on background threads that post their results back. The
 * posted blocks need onCreate to have run first, which showing the presentation does.
 */
package com.lordarex.moneris_payment.ui

import android.app.Presentation
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.View
import android.widget.ImageSwitcher
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.lordarex.moneris_payment.R
import com.lordarex.moneris_payment.databinding.SecondaryDisplayLayoutBinding
import com.lordarex.moneris_payment.model.DataRequest
import com.lordarex.moneris_payment.model.HomeRequest
import com.lordarex.moneris_payment.model.PaymentRequest
import com.lordarex.moneris_payment.model.TemplateRequest
import java.net.URL
import java.util.Locale
import kotlin.concurrent.thread

/**
 * The customer's screen on the second display. It shows one of its three layouts at a time: home
 * (logos, client name, slides), the order (template labels, rows and summary) or the payment. The
 * setters may be called from any thread; every view change runs on the main thread.
 */
class SecondaryDisplayPresentation(context: Context, display: Display) :
    Presentation(context, display, R.style.AppTheme) {

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: SecondaryDisplayLayoutBinding
        private set
    private val main = Handler(Looper.getMainLooper())
    private val orderAdapter = OrderAdapter()
    /**
     * setData takes its summary labels from here; before any setTemplate call they come from a
     * default TemplateRequest.
     */
    private var template = TemplateRequest()
    /**
     * Slide state is read and written only on the main thread, so the cycling runnable and a newly
     * loaded set never run at the same time.
     */
    private var slides: List<Bitmap> = emptyList()
    private var slideIndex = 0
    private var slideDelayMillis = 0L
    /**
     * With three slides the index goes 0, 1, 2, 0; each run reposts itself after slideDelayMillis
     * until it is removed or the list is empty.
     */
    private val nextSlide = object : Runnable {
        override fun run() {
            if (slides.isEmpty()) return
            slideIndex = (slideIndex + 1) % slides.size
            showSlide()
            main.postDelayed(this, slideDelayMillis)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SecondaryDisplayLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // An ImageSwitcher needs a factory to create the views it alternates between before
        // showSlide can set a drawable on it.
        for (switcher in slideSwitchers()) {
            switcher.setFactory { ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP } }
        }
        binding.layoutPayment.rvOrders.layoutManager = LinearLayoutManager(context)
        binding.layoutPayment.rvOrders.adapter = orderAdapter
    }

    fun setHomeScreenData(request: HomeRequest) {
        main.post {
            showOnly(binding.layoutHome.root)
            with(binding.layoutHome) {
                txtClientName.text = request.clientName.orEmpty()
                loadImage(request.logoFinalPOS) { imgLogo.setImageBitmap(it) }
                loadImage(request.logoClient) { imgClientLogo.setImageBitmap(it) }
            }
            // Cancels the previous set's cycle before the new set loads, so no old delay fires
            // against the new list.
            main.removeCallbacks(nextSlide)
            val urls = request.slideURLs
            // slideDelay is in seconds, so 5 gives 5000 ms; null gives 0, which shows the first
            // slide without cycling.
            val delay = 1000L * (request.slideDelay ?: 0)
            thread(isDaemon = true) {
                // URLs that fail to load are dropped, so indexes count loaded slides only; if none
                // load, showSlide sets nothing and the switchers keep their previous images.
                val loaded = urls.mapNotNull { download(it) }
                main.post {
                    slides = loaded
                    slideIndex = 0
                    slideDelayMillis = delay
                    showSlide()
                    // Cycling starts only with at least two slides and a positive delay.
                    if (slides.size > 1 && delay > 0) main.postDelayed(nextSlide, delay)
                }
            }
        }
    }

    /**
     * Switches to the order layout and keeps the template for later setData calls; the rows and
     * summary are left as they were.
     */
    fun setTemplate(request: TemplateRequest) {
        main.post {
            template = request
            showOnly(binding.layoutPayment.root)
            with(binding.layoutPayment) {
                txtClientName.text = request.clientName.orEmpty()
                txtItemLabel.text = request.itemNameLabel.orEmpty()
                txtQtyLabel.text = request.quantityLabel.orEmpty()
                txtPriceLabel.text = request.priceLabel.orEmpty()
                txtAmountLabel.text = request.amountLabel.orEmpty()
                loadImage(request.logoFinalPOS) { txtLogo.setImageBitmap(it) }
                loadImage(request.logoClient) { txtClientLogo.setImageBitmap(it) }
            }
        }
    }

    fun setData(request: DataRequest) {
        main.post {
            showOnly(binding.layoutPayment.root)
            orderAdapter.rows = request.orderRows
            // A null summary shows every value as zero: 0 items and 0.00 for the amounts.
            val summary = request.orderSummary
            with(binding.layoutPayment) {
                txtChange.text = labelled(template.numberOfItemsNameLabel, formatNumber(summary?.numberOfItems))
                txtDiscount.text = labelled(template.discountLabel, formatMoney(summary?.discount))
                txtTax.text = labelled(template.chargesLabel, formatMoney(summary?.charges))
                // With the label "Total" and a total of 12.5, this shows "Total: 12.50".
                txtTotal.text = labelled(template.totalLabel, formatMoney(summary?.total))
            }
        }
    }

    fun setPayment(request: PaymentRequest) {
        main.post {
            showOnly(binding.layoutPay.root)
            with(binding.layoutPay) {
                txtTitle.text = request.titleLabel.orEmpty()
                txtTotalLabel.text = request.totalLabel.orEmpty()
                txtTotal.text = formatMoney(request.total)
                txtPaymentLabel.text = request.paymentLabel.orEmpty()
                txtPayment.text = formatMoney(request.payment)
                txtTipChargeDueLabel.text = request.tipChargeDueLabel.orEmpty()
                txtTipChargeDue.text = formatMoney(request.tipChargeDue)
            }
        }
    }

    /**
     * Compares views by identity, so exactly one of the three layouts is visible; GONE also
     * removes the hidden layouts from the layout pass.
     */
    private fun showOnly(layout: View) {
        for (root in listOf(binding.layoutHome.root, binding.layoutPay.root, binding.layoutPayment.root)) {
            root.visibility = if (root === layout) View.VISIBLE else View.GONE
        }
    }

    private fun showSlide() {
        // Returns without showing anything when there are no slides; each switcher gets its own
        // drawable over the same bitmap.
        val slide = slides.getOrNull(slideIndex) ?: return
        for (switcher in slideSwitchers()) {
            switcher.setImageDrawable(BitmapDrawable(context.resources, slide))
        }
    }

    /** The slides show on the home screen and beside the order. */
    private fun slideSwitchers(): List<ImageSwitcher> =
        listOf(binding.layoutHome.imageSwitcher, binding.layoutPayment.imageSwitcher)

    /** Downloads the image off the main thread and hands it to [show] on the main thread. */
    private fun loadImage(url: String?, show: (Bitmap) -> Unit) {
        // A failed download never calls show, so the view keeps whatever image it already had.
        thread(isDaemon = true) { download(url)?.let { main.post { show(it) } } }
    }

    /**
     * A null or blank URL skips the network; any exception, or data BitmapFactory cannot decode,
     * gives null.
     */
    private fun download(url: String?): Bitmap? =
        if (url.isNullOrBlank()) null
        else runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()

    /**
     * A null or empty label leaves the bare value, with no colon.
     */
    private fun labelled(label: String?, value: String) = if (label.isNullOrEmpty()) value else "$label: $value"
}

/**
 * Locale.US keeps a decimal point on any device; null prints as 0.00 and 12.5 as 12.50.
 */
fun formatMoney(value: Double?): String = String.format(Locale.US, "%.2f", value ?: 0.0)

/**
 * Whole values drop the fraction, so 3.0 gives 3; others use Double.toString, so 2.5 gives 2.5.
 */
fun formatNumber(value: Double?): String =
    if (value == null) "0" else if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
