package com.example.scaler;

import com.example.data.St_Plu;
import com.example.io.BluetoothCtrl;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class PluPriceWriter implements Callable<Boolean> {
    final AclasScaler scaler;
    private final ArrayList plus;

    PluPriceWriter(AclasScaler scaler, ArrayList plus) {
        this.scaler = scaler;
        this.plus = plus;
    }

    @Override // java.util.concurrent.Callable
    public Boolean call() throws Exception {
        Boolean result = false;
        if (this.scaler.doStep(0, null) && this.scaler.doStep(1, null)) {
            int size = this.plus.size();
            boolean completed = true;
            int i = 0;
            while (true) {
                if (i >= size) {
                    break;
                }
                St_Plu plu = (St_Plu) this.plus.get(i);
                byte[] request = AclasScaler.access$6800(this.scaler, (byte) 119, (byte) -7, plu.m_iIndex, plu.m_iPrice);
                if (request != null) {
                    if (!this.scaler.doStep(3, request)) {
                        AclasScaler aclasScaler = this.scaler;
                        StringBuilder sb = new StringBuilder(St_Plu.decodeString(""));
                        sb.append(i);
                        sb.append(BluetoothCtrl.decodeString(""));
                        sb.append(plu.m_iIndex);
                        aclasScaler.log(sb.toString());
                        completed = false;
                        break;
                    }
                    AclasScaler aclasScaler = this.scaler;
                    StringBuilder sb = new StringBuilder(St_Plu.decodeString(""));
                    sb.append(plu.m_iIndex);
                    sb.append(BluetoothCtrl.decodeString(""));
                    sb.append(plu.m_iPrice);
                    aclasScaler.log(sb.toString());
                }
                i++;
            }
            this.scaler.doStep(2, null);
            if (!completed) {
                return result;
            }
            result = true;
        }
        return result;
    }
}
