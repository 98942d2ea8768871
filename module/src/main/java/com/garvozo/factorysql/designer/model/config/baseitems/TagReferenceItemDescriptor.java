/*
 * Describes the SQL tag reference item type: new items start with target type NONE, and its editor
 * consists of a single TagItemCategory page.
 */
package com.garvozo.factorysql.designer.model.config.baseitems;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.types.ItemTargetTypes;
import com.garvozo.factorysql.designer.editors.GroupEditorFactory;
import com.garvozo.factorysql.designer.editors.TagItemCategory;
import com.garvozo.factorysql.designer.model.config.ItemTypeDescriptor;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.jidesoft.dialog.AbstractDialogPage;

import java.util.ArrayList;
import java.util.List;

public class TagReferenceItemDescriptor extends ItemTypeDescriptor {


    public TagReferenceItemDescriptor() {
        super("grouptag_sqltref");
    }

    @Override
    public ItemConfig createDefaultItemConfig() {
        ItemConfig item = super.createDefaultItemConfig();
        // This overrides the target type set by the base default, so a new tag reference item
        // starts with the NONE target type.
        item.setPropertyValue(CommonItemProperties.TARGET_TYPE, ItemTargetTypes.NONE);
        return item;
    }

    public List<AbstractDialogPage> getEditorPages(GroupEditorFactory factory, ConfigController controller) {
		List<AbstractDialogPage> ret = new ArrayList<AbstractDialogPage>();

		// The page gets the designer context from the project controller and any extra general
		// panels the group's editor factory supplies, so a group type such as the stored procedure
		// one can add its target panel here.
		ret.add(new TagItemCategory(factory.createAdditionalGeneralPanels(), controller.getProjectController().getDesignerContext()));
        return ret;
    }

}
