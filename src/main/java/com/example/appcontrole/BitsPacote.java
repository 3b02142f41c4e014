/*
 * Helpers that read or write one bit of an int; bitWrite sets or clears by the boolean, e.g.
 * bitWrite(4, 0, true) returns 5.
 */
package com.example.appcontrole;

public class BitsPacote {


    public boolean getBit(int value, int position) {
        return (value >>> position & 1) != 0;
    }

    private int bitSet(int value, int bit) {
        return value |= (1 << bit);
    }

    private int bitClear(int value, int bit) {
        return value &= ~(1 << bit);
    }

    public int bitWrite(int value, int bit, boolean bitvalue) {
        return bitvalue ? bitSet(value, bit) : bitClear(value, bit);
    }


}
