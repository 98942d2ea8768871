/*
 * Describes the "grouptag_action" item type, whose items evaluate an expression. New items get an
 * Int4 database tag definition and no target. Editing adds an expression panel to the general page
 * and an expression page at the end, and triggerability follows the run-always property.
 */
package com.garvozo.factorysql.designer.model.config.baseitems;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.types.ItemTargetTypes;
import com.garvozo.factorysql.designer.editors.GroupEditorFactory;
import com.garvozo.factorysql.designer.editors.GroupTagExpressionCategory;
import com.garvozo.factorysql.designer.model.ConfigView;
import com.garvozo.factorysql.designer.model.config.ItemTypeDescriptor;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.panels.ExpressionEvalPropPanel;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.TagType;
import com.jidesoft.dialog.AbstractDialogPage;

import java.util.ArrayList;
import java.util.List;

public class ActionItemDescriptor extends ItemTypeDescriptor {

	public ActionItemDescriptor() {
		super("grouptag_action");
	}
	
	public ItemConfig createDefaultItemConfig() {
		ItemConfig item = super.createDefaultItemConfig();

		TagDefinition tag = new TagDefinition("Expression Item",TagType.DB);
		tag.setDataType(DataType.Int4);
		
		item.getProperties().set(CommonItemProperties.TARGET_DATA_TYPE, DataType.Int4);
		item.getProperties().set(CommonItemProperties.DRIVING_TAG_DEF,tag);
		item.getProperties().set(CommonItemProperties.TARGET_TYPE, ItemTargetTypes.NONE);
		
		return item;
	}
	
	/**
	 * Returns a new mutable list because the base getEditorPages appends the factory's panels to
	 * it with addAll.
	 */
	protected List<ConfigView> createAdditionalGeneralPanels() {
		List<ConfigView> ret = new ArrayList<ConfigView>();
		
		ret.add(new ExpressionEvalPropPanel());
		
		return ret;
	}
	
	@Override
	public List<AbstractDialogPage> getEditorPages(GroupEditorFactory factory, ConfigController controller) {
		// The base list is an ArrayList holding the general, numeric and alarm pages, so the
		// expression page lands fourth.
		List<AbstractDialogPage> ret = super.getEditorPages(factory, controller);
		
		ret.add(new GroupTagExpressionCategory(controller));
		
		return ret;
	}
	
	/**
	 * isAsyncTriggerable is not overridden, so it follows this same run-always value.
	 */
	@Override
	public boolean isTriggerable(ItemConfig config) { 
		//If this is not null - better be a boolean.
		return CommonItemProperties.RUN_ALWAYS.getValueFrom(config.getProperties());
	}
}
