package com.garvozo.factorysql.designer.model.livevalues;

import com.garvozo.ignition.common.model.values.QualifiedValue;

import java.util.Map;

/**
 * valuesChanged delivers an array of qualified values per opc id; clearValues drops all values
 * held.
 */
public interface LiveValueUpdateListener {

    /**
     * if values have changed, notify listener with new qualified values for the specified opc ids.
     *
     * @param values map of new qualified values indexed by opc id to update.
     */
    public void valuesChanged(Map<Integer, QualifiedValue[]> values);

    /**
     * clears all current values
     */
    public void clearValues();

}
