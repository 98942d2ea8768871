package com.garvozo.factorysql.evaluation.items;

import com.garvozo.factorysql.evaluation.comparison.ComparisonItem;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.DataTypeClass;

/**
 * An implementation of ComparisonItem that points at a single column in a DB row.
 * It holds the column's source value and a pending write value, coerced to the
 * column's data type.
 */
public class DBColumnEvaluationItem implements ComparisonItem {
    
    /** The column name. */
    private String columnName;
    
    /** The data type. */
    private DataType dataType;
    
    /** The internal value. */
    private QualifiedValue internalValue = QualifiedValue.STALE.derive();
    
    /** The pending write value. */
    private QualifiedValue pendingWriteValue = null;
    
    /** The readable. */
    private boolean readable = true;
    
    /**
     * Fixed at construction and exposed only through writeOnOtherChange().
     */
    private boolean onOtherChange;
    
    /**
     * Instantiates a new DB column evaluation item.
     *
     * @param columnName the column name
     * @param dataType the data type
     */
    public DBColumnEvaluationItem(String columnName, DataType dataType) {
        // Defaults to a column that is not limited to writes on other changes.
        this(columnName, dataType, false);
    }
    
    public DBColumnEvaluationItem(String columnName, DataType dataType, boolean onlyOnOtherChange) {
        this.columnName = columnName;
        this.dataType = dataType;
        this.onOtherChange = onlyOnOtherChange;
        
    }
    
    /**
     * Source value updated.
     *
     * @param newVal the new val
     */
    public void sourceValueUpdated(QualifiedValue newVal) {
        // Stored as given, without the coercion and range check that writes get.
        this.internalValue = newVal;
    }
    
    /**
     * Sets the column name.
     *
     * @param value the new column name
     */
    public void setColumnName(String value) {
        this .columnName = value;
    }
    
    /**
     * Gets the column name.
     *
     * @return the column name
     */
    public String getColumnName() {
        return columnName;
    }
    
    /**
     * Gets the data type.
     *
     * @return the data type
     */
    public DataType getDataType() {
        return this.dataType;
    }
    
    /**
     * Checks if is readable.
     *
     * @return true, if is readable
     */
    public boolean isReadable() {
        return this.readable;
    }
    
    /**
     * Sets the readable.
     *
     * @param value the new readable
     */
    public void setReadable(boolean value) {
        this.readable = value;
    }
    
    /**
     * Checks if is write pending.
     *
     * @return true, if is write pending
     */
    public boolean isWritePending() {
        return this.pendingWriteValue != null;
    }
    
    /**
     * Write on other change.
     *
     * @return true, if successful
     */
    public boolean writeOnOtherChange() {
        return onOtherChange;
    }
    
    /**
     * Gets the write value.
     *
     * @return the write value
     */
    public QualifiedValue getWriteValue() {
        // Never returns null; with no pending write it gives a derived UNKNOWN value.
        return this.pendingWriteValue == null ? QualifiedValue.UNKNOWN.derive() : this.pendingWriteValue;
    }
    
    /**
     * Reset write pending.
     */
    public void resetWritePending() {
        this.pendingWriteValue = null;
    }
    
    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.comparison.ComparisonItem#getValue()
     */
    @Override
    public QualifiedValue getValue() {
        return internalValue;
    }
    
    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.comparison.ComparisonItem#getSourceValue()
     */
    @Override
    public QualifiedValue getSourceValue() {
        return internalValue;
    }
    
    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.comparison.ComparisonItem#isWritable()
     */
    @Override
    public boolean isWritable() {
        // Always writable, so writeValue always stores or clears a pending value.
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.comparison.ComparisonItem#writeValue(com.garvozo.ignition.common.model.values.QualifiedValue)
     */
    @Override
    public void writeValue(QualifiedValue value) {
        // A null argument clears the pending write instead of storing a null-valued one.
        if (value != null) {
            this.pendingWriteValue = coerceAndCheck(value);
        } else {
            this.pendingWriteValue = null;
        }
    }
    
    /**
     * Coerce and check.
     *
     * @param incoming the incoming value
     * @return the qualified value
     */
    protected QualifiedValue coerceAndCheck(QualifiedValue incoming) {
        // Always null-safe, so a null value stays null whatever the column type. Quality and
        // timestamp are kept.
        QualifiedValue coercedValue = new BasicQualifiedValue(
                TypeUtilities.coerceNullSafe(incoming.getValue(),getDataType().getJavaType()),
                incoming.getQuality(),
                incoming.getTimestamp());

        Object cvVal = coercedValue.getValue();

        //Range/sanity check
        if (cvVal != null && getDataType().getTypeClass() == DataTypeClass.Float &&
                (Double.isInfinite(TypeUtilities.toDouble(cvVal)) || Double.isNaN(TypeUtilities.toDouble(cvVal)))) {
            // Float-class values that are infinite or NaN after coercion become null with
            // Error_TypeConversion and lose their timestamp. For example, 1.0/0 gives Infinity,
            // which is replaced. Other type classes are not checked.
            coercedValue = new BasicQualifiedValue(null, QualityCode.Error_TypeConversion);
        }

        return coercedValue;
    }
}
