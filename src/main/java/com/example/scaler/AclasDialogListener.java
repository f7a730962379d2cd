/*
 * Callback through which the scaler hands each parsed St_Dialog06 message on.
 */
package com.example.scaler;

import com.example.data.St_Dialog06;

public interface AclasDialogListener {
    void onRecvMsg(St_Dialog06 dialog06);
}
