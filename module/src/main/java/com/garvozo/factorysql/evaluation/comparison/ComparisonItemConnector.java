package com.garvozo.factorysql.evaluation.comparison;

import com.garvozo.ignition.common.model.values.QualifiedValue;

/**
 * Links two comparison items and is run once per pass by ComparisonCollection.
 */
public interface ComparisonItemConnector {
    public void executeComparison() throws Exception;

    /**
     * Retrieve the value that all expressions/locations are synchronized to.
     */
    public QualifiedValue getMutualValue();
}
