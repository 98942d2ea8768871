/*
 * Names the bit masks for an item's execution options. Each is a distinct power of two, so they
 * combine in one BasicFlags value.
 */
package com.garvozo.factorysql.common.types;

public class ItemExecutionFlags extends BasicFlags {

    public static final int
        FLAG_HOURMETER = 0x01,                // 1
        FLAG_EVENTMETER = 0x02,               // 2
        FLAG_RETENTIVE = 0x04,                // 4
        FLAG_ON_ZERO = 0x08,                  // 8
        FLAG_RESET_METER_ENABLED = 0x10;      // 16

    public ItemExecutionFlags(int value) {
        super(value);
    }
}
