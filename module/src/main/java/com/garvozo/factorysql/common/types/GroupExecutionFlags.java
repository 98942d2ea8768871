/*
 * Names the bit masks for a group's execution options. Each is a distinct power of two, so several
 * can be held together in one BasicFlags value.
 */
package com.garvozo.factorysql.common.types;

public class GroupExecutionFlags extends BasicFlags {

    /**
     * FLAG_TIMEOFDAY is bit 1, so hasFlag(0) on these flags is true exactly when time of day is
     * off.
     */
    public static final int
        FLAG_TIMEOFDAY              = 0x01, // 1
        FLAG_TRIGGER                = 0x02, // 2
        FLAG_ASYNC                  = 0x04, // 4
        FLAG_GRAPH_OPTIMIZE         = 0x08, // 8
        FLAG_ONE_SHOT               = 0x10, // 16
        FLAG_RESET                  = 0x20, // 32
        FLAG_HANDSHAKE              = 0x40, // 64
        FLAG_FAILURE_HANDSHAKE      = 0x80, // 128
        FLAG_PREVENT_STARTUP_EXEC = 0x00100; // 256

    public GroupExecutionFlags(int value) {
        super(value);
    }
}
