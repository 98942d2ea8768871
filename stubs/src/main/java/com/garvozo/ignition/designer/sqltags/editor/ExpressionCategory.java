// Stand-in for the host platform's expression page of the tag editor.
package com.garvozo.ignition.designer.sqltags.editor;

import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.common.expressions.FunctionFactory;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.ExpressionType;
import com.garvozo.ignition.designer.model.DesignerContext;
import java.awt.BorderLayout;
import javax.swing.JComboBox;
import javax.swing.JTextArea;

/** The tag's expression type (stored as its int value) and its expression text. */
public class ExpressionCategory extends AbstractTagEditingCategory {
    private final DefaultTagRefActionFactory refFactory;
    private final FunctionFactory functions;
    private boolean sameSourceRestrictionOverride;

    public ExpressionCategory(DesignerContext context, DefaultTagRefActionFactory refFactory, FunctionFactory functions) {
        super(context, "words.expression", null);
        this.refFactory = refFactory;
        this.functions = functions;
        setLayout(new BorderLayout());
        addField("Expression Type", TagProp.ExpressionType, new JComboBox<>(ExpressionType.values()));
        addField("Expression", TagProp.Expression, new JTextArea(6, 40));
        add(fieldPanel, BorderLayout.NORTH);
    }

    @Override
    protected Object toField(Property<?> prop, Object stored) {
        if (prop == TagProp.ExpressionType) {
            for (ExpressionType t : ExpressionType.values()) {
                if (stored instanceof Number && t.getIntValue() == ((Number) stored).intValue()) {
                    return t;
                }
            }
            return ExpressionType.None;
        }
        return stored;
    }

    @Override
    protected Object toStored(Property<?> prop, Object field) {
        return prop == TagProp.ExpressionType ? ((ExpressionType) field).getIntValue() : field;
    }

    public void setSameSourceRestrictionOverride(boolean value) {
        this.sameSourceRestrictionOverride = value;
    }
}
