/*
 * Edits the tag settings of one or more selected group items in a multi-page dialog.
 * setSelectedItems collects each item's driving tag definition, wraps the selection in a
 * multiselect controller, and rebuilds the pages for the selected group's type through setPages.
 * It then builds a tag edit controller over a single definition, or over an intersection of
 * several. doApply commits the enabled tag categories and writes the resulting data type back into
 * every source item. It then applies the buffered item changes and calls refreshView, which
 * re-runs setSelectedItems on the same list. doClose discards pending changes and detaches the
 * config views.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.common.config.DesignTimeConfigObject;
import com.garvozo.factorysql.designer.model.ConfigView;
import com.garvozo.factorysql.designer.model.config.GroupTypeDescriptor;
import com.garvozo.factorysql.designer.model.config.GroupTypeRegistry;
import com.garvozo.factorysql.designer.model.config.multiselect.MultiselectConfigObject;
import com.garvozo.factorysql.designer.model.controllers.DelayedCommitConfigWrapper;
import com.garvozo.factorysql.designer.model.controllers.GroupProjectController;
import com.garvozo.factorysql.designer.model.controllers.MultiselectConfigController;
import com.garvozo.factorysql.designer.model.controllers.RootConfigController;
import com.garvozo.ignition.client.util.gui.ErrorUtil;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.common.config.PropertySet;
import com.garvozo.ignition.common.config.PropertySetEdit;
import com.garvozo.ignition.common.config.PropertyValue;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.TagEditingFlags;
import com.garvozo.ignition.common.sqltags.model.types.TagType;
import com.garvozo.ignition.common.util.Flags;
import com.garvozo.ignition.designer.gui.AbstractListMultiPageDialogPane;
import com.garvozo.ignition.designer.gui.LazyFrame;
import com.garvozo.ignition.designer.sqltags.config.adapters.BasicTagEditController;
import com.garvozo.ignition.designer.sqltags.config.model.controllers.IntersectedTagConfig;
import com.garvozo.ignition.designer.sqltags.editor.AbstractTagEditingCategory;
import com.garvozo.ignition.designer.sqltags.editor.TagEditController;
import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.PageList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupTagEditingPanel extends AbstractListMultiPageDialogPane {

	private static final long serialVersionUID = 1L;

	LazyFrame parent;
	GroupProjectController controller;
	
	/**
	 * Controller over the whole selection; it buffers edits until applyChanges or resetChanges,
	 * and stays null until a non-empty selection arrives.
	 */
	DelayedCommitConfigWrapper<?> currentItem = null;
	
	TagEditController editController;
	
	/**
	 * The last list passed to setSelectedItems, kept so refreshView can rebuild the view from it;
	 * may be null.
	 */
	List<ConfigObject> sourceItems = null;
	
	List<AbstractTagEditingCategory> categories = new ArrayList<AbstractTagEditingCategory>();
	List<ConfigView> configViews = new ArrayList<ConfigView>();
	
	/**
	 * The one controller handed to every ConfigView page; its target is pointed at currentItem
	 * after the pages are installed.
	 */
	RootConfigController<DesignTimeConfigObject> itemController;
	
	public GroupTagEditingPanel( GroupProjectController controller, LazyFrame parent ) {
		this.controller = controller;
		this.parent = parent;
		itemController = new RootConfigController<DesignTimeConfigObject>(controller, false);
		setPageList(new PageList());
		initComponents();
	}
	
	/**
	 * Rebuilds both lists from scratch. A page that is both a ConfigView and a tag category lands
	 * in both lists. The old components are removed before the new page list is laid out.
	 */
	public void setPages(List<AbstractDialogPage> pages) {
		PageList pageList = new PageList();
		
		categories.clear();
		configViews.clear();
		
		for(AbstractDialogPage p : pages) {
			pageList.append(p);
			if(ConfigView.class.isAssignableFrom(p.getClass())) {
				ConfigView cv = (ConfigView)p;
				configViews.add(cv);
				cv.setConfigController(itemController);
			}
			if(AbstractTagEditingCategory.class.isAssignableFrom(p.getClass()))
				categories.add((AbstractTagEditingCategory)p);
		}

		removeAll();
		setPageList(pageList);
		initComponents();
	}
	
	
	public void setSelectedItems(List<ConfigObject> items) {
		//Collect the driving tag definitions of the selected items
		List<PropertySet> tagDefs = new ArrayList<PropertySet>();
		String typeKey = null;
		
		sourceItems = items;
		
		// The flag set starts from the standard expression flags plus 16 and 8192; the loop below
		// may clear 16 again.
		Flags tagFlags = TagEditingFlags.STANDARD_EXPRESSION.or(16, 8192);
		if( items != null && items.size() > 0) {
			for(ConfigObject item : items) {
				TagDefinition tag = null;
				// After the loop, typeKey holds the last item's type key, and that key alone
				// chooses the editor pages. Items of type "grouptag_sqltref" contribute no tag
				// definition.
				typeKey = item.getTypeKey();
				if(!typeKey.equals("grouptag_sqltref")) { 
					tag = item.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
					if( tag == null ) { 
						// A missing definition is replaced by one named "Unknown", of type OPC for
						// "grouptag_opc" items and DB otherwise, carrying the item's target data
						// type. It is stored back on the item, so later calls reuse it.
						tag = new TagDefinition("Unknown",item.getTypeKey().equals("grouptag_opc") ?TagType.OPC : TagType.DB);
						tag.setDataType( item.getPropertyValue(CommonItemProperties.TARGET_DATA_TYPE));
						item.setPropertyValue(CommonItemProperties.DRIVING_TAG_DEF,tag);
					}
					
					//Any tag that isn't a database tag clears flag 16 for the whole selection
					if(tag.getType() != TagType.DB)
						tagFlags.setFlag(16, false);
					tagDefs.add(tag);
				}
			}
			// Pages are installed before the controller target is set, so each ConfigView already
			// holds itemController when the target arrives.
			currentItem = new MultiselectConfigController(new MultiselectConfigObject(items,true));
			GroupTypeDescriptor grpDesc = GroupTypeRegistry.getInstance().getDescriptor(controller.getSelectedGroup().getTypeKey());
			setPages(grpDesc.getItemEditorPages(typeKey, itemController));
			itemController.setConfigTarget(currentItem);
		}
		
		// With a null or empty selection, or only "grouptag_sqltref" items, there is no edit
		// controller and every category is disabled below.
		if(tagDefs.size() == 0)
			editController = null;
		else {
			PropertySet tagConfig; 
			// For example, one definition is edited directly, while three are merged into an
			// IntersectedItemTagConfig and the controller is told it is a multi-edit.
			tagConfig = tagDefs.size() == 1 ? tagDefs.get(0) : new IntersectedItemTagConfig(tagDefs);
			editController = new BasicTagEditController(controller.getDesignerContext(),tagConfig,tagDefs.size() > 1,false, ModuleMeta.PROVIDER_META,tagFlags,ModuleMeta.GROUP_ROOT,false);
		}
		
		//Turn editing off while the pages are initialized
		if(editController != null)
			editController.setEditable(false);
		// The finally block restores editability even if a category's init throws.
		try {
			for(AbstractTagEditingCategory cat : categories) {
				if(editController != null && cat.isRelevantFor(editController)) {
					//Display the page, and initialize the editor
					cat.setPageEnabled(true);
					cat.init(editController);
				} else
					cat.setPageEnabled(false);
			}
		} finally {
			if(editController != null)
				editController.setEditable(true);
		}
	}
	
	
	/**
	 * Re-populate the view from the source items, keeping the current page.
	 */
	
	protected void refreshView() {
		AbstractDialogPage p = this.getCurrentPage();
		setSelectedItems( sourceItems );
		this.setCurrentPage(p);
	}
	
	/**
	 * Apply all changes from the form. 
	 */
	protected boolean doApply() {
		// Counts the changes made; the source items are rewritten only when at least one change
		// was committed.
		int changes = 0;
		try {
			for(AbstractTagEditingCategory cat : categories) {
				if(cat.isPageEnabled()) 
					changes += cat.commit();
			}
			//See if we have any datatype from the currently selected item and apply to the intersected tag
			DataType newType = null;
			// A data type changed through the item pages is pushed into the edit controller and
			// counted as a change, so it also reaches the tag definitions below.
			if( currentItem != null && currentItem.isPropertyModified( CommonItemProperties.TARGET_DATA_TYPE ) && editController != null ) {
				newType = currentItem.getPropertyValue(CommonItemProperties.TARGET_DATA_TYPE);
				editController.set(TagProp.DataType, newType );
				changes++;
			}
			// Read back after the commits, so this value reflects either a category edit or the
			// type pushed above.
			newType = editController != null ? editController.get(TagProp.DataType) : null;
			//Apply the type to the target tag in all sources
			if( changes > 0 && sourceItems != null) {
				for(ConfigObject item : sourceItems ) {
					DataType t = item.getPropertyValue(CommonItemProperties.TARGET_DATA_TYPE);
					// Items are rewritten only when their type differs by reference from the
					// edited type.
					if( editController != null && t != newType )
						item.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE,TypeUtilities.coerceGeneric(newType,DataType.class));
					if( item.isPropertySet(CommonItemProperties.DRIVING_TAG_DEF) ) {
						TagDefinition tagDef = item.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
						tagDef.setDataType(newType);
						// The modified definition is set again so the item records the property as
						// changed.
						item.setPropertyValue(CommonItemProperties.DRIVING_TAG_DEF, tagDef);
					}
				}
			}
			//Apply changes to the master configuration
			if( currentItem != null )
				currentItem.applyChanges();
		} catch(Exception e) {
			// On any failure the error is shown and false is returned, skipping refreshView so the
			// form keeps its edits.
			ErrorUtil.showError(e);
			return false;
		}
		refreshView();
		return true;
	}
	
	/**
	 * Close; discard all changes
	 * 
	 */
	protected void doClose() {
		// Drops buffered edits on the multiselect controller before the views are detached and the
		// frame closes.
		if( currentItem != null )
			currentItem.resetChanges();
		resetConfigViews();
		parent.close();
	}
	
	protected void resetConfigViews() {
		for(ConfigView c : configViews)
			c.setConfigController(null);
	}

	/**
	 * Intersected tag configuration that remembers which properties were edited.
	 *
	 */
	protected class IntersectedItemTagConfig extends IntersectedTagConfig implements PropertySetEdit
	{
		/**
		 * Properties set or removed through this config; revert only forgets the mark and does not
		 * restore the old value.
		 */
		private Set<Property<?>> modified = new HashSet<Property<?>>();
		
		public IntersectedItemTagConfig(List<? extends PropertySet> propertySets)
	    {
	        super((List) propertySets);
	    }
		
		@Override
		public <T> void set(Property<T> prop, T value) {
			modified.add(prop);
			super.set(prop, value);
		}
		
		/**
		 * Routes through the generic set so this form is recorded as modified too.
		 */
		public void set(PropertyValue propValue) {
			set(propValue.getProperty(),propValue.getValue());
		}
		
		@Override
		public void remove(Property<?> prop) {
			modified.add(prop);
			super.remove(prop);
		}
		
		public boolean isModified( Property<?> property) {
			return modified.contains(property);
		}
		
		public void revert( Property<?> property ) {
			modified.remove(property);
		}
		
	}
	
	
	
}
