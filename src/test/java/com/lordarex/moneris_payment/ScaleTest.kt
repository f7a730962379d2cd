/*
 * Tests the scale path. POSService's readScale route on port 8443 is checked against a ScaleDevice
 * whose address is saved in AppSharedPref. AclasScaler talks to a ScaleDevice over TcpCtrl to
 * write and read PLU prices. The last test replaces TcpCtrl with ScriptedScale, which hands over
 * fixed byte chunks after set pauses. That test checks how AclasScaler's receive thread rejects,
 * joins and routes weight, data and dialog frames to their listeners.
 */
package com.lordarex.moneris_payment

import com.example.data.St_Plu
import com.example.io.TcpCtrl
import com.example.scaler.AclasScaler
import com.lordarex.moneris_payment.server.POSService
import com.lordarex.moneris_payment.util.AppSharedPref
import devices.ScaleDevice
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ScaleTest {

    @Test
    fun readScaleAnswersTheStableWeightOrTheError() {
        val service = Robolectric.buildService(POSService::class.java).create()
        try {
            // The device reports 1.234 as its weight, echoed in the first answer.
            val scale = ScaleDevice(0, 1.234).start()
            // The route's answers name this saved address, so it is written before the first
            // request.
            AppSharedPref.getInstance(RuntimeEnvironment.getApplication()).scaleAddress = "localhost:${scale.port}"
            assertEquals("""{"statusCode":0,"message":"Success","weight":1.234}""", URL("http://localhost:8443/readScale").readText())
            // Once closed the device cannot be reached: the route then answers statusCode 1, a
            // message naming the address and weight 0.0.
            scale.close()
            assertEquals("""{"statusCode":1,"message":"The scale at localhost:${scale.port} cannot be reached","weight":0.0}""",
                URL("http://localhost:8443/readScale").readText())
        } finally {
            service.destroy()
        }
    }

    @Test
    fun pluPricesComeBackAsWritten() {
        ScaleDevice(0).start().use { scale ->
            val scaler = AclasScaler(TcpCtrl("localhost", scale.port))
            // open connects before any PLU traffic; close ends the connection at the end.
            scaler.open()
            fun plu(index: Int, price: Int) = St_Plu().apply { m_iIndex = index; m_iPrice = price }
            assertEquals(true, scaler.writePluPrices(arrayListOf(plu(1, 250), plu(7, 1999))))
            val read = arrayListOf(plu(7, 0), plu(1, 0))
            assertEquals(true, scaler.readPluPrices(read))
            // Reading asks for 7 then 1 and gets 1999 then 250, so prices are matched by m_iIndex,
            // not by list position.
            assertEquals(listOf(1999, 250), read.map { it.m_iPrice })
            scaler.close()
        }
    }

    @Test
    fun aPluPriceTheScaleDoesNotAnswerFailsTheRead() {
        ScaleDevice(0).start().use { scale ->
            // the read request of PLU 9 arrives garbled, so the scale answers NAK
            val scaler = AclasScaler(object : TcpCtrl("localhost", scale.port) {
                // Only an 11-byte write whose byte 5 is 9 is altered, by incrementing its last
                // byte on a copy; the caller's array and every other write stay as they were.
                override fun writeData(data: ByteArray) =
                    super.writeData(if (data.size == 11 && data[5] == 9.toByte()) data.copyOf().also { it[10]++ } else data)
            })
            scaler.open()
            // One unanswered price makes the whole readPluPrices call return false.
            assertEquals(false, scaler.readPluPrices(arrayListOf(St_Plu().apply { m_iIndex = 9 })))
            scaler.close()
        }
    }

    /** A scale connection that hands over the given chunks, one per read, each after its pause. */
    private class ScriptedScale(private val chunks: List<Pair<Long, ByteArray>>) : TcpCtrl("", 0) {
        /**
         * next indexes the chunk to hand over; due is when the previous chunk went out, the start
         * of the next pause.
         */
        private var next = 0
        private var due = System.currentTimeMillis()
        override fun open() = true
        override fun readData(buffer: ByteArray, length: Int, timeoutMillis: Int): Int {
            // Once the chunks run out, each read sleeps the full timeout and returns 0.
            val (pause, chunk) = chunks.getOrNull(next) ?: return 0.also { Thread.sleep(timeoutMillis.toLong()) }
            // A chunk waits until its pause has passed since the previous one; until then each
            // read sleeps the timeout and returns 0.
            if (System.currentTimeMillis() < due + pause) return 0.also { Thread.sleep(timeoutMillis.toLong()) }
            // copyInto writes the whole chunk from index 0 whatever length is; every chunk here is
            // short.
            chunk.copyInto(buffer)
            next++
            due = System.currentTimeMillis()
            return chunk.size
        }
    }

    private fun weight(grams: Int, good: Boolean = true): ByteArray {
        // The frame is 0xAB, then a body of 1, the grams as four big-endian bytes and 3, then the
        // XOR of the body; good = false flips the checksum's low bit.
        val body = byteArrayOf(1, (grams shr 24).toByte(), (grams shr 16).toByte(), (grams shr 8).toByte(), grams.toByte(), 3)
        return byteArrayOf(0xAB.toByte()) + body + (body.fold(0) { acc, b -> acc xor b.toInt() } xor if (good) 0 else 1).toByte()
    }

    /**
     * Appends the XOR of every byte after the first.
     */
    private fun withChecksum(frame: ByteArray) = frame + (1 until frame.size).fold(0) { acc, i -> acc xor frame[i].toInt() }.toByte()

    @Test
    fun receiveThreadRefusesBadChecksumsJoinsSplitFramesAndFlushesWhatNeverParses() {
        // weight(1000) is heard as 1.0 and weight(2000) as 2.0, so the listener gets kilograms.
        val good = weight(1000)
        val data = withChecksum(byteArrayOf(0x12, 17) + "label data 123".toByteArray())
        val dialog = withChecksum(byteArrayOf(0x02, 0x55, 0x06, 16, 1, 0x84.toByte(), 0) + "Tare set".toByteArray())
        // Script: a weight with a bad checksum, a good weight split into 3 and 5 bytes 50 ms
        // apart, and four bytes that never parse. After 1 s come a good weight, a data frame and a
        // dialog frame.
        val scaler = AclasScaler(ScriptedScale(listOf(
            0L to weight(5000, good = false),
            0L to good.copyOfRange(0, 3), 50L to good.copyOfRange(3, 8),
            0L to byteArrayOf(0x02, 0x55, 0xF9.toByte(), 0xFF.toByte()), 1000L to weight(2000),
            0L to data, 0L to dialog)))
        // Thread-safe lists, since the listeners run on the receive thread while this thread reads
        // them.
        val weights = CopyOnWriteArrayList<Double>()
        val received = CopyOnWriteArrayList<String>()
        scaler.setWeightListener { weights.add(it.netWeight) }
        scaler.setDataListener { received.add(String(it.data)) }
        scaler.setDialogListener { received.add(it.m_sMessage) }
        scaler.open()
        val end = System.currentTimeMillis() + 5000
        // Waits up to 5 s for both the data and the dialog message, which come after the 1 s
        // pause.
        while (received.size < 2 && System.currentTimeMillis() < end) Thread.sleep(20)
        scaler.close()
        // 5.0 is absent because of its bad checksum, the split 1.0 arrives whole, and 2.0 shows
        // that the unparsed bytes did not block what followed.
        assertEquals(listOf(1.0, 2.0), weights)
        assertEquals(listOf("label data 123", "Tare set"), received)
    }
}
