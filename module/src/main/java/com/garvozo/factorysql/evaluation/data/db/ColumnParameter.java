/*
 * Pairs a column name with a Parameter for its value, which stays null unless the two-argument
 * constructor sets it.
 */
package com.garvozo.factorysql.evaluation.data.db;

public class ColumnParameter {

	protected String columnName;
	protected Parameter param;

	public ColumnParameter(String name) {
		columnName = name;
		param = new Parameter(null);
	}

	public ColumnParameter(String name, Object value) {
		this(name);
		param.setValue(value);
	}

	public String getName() {
		return columnName;
	}

	/**
	 * Returns the Parameter object itself rather than the value it wraps.
	 */
	public Parameter getValue() throws Exception {
		return param;
	}

}
