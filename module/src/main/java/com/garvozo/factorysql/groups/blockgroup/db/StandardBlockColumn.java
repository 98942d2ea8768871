package com.garvozo.factorysql.groups.blockgroup.db;

import com.garvozo.ignition.common.sqltags.model.types.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing a single column with varying values for each row. Requires
 * at least one StandardBlockColumn for there to be any rows.
 * 
 * 
 */
public class StandardBlockColumn extends AbstractBlockColumn {
    
    /** The value items. */
    private List<Cell> cells = new ArrayList<Cell>();
    
    /**
     * Instantiates a new standard block column.
     * 
     * @param name
     *            the name
     * @param type
     *            the type
     */
    public StandardBlockColumn(String name, DataType type) {
        super(name, type);
    }
    
    /* (non-Javadoc)
     * @see com.garvozo.factorysql.groups.blockgroup.db.BlockColumn#getCellCount()
     */
    public int getCellCount() {
        return cells.size();
    }
    
    /**
     * Gets the value items.
     * 
     * @return the value items
     */
    public List<Cell> getCells() {
        // This returns the list itself, so cells added through it change getCellCount.
        return cells;
    }
    
    /* (non-Javadoc)
     * @see com.garvozo.factorysql.groups.blockgroup.db.BlockColumn#getCell(int)
     */
    public Cell getCell(int index) {
        // An index past the end gives null rather than an exception, which lets shorter columns
        // leave empty slots in longer blocks.
        if (index < cells.size())
            return cells.get(index);
        else
            return null;
    }
    
    /**
     * Adds a value item.
     * 
     * @param cell
     *            the cell
     */
    public void addCell(Cell cell) {
        // The position in this list is the row index, so the n-th added cell belongs to row n.
        cells.add(cell);
    }
}
