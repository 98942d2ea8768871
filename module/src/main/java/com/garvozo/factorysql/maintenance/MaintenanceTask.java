/*
 * Marker interface for maintenance tasks; it declares no methods.
 */
package com.garvozo.factorysql.maintenance;

public interface MaintenanceTask {
}
