// Stand-in for the host platform's quality code.
package com.garvozo.ignition.common.model.values;

import java.io.Serializable;
import java.util.Objects;

/**
 * Stand-in for the host platform's quality code: a level (good, uncertain, bad, error), a name and
 * an optional diagnostic message added by {@link #derive(String)}.
 */
public final class QualityCode implements Serializable {
    public enum Level {
        Good, Uncertain, Bad, Error
    }

    public static final QualityCode Good = new QualityCode(192, "Good", Level.Good, null);
    public static final QualityCode Uncertain = new QualityCode(64, "Uncertain", Level.Uncertain, null);
    public static final QualityCode Bad = new QualityCode(0, "Bad", Level.Bad, null);
    public static final QualityCode Bad_Failure = new QualityCode(1, "Bad_Failure", Level.Bad, null);
    public static final QualityCode Bad_Stale = new QualityCode(2, "Bad_Stale", Level.Bad, null);
    public static final QualityCode Bad_Unsupported = new QualityCode(3, "Bad_Unsupported", Level.Bad, null);
    public static final QualityCode Bad_LicenseExceeded = new QualityCode(4, "Bad_LicenseExceeded", Level.Bad, null);
    public static final QualityCode Bad_TrialExpired = new QualityCode(5, "Bad_TrialExpired", Level.Bad, null);
    public static final QualityCode Bad_NotFound = new QualityCode(6, "Bad_NotFound", Level.Bad, null);
    public static final QualityCode Error_Configuration = new QualityCode(10, "Error_Configuration", Level.Error, null);
    public static final QualityCode Error_Exception = new QualityCode(11, "Error_Exception", Level.Error, null);
    public static final QualityCode Error_ExpressionEval = new QualityCode(12, "Error_ExpressionEval", Level.Error, null);
    public static final QualityCode Error_TypeConversion = new QualityCode(13, "Error_TypeConversion", Level.Error, null);

    private final int code;
    private final String name;
    private final Level level;
    private final String diagnosticMessage;

    private QualityCode(int code, String name, Level level, String diagnosticMessage) {
        this.code = code;
        this.name = name;
        this.level = level;
        this.diagnosticMessage = diagnosticMessage;
    }

    /** The same quality with a diagnostic message. */
    public QualityCode derive(String message) {
        return new QualityCode(code, name, level, message);
    }

    public String getName() {
        return name;
    }

    public Level getLevel() {
        return level;
    }

    public boolean isGood() {
        return level == Level.Good;
    }

    public boolean isUncertain() {
        return level == Level.Uncertain;
    }

    public boolean isBad() {
        return level == Level.Bad;
    }

    /** Same code, whatever the diagnostic message. */
    public boolean is(QualityCode other) {
        return other != null && other.code == code;
    }

    public boolean isNot(QualityCode other) {
        return !is(other);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QualityCode q && q.code == code && Objects.equals(q.diagnosticMessage, diagnosticMessage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, diagnosticMessage);
    }

    @Override
    public String toString() {
        return diagnosticMessage == null ? name : name + "(\"" + diagnosticMessage + "\")";
    }
}
