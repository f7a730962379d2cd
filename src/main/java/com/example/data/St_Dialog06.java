package com.example.data;

import java.nio.charset.StandardCharsets;

/** A dialog message the scale shows and reports (frame layout: AclasScaler). */
public class St_Dialog06 {
    public int m_iType;
    public String m_sMessage;

    /** Reads a dialog frame as ReceiveThread hands it on: the frame followed by its two trailer bytes. */
    public boolean parseData(byte[] data, int length) {
        // Byte 3 is the whole frame length and 8 bytes are framing. A 14-byte frame carries 6 text
        // bytes at 7..12, with the checksum at 13.
        int frameLength = data[3] & 0xFF;
        if (frameLength < 8 || frameLength + 2 > length) {
            return false;
        }
        m_iType = data[4] & 0xFF;
        m_sMessage = new String(data, 7, frameLength - 8, StandardCharsets.UTF_8);
        return true;
    }
}
