/*
 * Background loop that polls scaler.device for bytes, keeps them in frameBuffer and splits them
 * into frames with scaler.parseHecrNew. Weight, data and dialog frames go to the scaler's
 * listeners; reply frames, short frames and leftover bytes go to outBuffer, where a caller blocked
 * in readOutput collects them, the two sides meeting through this object's monitor with wait and
 * notify. Once containsMarker finds its marker, the busy flag sends all later bytes to the output
 * unparsed until clearBusy or setBusy(false). start begins the loop and stopReader ends it.
 */
package com.example.scaler;

import com.example.data.St_Dialog06;
import com.example.util.LogThread;

import java.util.Arrays;

class ReceiveThread extends Thread {
    /**
     * Sum of the positive read counts, including bytes later overwritten or dropped.
     */
    private int totalBytes;
    private final int maxSize = 1024;
    private final int chunkSize = 512;
    private boolean running = false;
    /**
     * Raw bytes not yet consumed by parsing; only the first pendingLength bytes are valid.
     */
    private byte[] frameBuffer = new byte[maxSize];
    private byte[] readBuffer = new byte[chunkSize];
    /**
     * Snapshot of frameBuffer used with lastLength and repeatCount to detect unparsable data that
     * stops changing.
     */
    private byte[] tempBuffer = new byte[maxSize];
    /**
     * Receives each frame decoded by parseHecrNew, followed by two trailer bytes.
     */
    private byte[] parseBuffer = new byte[maxSize];
    private AclasScaler.WeightInfo weightInfo = new AclasScaler.WeightInfo();
    private AclasScaler.WeightInfoNew weightInfoNew;
    private int lastLength = 0;
    private int repeatCount = 0;
    private int pendingLength = 0;
    /**
     * hasData and outLength describe the unread bytes in outBuffer, which appendOutput fills and
     * readOutput hands out.
     */
    private boolean hasData = false;
    /**
     * True only while a readOutput call is running; skipped prefix bytes and stalled data reach
     * the output only then.
     */
    private boolean readingActive = false;
    private byte[] outBuffer = new byte[maxSize];
    private int outLength = -1;
    /**
     * Set once the marker is seen; while true, parseFrames forwards raw bytes unparsed and run
     * raises no resync.
     */
    private boolean busy = false;
    /**
     * Raised by run when scaler.shouldResync() asks while not busy, lowered when a frame with byte
     * 2 equal to 65 or 84 arrives.
     */
    private boolean resyncNeeded = false;
    private St_Dialog06 dialog06 = new St_Dialog06();
    final AclasScaler scaler;

    ReceiveThread(AclasScaler aclasScaler) {
        this.scaler = aclasScaler;
        // WeightInfoNew is an inner class of AclasScaler, so it is created through the scaler
        // instance.
        this.weightInfoNew = aclasScaler.new WeightInfoNew();
    }

    @Override
    public synchronized void start() {
        this.running = true;
        super.start();
    }

    public synchronized byte[] readOutput(int timeout) {
        return readOutput(timeout, false);
    }

    /**
     * Returns a copy of the buffered output and empties it, or null. With clear set, old output is
     * dropped first. When nothing is buffered it waits up to timeout milliseconds, and wait(0)
     * waits until notified; wait releases the monitor so appendOutput can run and notify. If
     * hasData is true but outLength is 0, it returns null at once and leaves hasData set.
     */
    public synchronized byte[] readOutput(int timeout, boolean clear) {
        this.readingActive = true;
        byte[] result = null;
        this.scaler.log(LogThread.decodeString("") + this.hasData + LogThread.decodeString("") + LogThread.decodeString("") + this.outLength + LogThread.decodeString("") + clear);
        if (clear) {
            this.hasData = false;
            this.outLength = 0;
        }
        if (!this.hasData) {
            try {
                this.scaler.log(LogThread.decodeString("") + timeout);
                // Woken by appendOutput, by stopReader's notifyAll or by the timeout; only
                // outLength decides whether data is returned.
                wait(timeout);
                this.scaler.log(LogThread.decodeString("") + this.outLength);
                if (this.outLength > 0) {
                    result = new byte[this.outLength];
                    System.arraycopy(this.outBuffer, 0, result, 0, this.outLength);
                    this.hasData = false;
                    this.outLength = 0;
                } else {
                    this.scaler.log(LogThread.decodeString("") + this.outLength);
                }
            } catch (InterruptedException e) {
                this.scaler.logError(LogThread.decodeString("") + e.toString());
            }
        } else if (this.outLength > 0) {
            result = new byte[this.outLength];
            System.arraycopy(this.outBuffer, 0, result, 0, this.outLength);
            this.hasData = false;
            this.outLength = 0;
        }
        this.readingActive = false;
        this.scaler.log(LogThread.decodeString("") + (result == null ? LogThread.decodeString("") : String.valueOf(result.length)));
        return result;
    }

