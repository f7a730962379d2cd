package com.example.scaler;

import android.util.Log;

import com.example.data.St_Plu;
import com.example.io.TcpCtrl;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The scale: opens its connection, runs the ReceiveThread that parses what it sends, and runs the
 * PLU price reader and writer over it.
 *
 * Frames (cs = XOR of the bytes named; indexes are byte offsets):
 *   ACK 0x06, NAK 0x15                  one byte each
 *   weight  AB st w w w w dp cs         st bit0 stable, bit1 zero, bit2 tare; w = signed big-endian
 *                                       weight in units of 10^-dp kg; cs over 1..6 (protocol mode 0)
 *   command 02 cd sub len .. cs         len = whole frame length, cs over 1..len-2 at len-1; the scale
 *                                       answers with cd = 0x55:
 *     hello      sub 0x38, len 7: [4] status (0 ok), [5] version
 *     PLU mode   sub 0x3A, len 7: [4] 0 enter, 1 leave (status in the reply)
 *     PLU        sub 0xF9, len 11: [4..5] index, [6..9] price in cents; cd 0x55 reads (the reply
 *                carries the price), cd 0x77 writes (answered ACK, or NAK)
 *     data       sub 0xF4, len >= 16: [4..len-2] data for the data listener
 *     dialog     sub 0x06, len >= 14: [4] type, [5..6] 0x84 0x00, [7..len-2] UTF-8 text
 *   data    12 len .. cs                len >= 16, cs over 1..len-2; [2..len-2] data for the data listener
 * A parsed frame is handed on followed by two trailer bytes: the count of bytes skipped before it
 * and its own length.
 */
public class AclasScaler {
    private static final String TAG = "AclasScaler";
    /**
     * Hello, PLU-mode and write steps each wait at most 2 s for their reply.
     */
    private static final int STEP_TIMEOUT_MILLIS = 2000;

    /** Receives each weight frame. */
    public interface WeightListener {
        void onRcvData(WeightInfoNew weight);
    }

    /** Receives each data frame. */
    public interface DataListener {
        void onRcvData(ScaleData data);
    }

    /** A weight frame as read. */
    public static class WeightInfo {
        public int weight;
        public int decimals;
        public int status;
    }

    /** A weight in kg with the scale's state. */
    public class WeightInfoNew {
        public double netWeight;
        public boolean isStable;
        public boolean isZeroMode;
        public boolean isTare;

        public void setData(WeightInfo info) {
            // Example: weight 12345 with decimals 3 gives 12.345 kg. A negative weight stays
            // negative.
            netWeight = info.weight / Math.pow(10, info.decimals);
            isStable = (info.status & 1) != 0;
            isZeroMode = (info.status & 2) != 0;
            isTare = (info.status & 4) != 0;
        }

        public void setData(WeightInfoNew other) {
            netWeight = other.netWeight;
            isStable = other.isStable;
            isZeroMode = other.isZeroMode;
            isTare = other.isTare;
        }
    }

    /** The last data frame: its kind (0xF4 or 0x12) and its data bytes. */
    public static class ScaleData {
        public int command;
        public byte[] data;
    }

    final TcpCtrl device;
    /**
     * Volatile so a change made on one thread is seen by isConnected and shouldResync on another.
     */
    volatile boolean connected;
    int protocolMode = -1;
    boolean tareSet;
    boolean tareZeroed;
    final WeightInfoNew lastWeight = new WeightInfoNew();
    /** The last weight frame. */
    final byte[] stateBuffer = new byte[8];
    final ScaleData parsedData = new ScaleData();
    WeightListener weightListener;
    DataListener dataListener;
    AclasDialogListener dialogListener;
    private ReceiveThread receiveThread;
    private volatile long lastFrameMillis;

    public AclasScaler(TcpCtrl device) {
        this.device = device;
    }

    public void setWeightListener(WeightListener listener) {
        weightListener = listener;
    }

    public void setDataListener(DataListener listener) {
        dataListener = listener;
    }

    public void setDialogListener(AclasDialogListener listener) {
        dialogListener = listener;
    }

    /** Connects and starts reading; false when the scale cannot be reached. */
    public boolean open() {
        if (!device.open()) {
            return false;
        }
        // Restarted here so the 3 s silence check counts from this open, not from a previous
        // session's last frame.
        lastFrameMillis = System.currentTimeMillis();
        receiveThread = new ReceiveThread(this);
        receiveThread.start();
        return true;
    }

