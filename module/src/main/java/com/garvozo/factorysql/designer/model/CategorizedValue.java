/*
 * Pairs a category of type T with an untyped value, compared by category identity and value
 * equality and displayed as the value's text.
 */
package com.garvozo.factorysql.designer.model;

import com.garvozo.ignition.common.TypeUtilities;

/**
 * A value of some type that has an associated category
 */
public class CategorizedValue<T> {
    private T category;
    private Object value;

    public CategorizedValue() {
    }

    public CategorizedValue(T type) {
        category = type;
    }

    public CategorizedValue(T type, Object value) {
        this.category = type;
        this.value = value;
    }

    public T getCategory() {
        return category;
    }

    public void setCategory(T type) {
        category = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object name) {
        value = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj instanceof CategorizedValue) {
            CategorizedValue other = (CategorizedValue) obj;
            // Categories match only when they are the same object, so equal but distinct category
            // instances compare unequal.
            return category == other.getCategory() && TypeUtilities.equals(value, other.getValue());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Only the category is hashed, by identity, since values are compared with TypeUtilities.equals.
        return System.identityHashCode(category);
    }

    @Override
    public String toString() {
        // A null value shows as an empty string rather than the text null.
        return value == null ? "" : value.toString();
    }
}
