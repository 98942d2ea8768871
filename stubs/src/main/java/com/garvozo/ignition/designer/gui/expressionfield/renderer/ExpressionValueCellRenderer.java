// Stand-in for the host platform's table renderer for expression values.
package com.garvozo.ignition.designer.gui.expressionfield.renderer;

import com.garvozo.ignition.common.expressions.ExpressionValue;
import com.garvozo.ignition.common.expressions.FunctionFactory;
import com.garvozo.ignition.designer.gui.validation.validators.ExpressionValueSyntaxValidator;
import java.awt.Color;
import java.awt.Component;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows the value's text; an invalid expression shows the checker's message as its tooltip, in red. */
public class ExpressionValueCellRenderer extends DefaultTableCellRenderer {
    private final ExpressionValueSyntaxValidator.ExpressionChecker checker;

    public ExpressionValueCellRenderer(FunctionFactory functions, ExpressionValueSyntaxValidator.ExpressionChecker checker) {
        this.checker = checker;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
        setForeground(null);
        super.getTableCellRendererComponent(table, value, selected, focused, row, column);
        setToolTipText(error(checker, value));
        if (getToolTipText() != null) {
            setForeground(Color.RED);
        }
        return this;
    }

    @Override
    protected void setValue(Object value) {
        super.setValue(value instanceof ExpressionValue ? ((ExpressionValue) value).data() : value);
    }

    /** The checker's message for the value, or null when it is valid or no expression value. */
    static String error(ExpressionValueSyntaxValidator.ExpressionChecker checker, Object value) {
        try {
            Object ret = checker == null || !(value instanceof ExpressionValue) ? null : checker.check((ExpressionValue) value);
            return ret == null ? null : ret.toString();
        } catch (Exception e) {
            return e.getMessage();
        }
    }
}
