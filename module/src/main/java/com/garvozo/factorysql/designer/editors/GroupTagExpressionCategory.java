/*
 * Sets up an expression editing page whose tag reference picker is a GroupTagRefActionFactory
 * filtered by the block_item type key, and whose functions come from an FSQLFunctionFactory
 * wrapping a factory for the designer context. The write-back panel is turned off and the
 * same-source restriction override is set.
 */
package com.garvozo.factorysql.designer.editors;

import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.datamodels.GeneralItemConfigFilter;
import com.garvozo.ignition.common.expressions.ContextDelegateFunctionFactory;
import com.garvozo.ignition.common.expressions.legacy.FSQLFunctionFactory;
import com.garvozo.ignition.designer.sqltags.editor.ExpressionCategory;

import java.util.Arrays;

public class GroupTagExpressionCategory extends ExpressionCategory {

    public GroupTagExpressionCategory(ConfigController controller) {
        // The controller must already have a project controller with a designer context, since
        // both are read here.
        super(controller.getProjectController().getDesignerContext(),
                new GroupTagRefActionFactory(controller,
                        new GeneralItemConfigFilter().setTypeKeyFilter(Arrays.asList("block_item"), true)),
                new FSQLFunctionFactory(new ContextDelegateFunctionFactory(controller
                        .getProjectController().getDesignerContext()), null));
        setSameSourceRestrictionOverride(true);
    }

    public boolean getShowWritebackPanel() {
        return false;
    }

}
