// Stand-in for the host platform's table renderer for expression values.
package com.garvozo.ignition.designer.gui.expressionfield.renderer;

import com.garvozo.ignition.common.expressions.ExpressionValue;
import com.garvozo.ignition.common.expressions.FunctionFactory;
import com.garvozo.ignition.designer.gui.validation.validators.ExpressionValueSyntaxValidator;
import javax.swing.table.DefaultTableCellRenderer;

public class ExpressionValueCellRenderer extends DefaultTableCellRenderer {
    public ExpressionValueCellRenderer(FunctionFactory functions, ExpressionValueSyntaxValidator.ExpressionChecker checker) {
    }

    @Override
    protected void setValue(Object value) {
        super.setValue(value instanceof ExpressionValue ? ((ExpressionValue) value).data() : value);
    }
}
