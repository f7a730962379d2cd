package com.example.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/** The scale's connection when it is reached over TCP. */
public class TcpCtrl {
    private final String host;
    private final int port;
    private Socket socket;
    private InputStream input;
    private OutputStream output;

    public TcpCtrl(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public synchronized boolean open() {
        try {
            socket = new Socket();
            // Waits at most 3 s to connect. On failure the socket is closed and open answers
            // false.
            socket.connect(new InetSocketAddress(host, port), 3000);
            input = socket.getInputStream();
            output = socket.getOutputStream();
            return true;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    /** Reads up to length bytes, waiting at most timeoutMillis: the count, 0 on timeout, -1 once closed. */
    public int readData(byte[] buffer, int length, int timeoutMillis) {
        try {
            // The timeout is set on every call, so each read waits only its own limit. A length of
            // 0 also answers 0, the same as a timeout.
            socket.setSoTimeout(timeoutMillis);
            return input.read(buffer, 0, length);
        } catch (SocketTimeoutException e) {
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public boolean writeData(byte[] data) {
        try {
            // Flushed so the request is on the wire before the caller starts waiting for the
            // reply.
            output.write(data);
            output.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The fields keep their old streams; a later open() replaces all three.
     */
    public synchronized void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }
}
