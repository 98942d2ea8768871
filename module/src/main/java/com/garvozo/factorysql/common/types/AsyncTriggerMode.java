/*
 * Lists the async trigger modes: unknown, all items, or custom.
 */
package com.garvozo.factorysql.common.types;

public enum AsyncTriggerMode {
    Unknown,
    AllItems,
    Custom
}
