// Stand-in for the host platform's error carrying a bad quality.
package com.garvozo.ignition.common.model.values;

public class QualityCodeException extends Exception {
    private final QualityCode qualityCode;

    public QualityCodeException(QualityCode qualityCode) {
        super(String.valueOf(qualityCode));
        this.qualityCode = qualityCode;
    }
}
