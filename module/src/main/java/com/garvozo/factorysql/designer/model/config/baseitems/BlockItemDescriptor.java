/*
 * Describes the "block_item" type. New items get a column-safe target name and an explicit
 * segment, and editing uses a block-specific page set. Triggerability is split: false for ordinary
 * triggering, true for asynchronous.
 */
package com.garvozo.factorysql.designer.model.config.baseitems;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.groups.blockgroup.ExplicitSegmentConfig;
import com.garvozo.factorysql.designer.editors.BlockGeneralCategory;
import com.garvozo.factorysql.designer.editors.BlockSegmentPage;
import com.garvozo.factorysql.designer.editors.GroupEditorFactory;
import com.garvozo.factorysql.designer.editors.GroupTagRefActionFactory;
import com.garvozo.factorysql.designer.model.config.ItemTypeDescriptor;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.designer.sqltags.editor.AlarmCategory;
import com.garvozo.ignition.designer.sqltags.editor.NumericCategory;
import com.garvozo.ignition.designer.util.DBUtil;
import com.jidesoft.dialog.AbstractDialogPage;

import java.util.Arrays;
import java.util.List;

public class BlockItemDescriptor extends ItemTypeDescriptor {

	public BlockItemDescriptor() {
		super("block_item"); //$NON-NLS-1$
	}

	public ItemConfig createDefaultItemConfig() {
		ItemConfig item = super.createDefaultItemConfig();
		
		// Converts the item's name with DBUtil.toSafeDBColumnName so the target name can be used
		// as a database column.
		item.getProperties().set(CommonItemProperties.TARGET_NAME, DBUtil.toSafeDBColumnName(item.getName()));
		item.getProperties().set(CommonItemProperties.BLOCK_SEGMENT, new ExplicitSegmentConfig());
		
		return item;
	}
	
	/**
	 * Replaces the base page set instead of extending it, and the list from Arrays.asList is
	 * fixed-size, so callers cannot add pages. With the default BasicGroupEditorFactory, the
	 * target panel is built with both flags false, because this id is neither bidirectional nor
	 * allowed to write to tags.
	 */
	public List<AbstractDialogPage> getEditorPages(GroupEditorFactory factory, ConfigController controller) {
		return Arrays.asList(new AbstractDialogPage[] {
				new BlockGeneralCategory(factory.createAdditionalGeneralPanels()),
				new BlockSegmentPage(),
				new NumericCategory(),
			  	new AlarmCategory(controller.getProjectController().getDesignerContext(), new GroupTagRefActionFactory(controller))
			  }
		);
	}
	
	@Override
	public boolean isTriggerable(ItemConfig config) { return false; }
	
	@Override
	public boolean isAsyncTriggerable(ItemConfig config) { 
		return true;
	}

}
