// Stand-in for the host platform's column of a stored historical record: a name and its values by row.
package com.garvozo.ignition.gateway.storeforward.data.history;

public record HistoricalColumn(String name, java.util.List<Object> values) {
}
