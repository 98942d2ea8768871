// Stand-in for the host platform's tag editor flags.
package com.garvozo.ignition.common.sqltags.model.types;

import com.garvozo.ignition.common.util.Flags;

public class TagEditingFlags {
    public static final Flags STANDARD_EXPRESSION = new Flags(1, 2, 4);
}
