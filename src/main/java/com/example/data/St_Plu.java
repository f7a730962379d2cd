package com.example.data;

/** One PLU (price look-up) entry of the scale: its index and its unit price in cents. */
public class St_Plu {
    public int m_iIndex;
    public int m_iPrice;

    /**
     * Returns its argument unchanged; null stays null.
     */
    public static String decodeString(String value) {
        return value;
    }
}
