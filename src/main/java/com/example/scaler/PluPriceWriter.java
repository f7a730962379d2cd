/*
 * Sends each PLU's price from a list to the scale through AclasScaler, one request per PLU, after
 * steps 0 and 1 and before a closing step 2. It returns true when every built request passes step
 * 3, and false at the first rejection or when an opening step fails.
 */
package com.example.scaler;

import com.example.data.St_Plu;
import com.example.io.BluetoothCtrl;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class PluPriceWriter implements Callable<Boolean> {
    final AclasScaler scaler;
    private final ArrayList<St_Plu> plus;

    PluPriceWriter(AclasScaler scaler, ArrayList<St_Plu> plus) {
        this.scaler = scaler;
        this.plus = plus;
    }

    @Override
    public Boolean call() throws Exception {
        if (this.scaler.doStep(0, null) && this.scaler.doStep(1, null)) {
            int size = this.plus.size();
            boolean completed = true;
            int i = 0;
            while (true) {
                if (i >= size) {
                    break;
                }
                St_Plu plu = this.plus.get(i);
                byte[] request = this.scaler.buildPluRequest((byte) 119, (byte) -7, plu.m_iIndex, plu.m_iPrice);
                // A request that cannot be built is skipped without marking the run incomplete,
                // unlike in PluPriceReader.
                if (request != null) {
                    if (!this.scaler.doStep(3, request)) {
                        this.scaler.log(St_Plu.decodeString("") + i + BluetoothCtrl.decodeString("") + plu.m_iIndex);
                        completed = false;
                        break;
                    }
                    this.scaler.log(St_Plu.decodeString("") + plu.m_iIndex + BluetoothCtrl.decodeString("") + plu.m_iPrice);
                }
                i++;
            }
            this.scaler.doStep(2, null);
            return completed;
        }
        return false;
    }
}
