package com.example.util;

public class SystemProperties {
    public static String decodeString(String value) {
        return value;
    }
}