    public synchronized void resetBuffer() {
        this.hasData = false;
        this.outLength = 0;
    }

    @Override
    public void run() {
        super.run();
        while (this.running) {
            int readCount = readIntoBuffer();
            if (readCount > 0) {
                this.totalBytes += readCount;
            }
            parseFrames();
            if (this.running) {
                if (!isBusy() && this.scaler.shouldResync()) {
                    this.resyncNeeded = true;
                }
                try {
                    sleep(5L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        this.scaler.log(LogThread.decodeString(""));
    }

    /**
     * Decodes frames from the front of frameBuffer and dispatches each by its header bytes.
     * attempts starts at 3 and the post-decrement check returns after the pass that sees 0, so a
     * call makes at most four passes and leaves any rest for the next run iteration. It also
     * returns as soon as nothing is pending or no frame is found.
     */
    private void parseFrames() {
        int attempts = 3;
        while (this.running) {
            if (!isBusy()) {
                if (this.pendingLength <= 0) {
                    return;
                }
                this.scaler.log(LogThread.decodeString("") + attempts + LogThread.decodeString("") + this.readingActive + LogThread.decodeString("") + this.pendingLength + LogThread.decodeString("") + AclasScaler.bytesToHexString(this.frameBuffer, this.pendingLength));
                int frameLength = this.scaler.parseHecrNew(this.frameBuffer, this.pendingLength, this.parseBuffer, this.parseBuffer.length);
                if (frameLength > 2) {
                    this.scaler.log(LogThread.decodeString("") + this.readingActive + LogThread.decodeString("") + frameLength + LogThread.decodeString("") + AclasScaler.bytesToHexString(this.parseBuffer, frameLength));
                    // The last two bytes of a parsed frame hold the skipped prefix length and the raw frame size
                    int dataLength = frameLength - 2;
                    int prefixLength = this.scaler.toUnsigned(this.parseBuffer[dataLength]);
                    int frameSize = this.scaler.toUnsigned(this.parseBuffer[frameLength - 1]);
                    // Bytes before the frame are given to a waiting reader, otherwise dropped.
                    if (prefixLength > 0 && this.readingActive) {
                        appendOutput(this.frameBuffer, prefixLength);
                    }
                    // Moves the unconsumed tail to the front: with pendingLength 20, prefix 3 and
                    // frame size 10, the 7 bytes from index 13 move to index 0 and pendingLength
                    // becomes 7; when prefix plus size equals pendingLength nothing moves and it
                    // becomes 0.
                    if (prefixLength + frameSize < this.pendingLength) {
                        int remaining = this.pendingLength - (prefixLength + frameSize);
                        for (int j = 0; j < remaining; j++) {
                            this.frameBuffer[j] = this.frameBuffer[prefixLength + frameSize + j];
                        }
                        this.scaler.log(LogThread.decodeString("") + remaining + LogThread.decodeString("") + prefixLength + LogThread.decodeString("") + AclasScaler.bytesToHexString(this.frameBuffer, remaining + prefixLength));
                    }
                    this.pendingLength -= frameSize + prefixLength;
                    // A remainder of 512 bytes or more is thrown away.
                    if (this.pendingLength >= 512) {
                        this.scaler.log(LogThread.decodeString("") + this.pendingLength + LogThread.decodeString("") + prefixLength);
                        this.pendingLength = 0;
                    }
                    // One- and two-byte frames skip the header checks and go straight to the
                    // output.
                    if (frameSize != 2 && frameSize != 1) {
                        // Frames starting 2, 85 with third byte -7, 56 or 58 go to the output for
                        // readOutput; 85 and -7 are the bytes PluPriceReader passes to
                        // buildPluRequest.
                        if (frameSize >= 7 && this.parseBuffer[0] == 2 && this.parseBuffer[1] == 85
                                && (this.parseBuffer[2] == -7 || this.parseBuffer[2] == 56 || this.parseBuffer[2] == 58)) {
                            if (!this.scaler.connected) {
                                this.scaler.setConnected(true);
                            }
                            appendOutput(this.parseBuffer, frameLength);
                            this.scaler.log(LogThread.decodeString("") + this.pendingLength);
                        } else if (this.parseBuffer[0] == 18 && frameSize >= 16) {
                            if (!this.scaler.connected) {
                                this.scaler.setConnected(true);
                            }
                            this.scaler.handleShortDataFrame(this.parseBuffer, frameLength);
                        } else if (frameSize >= 16 && this.parseBuffer[0] == 2 && this.parseBuffer[1] == 85 && this.parseBuffer[2] == -12) {
                            if (!this.scaler.connected) {
                                this.scaler.setConnected(true);
                            }
                            // scaler.parsedData is refilled in place and reported only if
                            // parseDataFrame accepts the frame.
                            if (this.scaler.parseDataFrame(this.parseBuffer, this.scaler.parsedData) && this.scaler.dataListener != null) {
                                this.scaler.dataListener.onRcvData(this.scaler.parsedData);
                            }
                        } else {
                            // Any other frame is tried as a weight reading over its data without
                            // the two trailer bytes; a result of 0 means it was one.
                            int weightResult = this.scaler.getWeightNew(this.parseBuffer, dataLength, this.weightInfo);
                            this.scaler.log(LogThread.decodeString("") + frameLength + LogThread.decodeString("") + weightResult);
                            if (weightResult == 0) {
                                if (this.scaler.protocolMode == -1 && this.parseBuffer[0] == -85) {
                                    this.scaler.protocolMode = 0;
                                    this.scaler.setConnected(false);
                                }
                                // tareSet, tareZeroed and lastWeight are only updated while a
                                // weight listener is registered.
                                if (this.scaler.weightListener != null) {
                                    this.weightInfoNew.setData(this.weightInfo);
                                    this.scaler.tareSet = this.weightInfoNew.isTare;
                                    // tareZeroed is set when a tared reading is in zero mode while
                                    // the previous one was stable and not in zero mode; lastWeight
                                    // is updated after the listener runs, so this compares against
                                    // the previous reading.
                                    if (this.scaler.tareSet && this.weightInfoNew.isZeroMode && this.scaler.lastWeight.isStable
                                            && !this.scaler.lastWeight.isZeroMode) {
                                        this.scaler.tareZeroed = true;
                                    }
                                    this.scaler.log(LogThread.decodeString("") + this.scaler.tareSet + LogThread.decodeString("") + this.scaler.tareZeroed);
                                    this.scaler.weightListener.onRcvData(this.weightInfoNew);
                                    this.scaler.lastWeight.setData(this.weightInfoNew);
                                }
                            } else if (frameLength <= 6 || this.parseBuffer[5] != 80 || this.parseBuffer[6] != 7) {
                                if (frameLength > 3 && (this.parseBuffer[2] == 65 || this.parseBuffer[2] == 84)) {
                                    if (this.resyncNeeded) {
                                        this.resyncNeeded = false;
                                    }
                                    appendOutput(this.parseBuffer, frameLength);
                                } else if (frameLength > 15 && this.parseBuffer[5] == -124 && this.parseBuffer[6] == 0) {
                                    this.scaler.logFrame(LogThread.decodeString(""), this.parseBuffer, frameLength);
                                    // dialog06 is reused, so the listener receives the same object
                                    // for every message.
                                    if (this.scaler.dialogListener != null && this.dialog06.parseData(this.parseBuffer, frameLength)) {
                                        this.scaler.dialogListener.onRecvMsg(this.dialog06);
                                    }
                                } else {
                                    appendOutput(this.parseBuffer, frameLength);
                                }
                            }
                        }
                    } else {
                        appendOutput(this.parseBuffer, frameLength);
                        this.scaler.log(LogThread.decodeString("") + this.pendingLength);
                    }
                } else {
                    // No frame found: unless the marker is present, the data is watched for
                    // stalling. A new length takes a snapshot and resets the count; each check
                    // with the same length and bytes raises repeatCount, and on the twelfth such
                    // check the data goes to a waiting reader or is dropped. Same length with
                    // different bytes neither counts nor retakes the snapshot. Either way the call
                    // returns.
                    if (!containsMarker(this.frameBuffer, this.pendingLength)) {
                        if (this.lastLength != this.pendingLength) {
                            this.lastLength = this.pendingLength;
                            this.repeatCount = 0;
                            System.arraycopy(this.frameBuffer, 0, this.tempBuffer, 0, this.pendingLength);
                        } else if (sameBytes(this.frameBuffer, this.tempBuffer, this.pendingLength) && this.repeatCount++ > 10) {
                            // Unparsable data that stayed unchanged for a while is flushed
                            this.scaler.log(LogThread.decodeString("") + attempts + LogThread.decodeString("") + this.readingActive + LogThread.decodeString("") + this.pendingLength + LogThread.decodeString("") + this.repeatCount);
                            if (this.readingActive) {
                                appendOutput(this.frameBuffer, this.pendingLength);
                            }
                            this.pendingLength = 0;
                            this.lastLength = 0;
                        }
                        this.scaler.log(LogThread.decodeString("") + attempts + LogThread.decodeString("") + this.pendingLength + LogThread.decodeString("") + this.repeatCount);
                        return;
                    }
                    // The marker switches to pass-through: everything pending goes to the output
                    // and busy is set.
                    appendOutput(this.frameBuffer, this.pendingLength);
                    setBusy(true);
                    this.pendingLength = 0;
                }
            } else if (this.pendingLength > 0) {
                appendOutput(this.frameBuffer, this.pendingLength);
                this.pendingLength = 0;
            }
            if (this.pendingLength <= 0) {
                return;
            }
            if (attempts-- <= 0) {
                return;
            }
        }
    }

    /**
     * True only when the first length bytes all match; a length of 0 gives false.
     */
    private boolean sameBytes(byte[] first, byte[] second, int length) {
        boolean same = false;
        for (int i = 0; i < length; i++) {
            if (first[i] != second[i]) {
                break;
            }
            if (i == length - 1) {
                same = true;
            }
        }
        return same;
    }

    // Looks for the ASCII sequence "goto"
    private boolean containsMarker(byte[] data, int length) {
        boolean found = false;
        // Checks every position without stopping early; fewer than 4 bytes never match.
        for (int i = 0; i < length - 3; i++) {
            if (data[i] == 103 && data[i + 1] == 111 && data[i + 2] == 116 && data[i + 3] == 111) {
                this.scaler.log(LogThread.decodeString(""));
                found = true;
            }
        }
        return found;
    }

    /**
     * Appends up to 512 bytes from scaler.device after the pending data. If that would reach 1024
     * bytes, writing restarts at index 0: with 600 pending and 500 read, only the new 500 remain.
     * Only a positive count changes the buffer.
     */
    private int readIntoBuffer() {
        int readCount = this.scaler.device.readData(this.readBuffer, chunkSize, 20);
        if (readCount > 0) {
            int offset = this.pendingLength;
            if (offset + readCount >= maxSize) {
                offset = 0;
            }
            this.pendingLength = offset;
            System.arraycopy(this.readBuffer, 0, this.frameBuffer, offset, readCount);
            this.pendingLength += readCount;
            this.scaler.log(LogThread.decodeString("") + readCount + LogThread.decodeString("") + this.pendingLength + LogThread.decodeString("") + AclasScaler.bytesToHexString(this.readBuffer, readCount));
        }
        return readCount;
    }

    /**
     * Stops the loop, wakes any reader blocked in readOutput and waits for run to end; join waits
     * on this thread's own monitor, releasing it so the loop's synchronized calls proceed. Then
     * busy is cleared and scaler.stateBuffer zeroed.
     */
    public synchronized void stopReader() {
        this.running = false;
        notifyAll();
        interrupt();
        try {
            join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.scaler.log(LogThread.decodeString(""));
        this.busy = false;
        Arrays.fill(this.scaler.stateBuffer, (byte) 0);
    }

    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }

    public synchronized boolean isBusy() {
        return this.busy;
    }

    final synchronized void clearBusy() {
        this.busy = false;
    }

    /**
     * Adds bytes to outBuffer and wakes one waiting readOutput. Unread output is extended only
     * while the total stays within 512 bytes; otherwise it is discarded and the new bytes start at
     * 0: with 500 unread and 20 more, outLength becomes 20. Arrays longer than 1024 are ignored.
     */
    private synchronized void appendOutput(byte[] data, int length) {
        if (data != null) {
            if (data.length <= maxSize) {
                int offset = 0;
                if (this.hasData) {
                    int current = this.outLength;
                    if (current + length <= 512) {
                        offset = current;
                        this.outLength = current + length;
                    } else {
                        this.scaler.log(LogThread.decodeString("") + this.outLength + LogThread.decodeString("") + length);
                        this.outLength = length;
                    }
                } else {
                    this.outLength = length;
                }
                System.arraycopy(data, 0, this.outBuffer, offset, length);
                this.hasData = true;
                this.scaler.log(LogThread.decodeString("") + this.outLength + LogThread.decodeString("") + length + LogThread.decodeString("") + AclasScaler.bytesToHexString(data, length));
                notify();
            }
        }
    }

    public int getTotalBytes() {
        return this.totalBytes;
    }
}
