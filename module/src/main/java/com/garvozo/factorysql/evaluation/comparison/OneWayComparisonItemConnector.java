/*
 * Keeps a secondary comparison item in step with a primary one. Each comparison reads both values,
 * decides through TypeUtilities whether they are equal under the expected data type and deadband,
 * and writes the primary value to the secondary when they differ. The value both sides should
 * agree on is kept as the mutual value, which the two-way subclass reads to tell which side
 * changed. Subclasses reach the items, the values and the mutual value through the protected
 * accessors, and they share the trace logging.
 */
package com.garvozo.factorysql.evaluation.comparison;

import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.sqltags.model.types.DataType;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Connects two comparison items, copying the primary value to the secondary item whenever they differ.
 */
public class OneWayComparisonItemConnector implements ComparisonItemConnector {

    private static final String LOGGER_NAME = "sqlbridge.TransactionGroups.Evaluation.OneWayComparison";

    private final ComparisonItem primary;

    private final ComparisonItem secondary;

    private QualifiedValue mutualValue;

    private DataType expectedType = DataType.String;
    private double deadband = 0.0;

    public OneWayComparisonItemConnector(ComparisonItem primary, ComparisonItem secondary) {
        this(primary, secondary, DataType.String, 0.0);
    }

    public OneWayComparisonItemConnector(ComparisonItem primary, ComparisonItem secondary,
                                         DataType dataType, double deadband) {
        assert (primary != null);
        assert (secondary != null);

        this.primary = primary;
        this.secondary = secondary;
        // Starts stale, so the first comparison has no agreed value yet.
        this.mutualValue = QualifiedValue.STALE.derive();

        this.expectedType = dataType;
        this.deadband = deadband;
    }

    public void setDeadband(double deadband) {
        this.deadband = deadband;
    }

    public void setExpectedType(DataType expectedType) {
        this.expectedType = expectedType;
    }

    protected ComparisonItem getPrimaryItem() {
        return primary;
    }

    protected ComparisonItem getSecondaryItem() {
        return secondary;
    }

    /**
     * Each call wraps the item's current value in a new BasicQualifiedValue.
     */
    protected QualifiedValue getPrimaryValue() {
        return new BasicQualifiedValue(primary.getValue());
    }

    protected QualifiedValue getSecondaryValue() {
        return new BasicQualifiedValue(secondary.getValue());
    }

    @Override
    public QualifiedValue getMutualValue() {
        return mutualValue;
    }

    protected void setMutualValue(QualifiedValue value) {
        this.mutualValue = value;
    }

    /**
     * The deadband lets small numeric differences count as equal, under the rules of
     * TypeUtilities.hasValueChanged.
     */
    protected boolean valuesEqual(QualifiedValue val1, QualifiedValue val2) {
        return !TypeUtilities.hasValueChanged(val1, val2, this.expectedType, this.deadband);
    }

    /**
     * Compares values between the two locations and determines if a write needs to occur. Handles the various
     * comparison scenarios.
     */
    @Override
    public void executeComparison() throws Exception {
        QualifiedValue primary = getPrimaryValue();
        QualifiedValue secondary = getSecondaryValue();
        boolean wts = false; //written to secondary

        if (!valuesEqual(primary, secondary)) {
            getSecondaryItem().writeValue(primary);
            wts = true;
        }

        // The mutual value is set to the primary value whether or not a write happened, so after
        // every pass it matches the source.
        setMutualValue(primary);
        logComparison(primary, secondary, false, false, wts);
    }

    protected void logComparison(QualifiedValue primary, QualifiedValue secondary, boolean biDir, boolean writeToPrimary, boolean writeToSecondary) {
        Logger logger = LogManager.getLogger(LOGGER_NAME);
        if (logger.isTraceEnabled()) {
            // Builds a pattern that puts brackets around the side that was written. For example,
            // primary 5 written over secondary 3 logs as 5>[3], and the bracketed value is the
            // secondary as it was read before the write.
            String format = String.format("%s%s%s",
                    writeToPrimary ? "[%s]" : "%s", "%s", writeToSecondary ? "[%s]" : "%s");

            logger.trace(String.format(format,
                    primary.toString(),
                    biDir ? "<>" : ">",
                    secondary.toString()));
        }
    }
}
