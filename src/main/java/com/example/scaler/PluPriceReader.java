package com.example.scaler;

import com.example.data.St_Plu;
import com.example.util.SystemProperties;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class PluPriceReader implements Callable<Boolean> {
    final AclasScaler scaler;
    private final ArrayList plus;

    PluPriceReader(AclasScaler scaler, ArrayList plus) {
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
                byte[] request = AclasScaler.access$6800(this.scaler, (byte) 85, (byte) -7, plu.m_iIndex, 0);
                if (request != null) {
                    byte[] bytes = AclasScaler.access$7300(this.scaler, 4, request);
                    if (bytes != null && bytes.length == 13 && this.scaler.checksum(bytes, 1, 9) == bytes[10]) {
                        plu.m_iPrice = AclasScaler.access$7800(this.scaler, bytes, 6, 4);
                        AclasScaler aclasScaler = this.scaler;
                        StringBuilder sb = new StringBuilder(St_Plu.decodeString(""));
                        sb.append(plu.m_iIndex);
                        sb.append(SystemProperties.decodeString(""));
                        sb.append(plu.m_iPrice);
                        aclasScaler.log(sb.toString());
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
            if (completed) {
                result = true;
            }
            return result;
        }
        return false;
    }
}
