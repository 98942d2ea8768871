package com.garvozo.factorysql.evaluation.data.db;

import java.io.Serializable;

/**
 * One value bound to a "?" marker of a query. The value is replaced in place on each evaluation,
 * so a query built once binds the latest values.
 */
public class Parameter implements Serializable {

	protected Object value;

	public Parameter(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
