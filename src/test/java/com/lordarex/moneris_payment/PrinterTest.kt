/*
 * Checks the ESC/POS printer from ExtPrinterFactory against a Link that records every sent byte
 * and hands out scripted reply bytes. The text tests find ESC $ position commands in the output
 * and read the text after each; the feed test reads the ESC J amounts. The status tests reset a
 * printer with scripted replies and collect the PrintException error code, or null when reset
 * succeeds.
 */
package com.lordarex.moneris_payment

import com.pax.gl.extprinter.entity.EAlign
import com.pax.gl.extprinter.entity.TextLine
import com.pax.gl.extprinter.entity.TextUnit
import com.pax.gl.extprinter.exception.PrintException
import com.pax.gl.extprinter.impl.ExtPrinterFactory
import com.pax.gl.extprinter.inf.ICommListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class PrinterTest {
    /** Records what is sent; reads take the next reply bytes (null for a null byte or once none are left). */
    private class Link(vararg replies: Int?) : ICommListener {
        val sent = ByteArrayOutputStream()
        private val replies = ArrayDeque(replies.toList())
        override fun onSend(data: ByteArray) = sent.write(data)
        override fun onRecv(expectedLength: Int): ByteArray? {
            // A null at the front, or an empty queue, answers null; the null is dropped so the
            // next read sees the bytes after it.
            if (replies.firstOrNull() == null) return null.also { replies.removeFirstOrNull() }
            // Returns up to expectedLength bytes from the run before the next null: replies 0x14,
            // 0, null with expectedLength 3 give two bytes and leave the null.
            return ByteArray(minOf(expectedLength, replies.takeWhile { it != null }.size)) { replies.removeFirst()!!.toByte() }
        }
        override fun onReset() = Unit
    }

    private fun statusError(vararg replies: Int?): Int? = try {
        // 384 is the width passed to the printer, split in the text test into three units of 128
        // dots. The status reply is read during reset.
        ExtPrinterFactory.createEscPosPrinter(Link(*replies), 384).reset()
        null
    } catch (e: PrintException) {
        e.errCode
    }

    @Test
    fun textUnitsAreFittedToTheirSharesAndPlacedByTheirAlignment() {
        val link = Link(0, 0)
        ExtPrinterFactory.createEscPosPrinter(link, 384).print(TextLine()
            .addUnit(TextUnit("AB", 1, EAlign.LEFT)).addUnit(TextUnit("CD", 1, EAlign.CENTER))
            .addUnit(TextUnit("Twelve chars", 1, EAlign.RIGHT)))
        val bytes = link.sent.toByteArray()
        // ESC $ nL nH then the text: each unit has 128 dots, 12 dots a character
        val placed = bytes.indices.filter { bytes[it] == 0x1B.toByte() && bytes.getOrNull(it + 1) == 0x24.toByte() }.map { i ->
            val position = (bytes[i + 2].toInt() and 0xFF) or ((bytes[i + 3].toInt() and 0xFF) shl 8)
            position to String(bytes.copyOfRange(i + 4, (i + 4 until bytes.size).first { bytes[it] < 0x20 }))
        }
        // Equal shares give each unit 128 dots. AB starts at 0. CD is 24 dots wide, centred at 128
        // + (128 - 24) / 2 = 180. "Twelve chars" needs 144 dots, so it is cut to 10 characters,
        // 120 dots, and right-aligned at 264.
        assertEquals(listOf(0 to "AB", 180 to "CD", 256 + 128 - 120 to "Twelve cha"), placed)
    }

    @Test
    fun aLineWhoseUnitsAllWeighNothingPlacesNoText() {
        val link = Link(0, 0)
        ExtPrinterFactory.createEscPosPrinter(link, 384).print(TextLine().addUnit(TextUnit("AB", 0, EAlign.LEFT)))
        // When every unit has share 0, no ESC $ appears in the output at all.
        assertEquals(false, link.sent.toByteArray().toList().windowed(2).contains(listOf<Byte>(0x1B, 0x24)))
    }

    @Test
    fun feedsAreSentIn255DotSteps() {
        val link = Link(0, 0)
        ExtPrinterFactory.createEscPosPrinter(link, 384).feedPaper(600)
        val feeds = link.sent.toByteArray().toList().windowed(3).filter { it[0] == 0x1B.toByte() && it[1] == 0x4A.toByte() }
        // 600 dots go out as 255 + 255 + 90, since each ESC J carries its amount in a single byte.
        assertEquals(listOf(255, 255, 90), feeds.map { it[2].toInt() and 0xFF })
    }

    @Test
    fun statusCodesMapToTheirPrintExceptions() {
        // Each status byte must map to its listed code; below, 1 is the one reply that lets reset
        // succeed.
        val expected = mapOf(2 to -5, 3 to -6, 8 to -7, 4 to -8, 9 to -9, 240 to -4, 252 to -11, 254 to -3, 7 to -1)
        assertEquals(expected, expected.keys.associateWith { statusError(it) })
        assertEquals(null, statusError(1))
        // an unsolicited status (0x14 and three bytes) is read past before the status byte
        assertEquals(-5, statusError(0x14, 0, 0, 0, 2))
    }

    @Test
    fun aStatusReplyThatNeverComesIsAnUnknownError() {
        // A read answering null before any status byte ends in code -1.
        assertEquals(-1, statusError(null))
        // an unsolicited status cut short
        assertEquals(-1, statusError(0x14, 0, null))
    }
}
