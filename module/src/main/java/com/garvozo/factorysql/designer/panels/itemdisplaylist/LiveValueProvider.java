package com.garvozo.factorysql.designer.panels.itemdisplaylist;

import com.garvozo.ignition.common.model.values.QualifiedValue;

/**
 * Live values are looked up by the same item ID used for display rows.
 */
public interface LiveValueProvider {
    /**
     * @param itemID the ID of the item to fetch the live values of
     * @return the live values of the item
     */
    public QualifiedValue[] getValue(Integer itemID);
}
