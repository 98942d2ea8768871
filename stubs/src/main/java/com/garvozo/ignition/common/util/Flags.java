// Stand-in for the host platform's bit flags.
package com.garvozo.ignition.common.util;

public class Flags {
    private final int bits;

    public Flags(int... flags) {
        int b = 0;
        for (int f : flags) {
            b |= f;
        }
        this.bits = b;
    }

    public Flags or(int... flags) {
        Flags extra = new Flags(flags);
        return new Flags(bits | extra.bits);
    }

    public boolean isSet(int flag) {
        return (bits & flag) == flag;
    }
}
