// Stand-in for the host platform's legacy alarm state: a named band between two limits.
package com.garvozo.ignition.common.sqltags.model;

import com.garvozo.ignition.common.util.TimeUnits;

import java.io.Serializable;

public class AlarmState implements Serializable {
    private static final int LO_INFINITE = 1, LO_EXCLUSIVE = 2, HI_INFINITE = 4, HI_EXCLUSIVE = 8, ANY_CHANGE = 16;

    private final String name;
    private int flags;
    private int severity;
    private double loLimit, hiLimit;
    private String loTagPath, hiTagPath;
    private double timeDeadband;
    private TimeUnits timeDeadbandUnits;

    public AlarmState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean isLoInfinite() {
        return (flags & LO_INFINITE) != 0;
    }

    public void setLoInfinite(boolean b) {
        setFlag(LO_INFINITE, b);
    }

    public void setLoExclusive(boolean b) {
        setFlag(LO_EXCLUSIVE, b);
    }

    public boolean isHiInfinite() {
        return (flags & HI_INFINITE) != 0;
    }

    public void setHiInfinite(boolean b) {
        setFlag(HI_INFINITE, b);
    }

    public void setHiExclusive(boolean b) {
        setFlag(HI_EXCLUSIVE, b);
    }

    public boolean isAnyChange() {
        return (flags & ANY_CHANGE) != 0;
    }

    public void setAnyChange(boolean b) {
        setFlag(ANY_CHANGE, b);
    }

    private void setFlag(int flag, boolean on) {
        flags = on ? flags | flag : flags & ~flag;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public double getLoLimit() {
        return loLimit;
    }

    public void setLoLimit(double loLimit) {
        this.loLimit = loLimit;
    }

    public double getHiLimit() {
        return hiLimit;
    }

    public void setHiLimit(double hiLimit) {
        this.hiLimit = hiLimit;
    }

    public String getLoTagPath() {
        return loTagPath;
    }

    public void setLoTagPath(String loTagPath) {
        this.loTagPath = loTagPath;
    }

    public String getHiTagPath() {
        return hiTagPath;
    }

    public void setHiTagPath(String hiTagPath) {
        this.hiTagPath = hiTagPath;
    }

    public double getTimeDeadband() {
        return timeDeadband;
    }

    public void setTimeDeadband(double timeDeadband) {
        this.timeDeadband = timeDeadband;
    }

    public TimeUnits getTimeDeadbandUnits() {
        return timeDeadbandUnits;
    }

    public void setTimeDeadbandUnits(TimeUnits timeDeadbandUnits) {
        this.timeDeadbandUnits = timeDeadbandUnits;
    }
}
