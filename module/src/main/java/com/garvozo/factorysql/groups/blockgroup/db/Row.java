/*
 * A Row gathers one cell per column of its owning Datablock at a given row index, links each cell
 * back to itself, and forwards value updates, committed values and a combined quality from those
 * cells. The owner's column list must be in place before construction, because fillCells reads it;
 * Datablock.buildRows creates rows only after setColumns stores the new columns. A write-required
 * flag, set by markWriteRequired and cleared once the row is added to a record, tells
 * SRHistoryDataBlock which rows to store.
 */
package com.garvozo.factorysql.groups.blockgroup.db;

import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.sqltags.model.types.DataQuality;

/**
 * A row of a datablock, holding one cell per column.
 */
public class Row {
    
    /** The write required. */
    private boolean writeRequired;
    
    /** The owner. */
    private Datablock owner;
    
    /** The cells. */
    private Cell[] cells;
    
    public Row(Datablock owner, int rowId) {
        this.owner = owner;
        fillCells(rowId);
    }
    
    protected int cellCount() {
        // cells stays null when the owner had no columns at construction, so every loop bounded by
        // this count simply runs zero times.
        return cells == null ? 0 : cells.length;
    }
    
    protected Cell getCell(int index) {
        return cells[index];
    }
    
    /**
     * Checks if is write required.
     * 
     * @return true, if is write required
     */
    public boolean isWriteRequired() {
        return writeRequired;
    }
    
    /**
     * Mark write required.
     */
    public void markWriteRequired() {
        writeRequired = true;
    }
    
    /**
     * Reset write required.
     */
    public void resetWriteRequired() {
        writeRequired = false;
    }
    
    /**
     * Fill cells.
     * 
     * @param rowId
     *            the row id
     */
    protected void fillCells(int rowId) {
        int cols = owner.getColumns().size();
        if (cols > 0) {
            cells = new Cell[cols];
            for (int i = 0; i < cols; i++) {
                // A StandardBlockColumn shorter than this row index returns null, so entries may
                // be null and every loop below skips them.
                cells[i] = owner.getColumns().get(i).getCell(rowId);
                if (cells[i] != null) cells[i].setParentRow(this);
            }
        }
    }
    
    public boolean updateValues(QualifiedValue[] values) {
        boolean valChange = false;
        if (values == null) return valChange;
        // Only the first min(values, cells) positions are applied, and any single changed cell
        // makes the result true.
        for (int i = 0; i < values.length && i < cellCount(); i++) {
            if (cells[i] != null)
                valChange |= cells[i].updateValue(values[i]);
        }
        return valChange;
    }
    
    public Object[] getCommittedValues() {
        Object[] ret = new Object[cellCount()];
        for(int i = 0; i < cellCount(); i++) {
            if(cells[i] != null) {
                QualifiedValue tv = cells[i].getValue();
                // When the group stores null for bad quality, a non-good value is committed as
                // null; null cells also leave null entries.
                ret[i] = (owner.isWriteNullForBadQuality() && !tv.getQuality().isGood()
                        ? null
                        : tv.getValue());
            }
        }
        return ret;
    }
    
    public int getQuality() {
        if (cellCount() > 0) {
            QualityCode q = null;
            for (int i = 0; i < cellCount(); i++) {
                if (cells[i] != null) {
                    // The first non-null cell sets q; any later cell with a different quality
                    // makes the row Bad, so Good, Good, Uncertain gives Bad.
                    if (q == null)
                        q = cells[i].getValue().getQuality();
                    else if (!q.is(cells[i].getValue().getQuality())) {
                        q = QualityCode.Bad;
                        break;
                    }
                }
            }
            // All cells null leaves q unset, which counts as Bad.
            if (q == null) q = QualityCode.Bad;
            return DataQuality.getQualityFor(q).getIntValue();
        }
        else {
            //a row without cells counts as good
            return DataQuality.GOOD_DATA.getIntValue();
        }
    }
    
}
