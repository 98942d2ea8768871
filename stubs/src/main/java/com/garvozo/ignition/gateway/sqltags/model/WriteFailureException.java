// Stand-in for the host platform's failed-write error.
package com.garvozo.ignition.gateway.sqltags.model;

import com.garvozo.ignition.common.model.values.QualityCode;

public class WriteFailureException extends RuntimeException {
    public WriteFailureException(QualityCode quality) {
        super("Write failed: " + quality);
    }
}
