package com.garvozo.factorysql.groups.blockgroup.db;

import com.garvozo.ignition.common.sqltags.model.types.DataType;

/**
 * All columns must provide abstract access to their cell according to an index.
 */
public interface BlockColumn {
  String getName();
  int getCellCount();
  /**
   * Cells are addressed by row position within the block; getCellCount() gives how many there are.
   */
  Cell getCell(int ndx);
  DataType getDataType();
}
