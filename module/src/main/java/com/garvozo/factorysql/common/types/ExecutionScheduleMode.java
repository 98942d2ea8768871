/*
 * Chooses whether execution runs at a rate or on a schedule.
 */
package com.garvozo.factorysql.common.types;

public enum ExecutionScheduleMode {
    RATE,
    SCHEDULE
}
