package com.garvozo.ignition.gateway.sqltags.model;

import com.garvozo.ignition.common.model.values.QualityCode;

/** Stand-in for the host platform's failed-write error. */
public class WriteFailureException extends RuntimeException {
    public WriteFailureException(QualityCode quality) {
        super("Write failed: " + quality);
    }
}
