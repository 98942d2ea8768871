// Stand-in for the host platform's table editor for expression values.
package com.garvozo.ignition.designer.gui.expressionfield.renderer;

import com.garvozo.ignition.common.expressions.ExpressionValue;
import com.garvozo.ignition.common.expressions.FunctionFactory;
import com.garvozo.ignition.designer.gui.validation.validators.ExpressionValueSyntaxValidator;
import java.awt.Color;
import java.awt.Component;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Edits the text; a text starting with "=" is an expression, any other a static value. An invalid
 * expression shows the checker's message as the field's tooltip, in red.
 */
public class ExpressionValueCellEditor extends DefaultCellEditor {
    private final ExpressionValueSyntaxValidator.ExpressionChecker checker;

    public ExpressionValueCellEditor(FunctionFactory functions, ExpressionValueSyntaxValidator.ExpressionChecker checker) {
        super(new JTextField());
        this.checker = checker;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
        ExpressionValue v = (ExpressionValue) value;
        String text = v == null ? "" : (v.isExpression() ? "=" : "") + v.data();
        String error = ExpressionValueCellRenderer.error(checker, v);
        editorComponent.setToolTipText(error);
        editorComponent.setForeground(error == null ? table.getForeground() : Color.RED);
        return super.getTableCellEditorComponent(table, text, selected, row, column);
    }

    @Override
    public Object getCellEditorValue() {
        String t = (String) super.getCellEditorValue();
        return t.startsWith("=") ? ExpressionValue.expressionField(t.substring(1)) : ExpressionValue.staticField(t);
    }
}
