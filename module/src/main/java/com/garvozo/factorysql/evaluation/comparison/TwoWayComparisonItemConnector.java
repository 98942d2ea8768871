/*
 * Keeps two comparison items in step in both directions. It uses the inherited mutual value to
 * decide which side changed since the last agreement, then copies that side onto the other.
 */
package com.garvozo.factorysql.evaluation.comparison;

import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.sqltags.model.types.DataType;

public class TwoWayComparisonItemConnector extends OneWayComparisonItemConnector {

    /**
     * Holds the last value this connector wrote in either direction. A write equal to it is
     * skipped once and this field is cleared, so a value that still differs is written again on
     * the next pass.
     */
    private QualifiedValue preWriteVal;

    public TwoWayComparisonItemConnector(ComparisonItem primary, ComparisonItem secondary) {
        super(primary, secondary);
    }

    public TwoWayComparisonItemConnector(ComparisonItem primary, ComparisonItem secondary, DataType dataType, double deadband) {
        super(primary, secondary, dataType, deadband);
    }

    @Override
    public void executeComparison() throws Exception {
        QualifiedValue primary = getPrimaryValue();
        QualifiedValue secondary = getSecondaryValue();

        boolean wtp = false; //written to primary
        boolean wts = false; //written to secondary

        if (!valuesEqual(primary, secondary)) {
            // The primary counts as unchanged when it still equals the mutual value, so the
            // secondary holds the new value. For example, with mutual 5, primary 5 and secondary
            // 7, the 7 is written to the primary. A null primary value also takes this branch.
            if (primary.getValue() == null || (secondary.getValue() != null && valuesEqual(primary, getMutualValue()))) {
                // A write in either direction happens only when both reads have good quality;
                // otherwise neither the items nor the mutual value change on this pass.
                if (primary.getQuality().isGood() && secondary.getQuality().isGood()) {
                    if (!valuesEqual(secondary, preWriteVal)) {
                        preWriteVal = secondary;
                        getPrimaryItem().writeValue(secondary);
                        setMutualValue(secondary);
                        wtp = true;
                    } else
                        preWriteVal = null;
                }
            } else {
                // Here the primary changed, or the secondary value is null. For example, with
                // mutual 5, primary 9 and secondary 5, the 9 is written to the secondary.
                if (primary.getQuality().isGood() && secondary.getQuality().isGood()) {
                    if (!valuesEqual(primary, preWriteVal)) {
                        preWriteVal = primary;
                        getSecondaryItem().writeValue(primary);
                        setMutualValue(primary);
                        wts = true;
                    } else
                        preWriteVal = null;
                }
            }
        } else {
            // Equal values reset the write guard, and the shared value becomes the new agreement.
            preWriteVal = null;
            setMutualValue(primary);
        }

        logComparison(primary, secondary, true, wtp, wts);
    }
}
