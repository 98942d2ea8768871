package com.garvozo.factorysql.groups.blockgroup.db;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.configuration.InvalidConfigurationExeception;
import com.garvozo.factorysql.evaluation.itemexecutors.ItemExecutor;
import com.garvozo.factorysql.groups.blockgroup.BlockGroup;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class representing a datablock.
 */
public abstract class Datablock implements ItemExecutor {
    
    /** The owning BlockGroup, commonly needed */
    protected final BlockGroup owner;
    
    /** The rows. */
    protected List<Row> rows;
    
    /** The columns. */
    protected List<BlockColumn> columns;
    protected boolean writeNullForBadQuality = false;
    protected boolean coerce = false;
    
    /**
     * The store-null-for-bad-quality setting must be present in the owner's settings, because the
     * Boolean cast is unboxed into a primitive here.
     */
    public Datablock(BlockGroup owner) throws InvalidConfigurationExeception {
        this.owner = owner;
        rows = new ArrayList<Row>();
        columns = new ArrayList<BlockColumn>();
        writeNullForBadQuality = CommonGroupProperties.STORE_NULL_FOR_BADQUALITY
                .getValueFrom(owner.getSettings());

    }
    
    public boolean isWriteNullForBadQuality() {
        return writeNullForBadQuality;
    }
    
    protected BlockGroup getOwner() {
        return owner;
    }
    
    /**
     * Gets the rows.
     * 
     * @return the rows
     */
    public List<Row> getRows() {
        return rows;
    }
    
    /**
     * Gets the columns.
     * 
     * @return the columns
     */
    public List<BlockColumn> getColumns() {
        return columns;
    }
    
    /**
     * Sets the columns. After setting the new list, the rows are built for the
     * fact
     * that there may be different numbers of rows for each column.
     * 
     * @param columns
     *            the new columns
     */
    public void setColumns(List<BlockColumn> columns) {
        if (columns == null) columns = new ArrayList<BlockColumn>();
        int maxRows = 0;
        // The field is assigned before buildRows because each new Row reads getColumns() to
        // collect its cells.
        this.columns = columns;
        // The row count is the largest cell count of any column. For example, columns with 3 and 5
        // cells give 5 rows, and rows 3 and 4 get no cell from the shorter column.
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getCellCount() > maxRows) maxRows = columns.get(
                    i).getCellCount();
        }
        buildRows(maxRows);
    }
    
    /**
     * Builds the rows.
     * 
     * @param count
     *            the count
     */
    protected void buildRows(int count) {
        // This replaces the whole list, so write-required flags on the old rows are lost.
        rows = new ArrayList<Row>();
        for (int i = 0; i < count; i++) {
            rows.add(new Row(this, i));
        }
    }
    
    /**
     * Gets a cell.
     * 
     * @param row
     *            the row
     * @param col
     *            the col
     * @return the cell
     */
    public Cell getCell(int row, int col) {
        return rows.get(row).getCell(col);
    }
    
    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.itemexecutors.ItemExecutor#resetEvaluation()
     */
    public void resetEvaluation() {
        //no op.
    }
    
    /**
     * This builds one value per column. JDBC columns are 1-based, so column i reads rs index i +
     * 1. With no result set, each value is an uncertain null, or a null coerced to the column type
     * when coerce is set.
     */
    protected BasicQualifiedValue[] getValuesForRow(ResultSet rs)
            throws Exception {
        
        BasicQualifiedValue[] ret = new BasicQualifiedValue[getColumns().size()];
        for (int i = 0; i < getColumns().size(); i++) {
            if (rs == null)
                ret[i] = coerce ? new BasicQualifiedValue(TypeUtilities.coerce(
                        null, getColumns().get(i).getDataType().getJavaType()))
                              : new BasicQualifiedValue(null, QualityCode.Uncertain);
            else {
                ret[i] = new BasicQualifiedValue(
                    (coerce ? TypeUtilities.coerce(rs.getObject(i + 1), getColumns().get(i)
                            .getDataType().getJavaType())
                          : rs.getObject(i + 1)));
            }
        }
        return ret;
    }
    
}
