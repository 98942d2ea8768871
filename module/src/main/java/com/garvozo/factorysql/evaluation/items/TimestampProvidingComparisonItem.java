/*
 * Comparison item that returns the current time as a SQL timestamp each time it is read;
 * getSourceValue returns the same value and writes are refused.
 */
package com.garvozo.factorysql.evaluation.items;

import com.garvozo.factorysql.evaluation.comparison.ComparisonItem;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;

import java.sql.Timestamp;

public class TimestampProvidingComparisonItem implements ComparisonItem {
	@Override
	public QualifiedValue getValue() {
		return new BasicQualifiedValue(new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public QualifiedValue getSourceValue() {
		return getValue();
	}

	@Override
	public boolean isWritable() {
		return false;
	}

	@Override
	public void writeValue(QualifiedValue value) {
		// Writes are refused by throwing, matching isWritable returning false.
		throw new UnsupportedOperationException();
	}
}
