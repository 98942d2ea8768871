package com.garvozo.factorysql.groups.blockgroup.db;

import com.garvozo.factorysql.evaluation.comparison.ComparisonItem;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.sqltags.model.types.DataType;

/**
 * Use me to provide access to a value that will "automatically" be written
 * to the database. It is treated as a column with a single cell - there is no
 * concept of rows.
 *
 */
public class SingleSourceBlockColumn extends AbstractBlockColumn implements
        ComparisonItem {
    
    /**
     * The column starts stale, so the first real value counts as a change.
     */
    private QualifiedValue lastValue = QualifiedValue.STALE.derive();
    
    private SSCell theCell = new SSCell();
    
    /**
     * Instantiates a new single source block column.
     * 
     * @param name the name
     * @param type the type
     */
    public SingleSourceBlockColumn(String name, DataType type) {
        super(name, type);
    }

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.comparison.ComparisonItem#getSourceValue()
     */
    public QualifiedValue getSourceValue() {
        return lastValue;
    }

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.groups.blockgroup.db.BlockColumn#getValue()
     */
    public QualifiedValue getValue() {
        return lastValue;
    }

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.groups.blockgroup.db.AbstractBlockColumn#isWritable()
     */
    @Override
    public boolean isWritable() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.groups.blockgroup.db.AbstractBlockColumn#writeValue(com.garvozo.ignition.common.model.values.QualifiedValue)
     */
    @Override
    public void writeValue(QualifiedValue value) {
        // This replaces the value with no change check. Only updateValue reports changes.
        lastValue = value;
    }

    @Override
    public int getCellCount() {
        // This reports zero cells so the column never adds rows to the block. Every row still gets
        // the shared cell through getCell.
        return 0;
    }

    /* (non-Javadoc)
     * @see com.garvozo.factorysql.groups.blockgroup.db.AbstractBlockColumn#getCell(int)
     */
    @Override
    public Cell getCell(int index) {
        // The same cell is returned for any index, so all rows see one shared value.
        return theCell;
    }
    
    protected class SSCell implements Cell {

		@Override
		public QualifiedValue getValue() {
			return lastValue;
		}

		@Override
		public void setParentRow(Row parent) {
			//no op.
		}

		@Override
		public boolean updateValue(QualifiedValue value) {
			// The identity check comes first. Otherwise equals(value, false) decides, and only a
			// differing value replaces lastValue and reports true.
			if(lastValue != value && !lastValue.equals(value, false)) {
				lastValue = value;
				return true;
			}
			return false;
		}		
    }
}
