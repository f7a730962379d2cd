package com.example.util;

public class LogThread {
    public static String decodeString(String value) {
        return value;
    }
}
