package com.garvozo.factorysql.designer.model.config;

import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.editors.GeneralItemCategory;
import com.garvozo.factorysql.designer.editors.GroupEditorFactory;
import com.garvozo.factorysql.designer.editors.GroupTagRefActionFactory;
import com.garvozo.factorysql.designer.model.ConfigView;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.designer.sqltags.editor.AlarmCategory;
import com.garvozo.ignition.designer.sqltags.editor.NumericCategory;
import com.jidesoft.dialog.AbstractDialogPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The ItemTypeDescriptor, like it's parent, the GroupTypeDescriptor. contains only
 * descriptive information about an item type. Useful for item creation and
 * item type based validation.
 */
public abstract class ItemTypeDescriptor extends ObjectDescriptor {

	public ItemTypeDescriptor(String typeKey) {
		super(typeKey);
	}

	public String getBundleKeyRoot() {
		return "fsql.items." + getTypeId();
	}
	
	public ItemConfig createDefaultItemConfig() {
		return new ItemConfig(getTypeId(),getDefaultName());
	}

	/**
	 * Null means no item specific panels. An override must return a mutable list, because the
	 * factory panels are appended to it.
	 */
	protected List<ConfigView> createAdditionalGeneralPanels() {
		return null;
	}

	/**
	 * The pages come in the order general, numeric, alarm. Subclasses such as ActionItemDescriptor
	 * append their own after these.
	 */
	public List<AbstractDialogPage> getEditorPages(GroupEditorFactory factory, ConfigController controller) {
		List<AbstractDialogPage> ret = new ArrayList<AbstractDialogPage>();

		List<ConfigView> additionalPanels = createAdditionalGeneralPanels();
		List<ConfigView> factoryPanels = factory.createAdditionalGeneralPanels();

		// Factory panels follow the item's own panels in the general category.
		if (additionalPanels != null && factoryPanels != null) {
			additionalPanels.addAll(factoryPanels);
		}
		else if (additionalPanels == null) {
			additionalPanels = factoryPanels;
		}

		ret.add(new GeneralItemCategory(additionalPanels));

		//TODO: Close the decision tree of custom pages that need to get inserted.
		ret.add(new NumericCategory());

		ret.add(new AlarmCategory(controller.getProjectController().getDesignerContext(), new GroupTagRefActionFactory(controller)));
		
		return ret;
	}
	
	/** Default implementation: assumes that items are triggerable */ 
	public boolean isTriggerable(ItemConfig config) { 
		return true; 
	}
	
	/** Default implementation: Pass-through to isTriggerable */ 
	public boolean isAsyncTriggerable(ItemConfig config) { 
		// By default async triggering follows isTriggerable. BlockItemDescriptor overrides both.
		return isTriggerable(config); 
	}
}
