// Stand-in for the host platform's dataset element of the tag import format.
package com.garvozo.ignition.common.sqltags.importexport;

public class DatasetElement {
}
