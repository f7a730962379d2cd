// Part of the stand-in devices (README: stubs): the TCP listener they share.
package devices

import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/** Listens on localhost and serves each connection on its own thread until close(). */
abstract class TcpDevice(port: Int) : AutoCloseable {
    /**
     * Binds to loopback only, so only this machine can connect, unlike a networked device.
     */
    private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    val port: Int get() = server.localPort

    fun start(): TcpDevice {
        thread(isDaemon = true, name = javaClass.simpleName) {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { socket.use { runCatching { serve(it) } } }
            }
        }
        println("${javaClass.simpleName} listening on localhost:$port")
        return this
    }

    protected abstract fun serve(socket: Socket)

    override fun close() = server.close()

    /** Reads until the text ends with [end]; null when the peer closes first. */
    protected fun readUntil(input: InputStream, end: String): String? {
        val text = StringBuilder()
        while (!text.endsWith(end)) {
            val b = input.read()
            if (b == -1) return null
            text.append(b.toChar())
        }
        return text.toString()
    }
}
