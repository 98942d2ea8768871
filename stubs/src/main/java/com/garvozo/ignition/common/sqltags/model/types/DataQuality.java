// Stand-in for the host platform's legacy integer data qualities.
package com.garvozo.ignition.common.sqltags.model.types;

import com.garvozo.ignition.common.model.values.QualityCode;

public enum DataQuality {
    GOOD_DATA(192), UNCERTAIN(64), BAD_DATA(0), CONFIG_ERROR(4);

    private final int intValue;

    DataQuality(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }

    /** The legacy quality of a quality code's level. */
    public static DataQuality getQualityFor(QualityCode q) {
        if (q == null || q.isBad()) {
            return BAD_DATA;
        }
        if (q.isGood()) {
            return GOOD_DATA;
        }
        return q.isUncertain() ? UNCERTAIN : CONFIG_ERROR;
    }
}
