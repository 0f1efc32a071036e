package com.welnorel.virtucig;

public class Vytaut {
    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    public static float abs(float value) {
        return value < 0 ? -value : value;
    }
}
