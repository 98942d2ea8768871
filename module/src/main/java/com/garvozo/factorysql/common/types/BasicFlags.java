/*
 * Wraps an int as a set of bits, tested, set and cleared by mask.
 */
package com.garvozo.factorysql.common.types;

public class BasicFlags {

    private int value;

    public BasicFlags(int value) {
        this.value = value;
    }

    public int getIntValue() {
        return value;
    }

    // Flag 0 is treated as the inverse of flag 1.
    public boolean hasFlag(int flag) {
        // For example, with value 5, hasFlag(4) is true and hasFlag(2) is false. With value 0,
        // hasFlag(0) is true.
        if (flag == 0)
            return !this.hasFlag(1);
        else
            return (value & flag) > 0;
    }

    public void setFlag(int flag, boolean hasFlag) {
        // Setting flag 0 writes the opposite state into bit 1, so hasFlag(0) and hasFlag(1) stay
        // inverse.
        if (flag == 0)
            setFlag(1, !hasFlag);
        else {
            if (hasFlag)
                value = value | flag;
            else
                value = value & ~flag;
        }
    }

    public void clear() {
        value = 0;
    }

}
