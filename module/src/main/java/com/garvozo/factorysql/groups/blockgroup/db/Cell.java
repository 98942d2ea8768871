package com.garvozo.factorysql.groups.blockgroup.db;

import com.garvozo.ignition.common.model.values.QualifiedValue;

/**
 * The minimum required to represent part of a data block.
 */
public interface Cell {
  void setParentRow(Row parent);
  QualifiedValue getValue();  // reading will always succeed
  /**
   * Implementations return true only when the stored value actually changed.
   */
  boolean updateValue(QualifiedValue value);
}
