package examples

import com.example.data.St_Plu
import com.example.io.TcpCtrl
import com.example.scaler.AclasScaler
import devices.ScaleDevice
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The scale SDK against the stand-in scale: writes two PLU prices, reads them back, shows a dialog message. */
@RunWith(RobolectricTestRunner::class)
class ScaleExample {
    @Test
    fun run() {
        ScaleDevice(0).also { it.start() }.use { scale ->
            val scaler = AclasScaler(TcpCtrl("localhost", scale.port))
            // The dialog listener runs off the test thread, so the latch lets the test wait for
            // it.
            val dialogShown = CountDownLatch(1)
            scaler.setDialogListener { println("Dialog from the scale: ${it.m_sMessage.trim()}"); dialogShown.countDown() }
            // check throws IllegalStateException when open() answers false.
            check(scaler.open()) { "the scale cannot be reached" }

            // Prices are in cents: 349 is 3.49 and 1299 is 12.99.
            val written = arrayListOf(St_Plu().apply { m_iIndex = 12; m_iPrice = 349 }, St_Plu().apply { m_iIndex = 40; m_iPrice = 1299 })
            val wrote = scaler.writePluPrices(written)
            println("Written ($wrote): ${written.joinToString { "PLU ${it.m_iIndex} = ${it.m_iPrice} cents" }}")
            // Only the indexes are set; readPluPrices fills in the prices.
            val read = arrayListOf(St_Plu().apply { m_iIndex = 12 }, St_Plu().apply { m_iIndex = 40 })
            val answered = scaler.readPluPrices(read)
            println("Read back ($answered): ${read.joinToString { "PLU ${it.m_iIndex} = ${it.m_iPrice} cents" }}")

            scale.sendDialog("Please remove the item")
            // Returns after 5 s even if no dialog arrived, and its result is not checked.
            dialogShown.await(5, TimeUnit.SECONDS)
            scaler.close()
        }
    }
}
