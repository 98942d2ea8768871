/*
 * Evaluates to the value of one block column's cell at a row index held in the expression. The
 * caller sets that index with setCurrentIndex before calling execute. The reported type follows
 * the column's data type.
 */
package com.garvozo.factorysql.groups.blockgroup;

import com.garvozo.factorysql.groups.blockgroup.db.BlockColumn;
import com.garvozo.factorysql.groups.blockgroup.db.Cell;
import com.garvozo.ignition.common.expressions.AbstractExpression;
import com.garvozo.ignition.common.expressions.ExpressionException;
import com.garvozo.ignition.common.model.values.QualifiedValue;

import javax.annotation.Nonnull;

/**
 * BlockItemExpressions are final, but we don't know which cell they represent until
 * item creation time. This expression can track a row index itself.
 */
public class BoundBlockItemExpression extends AbstractExpression {

  private static final QualifiedValue BAD_VALUE = QualifiedValue.NOT_FOUND.derive();
  private int currentIndex = 0;
  private final BlockColumn referencedCol;

  public BoundBlockItemExpression(BlockColumn referencedCol) {
    this.referencedCol = referencedCol;
  }

  public void setCurrentIndex(int index) {
    this.currentIndex = index;
  }

  @Nonnull
  public QualifiedValue execute() throws ExpressionException {
    Cell c = referencedCol.getCell(currentIndex);
    // If getCell returns null for this index, the shared not-found BAD_VALUE is returned, so
    // execute never returns null, as its @Nonnull marks.
    return c == null ? BAD_VALUE : c.getValue();
  }

  public String getOpName() {
    return "Bound column: " + referencedCol.getName() + "'";
  }

  public Class<?> getType() {
    return referencedCol.getDataType().getJavaType();
  }
}
