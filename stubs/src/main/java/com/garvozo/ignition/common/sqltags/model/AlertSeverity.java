// Stand-in for the host platform's legacy alert severities.
package com.garvozo.ignition.common.sqltags.model;

public enum AlertSeverity {
    Low,
    Medium,
    High
}
