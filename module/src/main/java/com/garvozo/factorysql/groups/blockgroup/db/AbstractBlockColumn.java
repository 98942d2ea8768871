/*
 * Holds the name and data type shared by block columns, leaving cell count and cell lookup to
 * subclasses.
 */
package com.garvozo.factorysql.groups.blockgroup.db;

import com.garvozo.ignition.common.sqltags.model.types.DataType;

public abstract class AbstractBlockColumn implements BlockColumn {

  private String name;
  private DataType dType;


  public AbstractBlockColumn(String name, DataType type) {
    this.name = name;
    this.dType = type;
  }

  public String getName() {
    return name;
  }

  public DataType getDataType() {
    return dType;
  }

  public abstract int getCellCount();
}
