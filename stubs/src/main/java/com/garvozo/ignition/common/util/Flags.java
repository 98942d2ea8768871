// Stand-in for the host platform's bit flags.
package com.garvozo.ignition.common.util;

public class Flags {
    private int bits;

    public Flags(int... flags) {
        for (int f : flags) {
            bits |= f;
        }
    }

    public Flags or(int... flags) {
        Flags ret = new Flags(flags);
        ret.bits |= bits;
        return ret;
    }

    public void setFlag(int flag, boolean on) {
        bits = on ? bits | flag : bits & ~flag;
    }

    public boolean isSet(int flag) {
        return (bits & flag) == flag;
    }
}
