// Stand-in for the host platform's search object aggregator.
package com.garvozo.ignition.designer.findreplace;

public class SearchObjectAggregator implements java.util.Iterator<SearchObject> {
}
