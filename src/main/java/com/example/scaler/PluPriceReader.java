/*
 * Reads the stored price of each PLU in a list back from the scale through AclasScaler and writes
 * it into the St_Plu objects in place. The call succeeds only if steps 0 and 1 succeed, every
 * request can be built and every reply passes the length and checksum test; it stops at the first
 * failure, leaving earlier prices updated.
 */
package com.example.scaler;

import com.example.data.St_Plu;
import com.example.util.SystemProperties;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class PluPriceReader implements Callable<Boolean> {
    final AclasScaler scaler;
    private final ArrayList<St_Plu> plus;

    PluPriceReader(AclasScaler scaler, ArrayList<St_Plu> plus) {
        this.scaler = scaler;
        this.plus = plus;
    }

    @Override
    public Boolean call() throws Exception {
        // Step 2 runs after the loop whether or not every PLU was read, but is skipped when step 0
        // or 1 fails; an empty list returns true.
        if (this.scaler.doStep(0, null) && this.scaler.doStep(1, null)) {
            int size = this.plus.size();
            boolean completed = true;
            int i = 0;
            while (true) {
                if (i >= size) {
                    break;
                }
                St_Plu plu = this.plus.get(i);
                byte[] request = this.scaler.buildPluRequest((byte) 85, (byte) -7, plu.m_iIndex, 0);
                if (request != null) {
                    byte[] bytes = this.scaler.sendAndReceive(4, request);
                    // A reply counts only if it is 13 bytes long and byte 10 equals
                    // scaler.checksum(bytes, 1, 9); the price is the signed 4-byte value at offset
                    // 6.
                    if (bytes != null && bytes.length == 13 && this.scaler.checksum(bytes, 1, 9) == bytes[10]) {
                        plu.m_iPrice = this.scaler.readSignedInt(bytes, 6, 4);
                        this.scaler.log(St_Plu.decodeString("") + plu.m_iIndex + SystemProperties.decodeString("") + plu.m_iPrice);
                    } else {
                        completed = false;
                        break;
                    }
                    i++;
                } else {
                    completed = false;
                    break;
                }
            }
            this.scaler.doStep(2, null);
            return completed;
        }
        return false;
    }
}
