package com.garvozo.factorysql.designer.model.config;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.designer.editors.GroupEditorFactory;
import com.garvozo.factorysql.designer.model.ConfigView;
import com.garvozo.factorysql.designer.model.GroupSchemaContext;
import com.garvozo.factorysql.designer.model.TabDefinition;
import com.garvozo.factorysql.designer.model.config.baseitems.BlockGroupDescriptor;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.panels.TargetPanel;
import com.garvozo.ignition.common.db.schema.TableType;
import com.jidesoft.dialog.AbstractDialogPage;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The GroupTypeDescriptor is static, descriptive information about a group type.
 * It is not itself a group config, but something that is used to create one, or
 * check some additional information about a group config based on its type.
 */
public abstract class GroupTypeDescriptor extends ObjectDescriptor{

	/** a list of possible item types under this kind of group */
	List<ItemTypeDescriptor> items;
	
    /** a list of tab definitions for the groups editing tabs */
	List<TabDefinition> tabs = null;
	
	/**
	 * Built once by getItemListComponent and then reused. Being transient, it is left out when a
	 * descriptor is serialized.
	 */
	private transient Component itemListComponentCache = null;
    
	/**
	 * The schema context used in item editors (dropdowns)
	 */
	private transient GroupSchemaContext schemaContext = null;
	
	/**
	 * Both lists start empty and mutable, because subclass constructors fill them through
	 * getItemTypes and getTabDefinitions.
	 */
	protected GroupTypeDescriptor(String typeKey) {
		super(typeKey);
		
		items = new ArrayList<ItemTypeDescriptor>();
		tabs = new ArrayList<TabDefinition>();
	}
	
	/** @return a list of the item types that can exist within this group type */
	public List<ItemTypeDescriptor> getItemTypes() {
		// Returns the live list, not a copy. Adding to it changes this descriptor, which is how
		// subclass constructors register their item types.
		return items;
	}

	/** @return a list of the tab definitions to be displayed for this group type */
	public List<TabDefinition> getTabDefinitions() {
		return tabs;
	}
	
	/** 
	 * @return the TableType of tables of this kind of group. Some group types,
	 * such as historical, have a different type of table associated with them.
	 * default is to return Table for a normal database table.
	 */
	public TableType getTableType() {
		return TableType.Table;
	}
	
	/** Gets the base bundle key for all items of this type. */
	public String getBundleKeyRoot() {
		// For a type id of "block" this gives "fsql.groups.block". ObjectDescriptor appends
		// ".DefaultName" to it.
		return "fsql.groups." + getTypeId();
	}
	
	/** return the common component used to display the item list/properties for 
	 *  this group's configuration, created once and then cached */
	public Component getItemListComponent(ConfigController controller) {
		// The first controller passed decides how the component is built. Later calls return that
		// same component whatever controller they pass.
		if (itemListComponentCache == null) {
			itemListComponentCache = instantiateItemListComponent(controller);
		}
		
		return itemListComponentCache;
	}
	
	/**
	 * The name comes from the bundle default name. The table name starts as "group_table" until a
	 * caller changes it.
	 */
	public GroupConfig createDefaultGroupConfig() {
		GroupConfig ret = new GroupConfig(getTypeId(),getDefaultName());
		
		ret.setPropertyValue(CommonGroupProperties.TABLE_NAME, "group_table");
		
		return ret;
	}
	
	protected abstract Component instantiateItemListComponent(ConfigController controller);

	/**
	 * Editor pages per item type key, built on first request and returned again on later calls.
	 */
	private Map<String,List<AbstractDialogPage>> itemEditCache = new HashMap<String,List<AbstractDialogPage>>();

	/** Get a list of all of the pages that should be used to edit an item
	 * of the given type in the group defined by the given controller. This
	 * list can be used to construct a pane for editing that item type.
	 * 
	 * @param itemTypeKey The String key indicating which item type we are 
	 * editing, this will determine item defaults and property pages.
	 * 
	 * @param controller the config controller for the group of the item in
	 * question. this will be used to construct a property editor factory, which
	 * will add group specific editors to the list of item specific pages.
	 */
	public List<AbstractDialogPage> getItemEditorPages(String itemTypeKey, ConfigController controller) {
		List<AbstractDialogPage> ret = itemEditCache.get(itemTypeKey.toLowerCase());
	
		if (ret == null) {
			// The registry holds item descriptors only for visible group types, so hidden group
			// types add none here.
			ItemTypeDescriptor itemDesc = GroupTypeRegistry.getInstance().getItemDescriptor(itemTypeKey);
			// The pages depend on getEditorFactory, so a subclass override decides the group
			// specific pages that end up cached.
			ret = itemDesc.getEditorPages(getEditorFactory(itemDesc, controller),controller);
			itemEditCache.put(itemTypeKey, ret);
		}
		
		return ret;
	}
	
	/** 
	 * Create an editor factory for building group specific property pages.
	 * Default is to use the BasicGroupEditorFactory, but specific group types
	 * will want to override this method to add group specific editor pages.
	 */
	protected GroupEditorFactory getEditorFactory(ItemTypeDescriptor itemDesc, ConfigController controller) {
		return new BasicGroupEditorFactory(itemDesc, controller);
	}
	
	/** Basic editor factory, constructed with an item type. This default 
	 * implementation adds the standard TagRef target panel to 
	 * additional general panels.
	 */
	protected static class BasicGroupEditorFactory implements GroupEditorFactory {
		
		/** the config controller of the group owning the item we're editing */
		protected ConfigController configController = null;
		/** the item type descriptor of the item we're editing. */
		protected ItemTypeDescriptor itemDesc = null;
		
		public BasicGroupEditorFactory(ItemTypeDescriptor itemDesc, ConfigController groupController) {
			this.configController = groupController;
			this.itemDesc = itemDesc;
		}
		
		/**
		 * Leaves itemDesc null. createAdditionalGeneralPanels and supportsWriteToTag both read it,
		 * so a subclass using this constructor must supply it or override them.
		 */
		protected BasicGroupEditorFactory(ConfigController groupController) {
			this.configController = groupController;
		}
		
		protected ItemTypeDescriptor getItemDescriptor() {
			return itemDesc;
		}
		
		public List<ConfigView> createAdditionalGeneralPanels() {
			
			// Only the "grouptag_opc" and "grouptag_sqltref" item types pass biDir as true.
			boolean biDir = itemDesc.getTypeId().equals("grouptag_opc") || itemDesc.getTypeId().equals("grouptag_sqltref");
			TargetPanel p = new TargetPanel(biDir, supportsWriteToTag());
			
			// The schema context comes from the project's group controller, not from this
			// descriptor's schemaContext field.
			p.setSchemaContext(configController.getProjectController().getGroupController().getSchemaContext());
			
			return Arrays.asList(p);
		}

		protected boolean supportsWriteToTag() {
			// Block items are the only type for which the target panel is told that writing to a
			// tag is not supported.
			return !itemDesc.getTypeId().equals(BlockGroupDescriptor.BLOCK_ITEM_TYPE);
		}
	}
}