    public void close() {
        if (receiveThread != null) {
            // The reader is stopped before the connection is closed under it.
            receiveThread.stopReader();
            receiveThread = null;
        }
        device.close();
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Reads the price of each PLU in the list into it; true when every read was answered. */
    public boolean readPluPrices(ArrayList<St_Plu> plus) throws Exception {
        return new PluPriceReader(this, plus).call();
    }

    /** Writes the price of each PLU in the list; true when the scale took every one. */
    public boolean writePluPrices(ArrayList<St_Plu> plus) throws Exception {
        return new PluPriceWriter(this, plus).call();
    }

    /**
     * 0 hello, 1 enter PLU mode, 2 leave PLU mode: true when the scale answers with status 0.
     * 3 sends data (a write request): true when the scale answers ACK.
     */
    boolean doStep(int step, byte[] data) {
        if (step == 3) {
            byte[] reply = exchange(data, STEP_TIMEOUT_MILLIS);
            // A write succeeds only if the reply starts with ACK 0x06. A NAK 0x15 or no reply
            // answers false.
            return reply != null && reply[0] == 0x06;
        }
        // Steps 1 and 2 share sub 0x3A and differ only in byte 4: 0 enter, 1 leave. Hello also
        // sends 0 there.
        byte sub = step == 0 ? (byte) 0x38 : (byte) 0x3A;
        byte[] request = frame((byte) 0x55, sub, 7);
        request[4] = (byte) (step == 2 ? 1 : 0);
        finish(request);
        byte[] reply = exchange(request, STEP_TIMEOUT_MILLIS);
        // 9 = a 7-byte reply frame plus the two trailer bytes. The sub must echo the request's
        // sub.
        return reply != null && reply.length >= 9 && reply[2] == sub && reply[4] == 0;
    }

    /** Sends a request and waits for what comes back; null when nothing does. */
    private byte[] exchange(byte[] request, int timeoutMillis) {
        ReceiveThread thread = receiveThread;
        if (thread == null) {
            return null;
        }
        // The reset comes before the write; resetting after it could discard a reply that already
        // arrived.
        thread.resetBuffer();
        if (!device.writeData(request)) {
            return null;
        }
        return thread.readOutput(timeoutMillis);
    }

    /**
     * Fills only the header. The caller sets the body, then calls finish last so the checksum
     * covers it.
     */
    private static byte[] frame(byte command, byte sub, int length) {
        byte[] frame = new byte[length];
        frame[0] = 0x02;
        frame[1] = command;
        frame[2] = sub;
        frame[3] = (byte) length;
        return frame;
    }

    private void finish(byte[] frame) {
        // For a 7-byte frame this is the XOR of bytes 1..5, stored in byte 6.
        frame[frame.length - 1] = checksum(frame, 1, frame.length - 2);
    }

    /** XOR of count bytes from offset. */
    byte checksum(byte[] data, int offset, int count) {
        // A count of 0 gives 0.
        byte sum = 0;
        for (int i = offset; i < offset + count; i++) {
            sum ^= data[i];
        }
        return sum;
    }

    void log(String message) {
        Log.v(TAG, message);
    }

    void logError(String message) {
        Log.e(TAG, message);
    }

    /** True once the scale has sent nothing for three seconds. */
    boolean shouldResync() {
        // Always false while not connected.
        return connected && System.currentTimeMillis() - lastFrameMillis > 3000;
    }

    /**
     * Finds the first whole frame with a good checksum in source and copies it to target, followed
     * by the two trailer bytes. Answers the copied length, or 0 when no whole frame is there yet.
     */
    int parseHecrNew(byte[] source, int sourceLength, byte[] target, int targetLength) {
        // A cut-short frame (0) ends the scan so later bytes are not taken ahead of it. A
        // non-frame (-1) moves on one byte.
        for (int start = 0; start < sourceLength; start++) {
            int size = frameSize(source, start, sourceLength);
            if (size == 0) {
                return 0;
            }
            // A frame too long for target is passed over like a bad one.
            if (size > 0 && size + 2 <= targetLength) {
                System.arraycopy(source, start, target, 0, size);
                // Stored as bytes, so read them back with & 0xFF. A start above 255 wraps, e.g.
                // 300 becomes 44.
                target[size] = (byte) start;
                target[size + 1] = (byte) size;
                lastFrameMillis = System.currentTimeMillis();
                return size + 2;
            }
        }
        return 0;
    }

    /** The length of the frame at start: -1 when none starts there (or its checksum fails), 0 when it is cut short. */
    private int frameSize(byte[] data, int start, int end) {
        int available = end - start;
        int size;
        switch (data[start] & 0xFF) {
            case 0x06:
            case 0x15:
                return 1;
            case 0xAB:
                size = 8;
                break;
            case 0x02:
                // A 0x02 frame whose byte 1 is not 0x55 is rejected. With only one byte present,
                // the scan waits for more.
                if (available > 1 && data[start + 1] != 0x55) {
                    return -1;
                }
                if (available < 4) {
                    return 0;
                }
                // 7 is the shortest command frame (hello and PLU mode).
                size = data[start + 3] & 0xFF;
                if (size < 7) {
                    return -1;
                }
                break;
            case 0x12:
                if (available < 2) {
                    return 0;
                }
                size = data[start + 1] & 0xFF;
                // Below 3 there would be no byte for the checksum to cover.
                if (size < 3) {
                    return -1;
                }
                break;
            default:
                return -1;
        }
        if (available < size) {
            return 0;
        }
        // Example: for an 8-byte weight frame, bytes 1..6 are XORed and compared with byte 7.
        return checksum(data, start + 1, size - 2) == data[start + size - 1] ? size : -1;
    }

    /** Reads a weight frame of length bytes into info: 0 when it is one. */
    int getWeightNew(byte[] data, int length, WeightInfo info) {
        if (length < 8 || (data[0] & 0xFF) != 0xAB) {
            return -1;
        }
        System.arraycopy(data, 0, stateBuffer, 0, 8);
        // Both bytes are sign-extended. Status bits 0-2 are unaffected, but a decimals byte above
        // 127 turns negative.
        info.status = data[1];
        // Big-endian and signed only because count is 4: 00 00 30 39 is 12345, FF FF FF FE is -2.
        info.weight = readSignedInt(data, 2, 4);
        info.decimals = data[6];
        return 0;
    }

    public static String bytesToHexString(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        // Stops at the end of data even when length is larger.
        for (int i = 0; i < length && i < data.length; i++) {
            sb.append(String.format("%02X ", data[i]));
        }
        return sb.toString().trim();
    }

    /** A PLU request: command 0x55 reads, 0x77 writes; null for an index the frame cannot carry. */
    byte[] buildPluRequest(byte command, byte sub, int index, int price) {
        // The index must fit in two bytes (0..65535). The price takes four bytes, so a negative
        // price goes out in two's complement.
        if (index < 0 || index > 0xFFFF) {
            return null;
        }
        byte[] request = frame(command, sub, 11);
        // Example: index 300 gives 01 2C, and price 1299 gives 00 00 05 13.
        request[4] = (byte) (index >> 8);
        request[5] = (byte) index;
        for (int i = 0; i < 4; i++) {
            request[6 + i] = (byte) (price >> (24 - 8 * i));
        }
        finish(request);
        return request;
    }

    /** A frame arrived, so the scale is there; commandMode is false for the protocol-0 weight stream. */
    void setConnected(boolean commandMode) {
        connected = true;
        log("connected, command mode " + commandMode);
    }

    /** Sends a request and answers the reply, waiting up to the given seconds. */
    byte[] sendAndReceive(int timeoutSeconds, byte[] request) {
        return exchange(request, timeoutSeconds * 1000);
    }

    /** Reads an 0xF4 data frame into data: false when it is not one. */
    boolean parseDataFrame(byte[] frame, ScaleData data) {
        int length = frame[3] & 0xFF;
        if ((frame[2] & 0xFF) != 0xF4 || length < 16) {
            return false;
        }
        data.command = 0xF4;
        // Data is bytes 4..len-2, without the checksum. A 16-byte frame yields 11 bytes.
        data.data = Arrays.copyOfRange(frame, 4, length - 1);
        return true;
    }

    /** A signed big-endian number of count bytes from offset. */
    int readSignedInt(byte[] data, int offset, int count) {
        int value = 0;
        for (int i = offset; i < offset + count; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    void logFrame(String tag, byte[] frame, int length) {
        log(tag + bytesToHexString(frame, length));
    }

    /** Hands an 0x12 data frame to the data listener. */
    void handleShortDataFrame(byte[] frame, int length) {
        int size = frame[1] & 0xFF;
        // Requires the whole frame and its two trailer bytes.
        if (size + 2 > length) {
            return;
        }
        parsedData.command = 0x12;
        // Bytes 2..len-2; a 16-byte frame yields 13. parsedData is one reused object, so a
        // listener that keeps it sees the next frame overwrite it.
        parsedData.data = Arrays.copyOfRange(frame, 2, size - 1);
        if (dataListener != null) {
            dataListener.onRcvData(parsedData);
        }
    }

    int toUnsigned(byte value) {
        return value & 0xFF;
    }
}
