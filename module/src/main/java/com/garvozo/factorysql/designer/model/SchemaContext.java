package com.garvozo.factorysql.designer.model;

import com.garvozo.ignition.common.db.schema.Table;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Source of table and column data; listeners register per property name, using PROP_TABLE_LIST or
 * PROP_COLUMNS.
 */
public interface SchemaContext {
    /**
     * Property name to be used for all notifications containing
     * the full table list.
     */
    public static final String PROP_TABLE_LIST = "table_list";
    
    /**
     * Property name to be used for all notifications containing
     * the columns for a selected table
     */
    public static final String PROP_COLUMNS = "columns";
    
    public void addPropertyChangeListener(String property, PropertyChangeListener listener);
    
    public void removePropertyChangeListener(String property, PropertyChangeListener listener);
    
    public List<String> getTables();

    public Table getTableInfo();
}
