/*
 * A Serializable bean for how a database column is bound: the column name, the kind of target from
 * ItemTargetTypes, and an untyped target object.
 */
package com.garvozo.factorysql.common.types;

import java.io.Serializable;

public class ColumnBinding implements Serializable {
    private String columnName = "";
    private ItemTargetTypes bindingType = ItemTargetTypes.NONE;
    private Object bindingTarget;

    public ColumnBinding() {
    }

    /**
     * Copies each field, so both bindings share the same target object. A null argument leaves the
     * defaults: an empty name, type NONE and a null target.
     */
    public ColumnBinding(ColumnBinding copy) {
        if( copy != null ) {
            columnName = copy.columnName;
            bindingType = copy.bindingType;
            bindingTarget = copy.bindingTarget;
        }
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName( String columnName ) {
        this.columnName = columnName;
    }

    public ItemTargetTypes getBindingType() {
        return bindingType;
    }

    public void setBindingType( ItemTargetTypes bindingType ) {
        this.bindingType = bindingType;
    }

    public Object getBindingTarget() {
        return bindingTarget;
    }

    public void setBindingTarget( Object bindingTarget ) {
        this.bindingTarget = bindingTarget;
    }
}
