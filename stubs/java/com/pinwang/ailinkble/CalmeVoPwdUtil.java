package com.pinwang.ailinkble;

// Stands in for the scale maker's SDK cipher (com.pinwang.ailinkble), which can't be had.
public class CalmeVoPwdUtil {
    /**
     * Byte i is shifted by key[i % key.length] + i: subtracted when decrypt is true, added when false,
     * so decryptKeyInt(key, decryptKeyInt(key, data, false), true) gives data back.
     */
    public static byte[] decryptKeyInt(int[] key, byte[] data, boolean decrypt) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            int shift = key[i % key.length] + i;
            out[i] = (byte) (decrypt ? data[i] - shift : data[i] + shift);
        }
        return out;
    }
}
