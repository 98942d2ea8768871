package com.garvozo.factorysql.evaluation.comparison;

import com.garvozo.ignition.common.model.values.QualifiedValue;

/**
 * One side of a comparison: a value a connector reads and may overwrite with the other side's
 * value.
 */
public interface ComparisonItem {
    public boolean isWritable();

    /**
     * Gets the current value of the item as a qualified value.
     */
    public QualifiedValue getValue();

    /**
     * Gets the raw value of the item as a qualified value.
     */
    public QualifiedValue getSourceValue();

    /**
     * Writes a new value to the comparison item.
     */
    public void writeValue(QualifiedValue val);
}
