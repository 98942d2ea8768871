// Stand-in for the host platform's expression page of the tag editor.
package com.garvozo.ignition.designer.sqltags.editor;

import com.garvozo.ignition.common.expressions.FunctionFactory;
import com.garvozo.ignition.designer.model.DesignerContext;

public class ExpressionCategory extends AbstractTagEditingCategory {
    private final DefaultTagRefActionFactory refFactory;
    private final FunctionFactory functions;
    private boolean sameSourceRestrictionOverride;

    public ExpressionCategory(DesignerContext context, DefaultTagRefActionFactory refFactory, FunctionFactory functions) {
        super(context, "words.expression", null);
        this.refFactory = refFactory;
        this.functions = functions;
    }

    public void setSameSourceRestrictionOverride(boolean value) {
        this.sameSourceRestrictionOverride = value;
    }
}
