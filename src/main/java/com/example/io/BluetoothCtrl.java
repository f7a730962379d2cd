package com.example.io;

public class BluetoothCtrl {
    /**
     * Gives back the same string it is handed, null included.
     */
    public static String decodeString(String value) {
        return value;
    }
}
