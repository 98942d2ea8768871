// Stand-in for the host platform's qualified value: a value with its time stamp.
package com.garvozo.ignition.common.model.values;

import java.util.Date;

public interface QualifiedValue {
    Object getValue();

    Date getTimestamp();
}
