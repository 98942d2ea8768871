package com.garvozo.factorysql.groups.blockgroup.db;

import com.garvozo.factorysql.evaluation.comparison.ComparisonItem;
import com.garvozo.ignition.common.model.values.QualifiedValue;

/**
 * The most basic implementation for a value cell.
 */
public class BasicCell implements ComparisonItem, Cell {

  /**
   * Row that owns us
   */
  private Row parentRow;
  /**
   * Last know value - updated either by internal update operations OR passive updates
   */
  private QualifiedValue lastValue;

  /**
   * A new cell reports a stale quality until its first value is stored.
   */
  public BasicCell() {
    lastValue = QualifiedValue.STALE.derive();
  }

  public BasicCell(Row parentRow) {
    this();
    this.parentRow = parentRow;
  }

  public Row getParentRow() {
    return parentRow;
  }

  public void setParentRow(Row parent) {
    this.parentRow = parent;
  }

  public QualifiedValue getValue() {
    return lastValue;
  }

  public QualifiedValue getSourceValue() {
    return lastValue;
  }

  /**
   * Stores the value; a null value is stored as unknown
   */
  protected void setValue(QualifiedValue value) {
    if (value == null) {
      value = QualifiedValue.UNKNOWN.derive();
    }
    
    this.lastValue = value;    
  }

  /**
   * This ONLY updates the cell if the value is changed
   *
   * @return true if the value was actually updated
   */
  public boolean updateValue(QualifiedValue value) {
    // A null counts as unchanged when the current value is already not good; any other value is
    // compared with equals(value, false).
    boolean eq = (value == null && !getValue().getQuality().isGood()) || getValue().equals(value, false);
    // The value is stored even when unchanged, so a null always becomes a fresh UNKNOWN value.
    setValue(value);
    return !eq; //Return whether we updated the cell
  }

  public boolean isWritable() {
    //This is a basic memory cell - always writable
    return true;
  }

  public void writeValue(QualifiedValue value) {
    // Requires a parent row. The row is flagged so that the next block write includes it even when
    // writing only modified rows.
    getParentRow().markWriteRequired();
    setValue(value);
  }
}
