/*
 * Edits a selection of group items in a multi-page dialog that combines group-specific item pages
 * with tag-editing categories. setSelectedItems collects each item's driving tag definition and
 * wraps the items in a multiselect controller for the config pages. It then builds a staging tag
 * edit controller over either the single tag or an intersection of all the tags, and initializes
 * each relevant category. doApply commits the enabled categories, pushes any data type change back
 * onto every source item and its tag definition, commits both controllers, then rebuilds the view
 * through setSelectedItems. doClose discards pending item changes and detaches the config views
 * from the shared item controller.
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
import com.garvozo.ignition.common.config.PropertySetConfig;
import com.garvozo.ignition.common.config.PropertySetEdit;
import com.garvozo.ignition.common.config.PropertyValue;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.TagProviderMeta;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.TagEditingFlags;
import com.garvozo.ignition.common.sqltags.model.types.TagType;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.util.Flags;
import com.garvozo.ignition.designer.gui.AbstractListMultiPageDialogPane;
import com.garvozo.ignition.designer.gui.LazyFrame;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.sqltags.config.adapters.BasicTagEditController;
import com.garvozo.ignition.designer.sqltags.config.model.controllers.IntersectedTagConfig;
import com.garvozo.ignition.designer.sqltags.editor.AbstractTagEditingCategory;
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
     * Multiselect wrapper over the current selection; its changes stay pending until applyChanges
     * or resetChanges is called.
     */
    DelayedCommitConfigWrapper<?> currentItem = null;

    /**
     * Null when no selected item contributes a tag definition, such as a selection made up only of
     * grouptag_sqltref items; every use checks for null.
     */
    StagingTagEditController editController;
    /**
     * Kept so refreshView can rebuild the dialog from the same selection after an apply.
     */
    List<ConfigObject> sourceItems = null;
    List<AbstractTagEditingCategory> categories = new ArrayList<AbstractTagEditingCategory>();
    List<ConfigView> configViews = new ArrayList<ConfigView>();

    /**
     * One controller shared by all config view pages; setSelectedItems points it at a new target
     * rather than replacing it.
     */
    RootConfigController<DesignTimeConfigObject> itemController;

    public GroupTagEditingPanel(GroupProjectController controller, LazyFrame parent) {
        this.controller = controller;
        this.parent = parent;
        itemController = new RootConfigController<DesignTimeConfigObject>(controller, false);

        setPageList(new PageList());
        initComponents();
    }

    /**
     * Rebuilds the page list and sorts each page into config views, tag-editing categories, or
     * both, since one page may implement both types. The lists are cleared first so pages from an
     * earlier selection are never committed.
     */
    public void setPages(List<AbstractDialogPage> pages) {
        PageList pageList = new PageList();
        categories.clear();
        configViews.clear();

        for (AbstractDialogPage p : pages) {
            pageList.append(p);

            if (ConfigView.class.isAssignableFrom(p.getClass())) {
                ConfigView cv = (ConfigView) p;
                configViews.add(cv);
                cv.setConfigController(itemController);
            }
            if (AbstractTagEditingCategory.class.isAssignableFrom(p.getClass()))
                categories.add((AbstractTagEditingCategory) p);
        }

        // Components are removed and re-created so the dialog shows the new page list.
        removeAll();
        setPageList(pageList);
        initComponents();
    }

    /**
     * A null or empty list skips the item setup and leaves currentItem and the pages as they were.
     * It also yields a null edit controller, so every category gets disabled.
     */
    public void setSelectedItems(List<ConfigObject> items) {
        List<PropertySet> tagDefs = new ArrayList<PropertySet>();
        String typeKey = null;
        sourceItems = items;

        // Flags start as the standard expression set plus flags 16 and 8192; flag 16 is cleared as
        // soon as any selected tag is not of DB type.
        Flags tagFlags = TagEditingFlags.STANDARD_EXPRESSION.or(16, 8192);

        if (items != null && !items.isEmpty()) {
            for (ConfigObject item : items) {
                // typeKey ends as the last item's key, and that key alone chooses the editor
                // pages, so a mixed selection gets the pages for the last item's type.
                typeKey = item.getTypeKey();
                // grouptag_sqltref items get no tag definition and add nothing to tagDefs.
                if (!typeKey.equals("grouptag_sqltref")) {
                    TagDefinition tag =
                            item.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);

                    // An item without a stored tag definition gets a placeholder named "Unknown":
                    // OPC for grouptag_opc items and DB otherwise, carrying the item's target data
                    // type. It is stored back on the item so later edits and doApply find it.
                    if (tag == null) {
                        tag = new TagDefinition("Unknown", item.getTypeKey()
                                .equals("grouptag_opc") ? TagType.OPC : TagType.DB);
                        tag.setDataType(item.getPropertyValue(CommonItemProperties.TARGET_DATA_TYPE));

                        item.setPropertyValue(CommonItemProperties.DRIVING_TAG_DEF, tag);
                    }
                    if (tag.getType() != TagType.DB)
                        tagFlags.setFlag(16, false);
                    tagDefs.add(tag);
                }
            }
            currentItem = new MultiselectConfigController(new MultiselectConfigObject(items, true));
            GroupTypeDescriptor grpDesc =
                    GroupTypeRegistry.getInstance()
                    .getDescriptor(controller.getSelectedGroup().getTypeKey());
            // setPages attaches every new config view to itemController, which is then pointed at
            // the multiselect wrapper.
            setPages(grpDesc.getItemEditorPages(typeKey, itemController));
            itemController.setConfigTarget(currentItem);
        }

        if (tagDefs.isEmpty())
            editController = null;
        else {
            // A single tag is edited through PropertySetConfig, whose diff the staging controller
            // merges to the source on commit. Two or more tags go through
            // IntersectedItemTagConfig, and the intersection flag below is true only in that case.
            PropertySet properties =
                    tagDefs.size() == 1 ? new PropertySetConfig(tagDefs.get(0)) : new IntersectedItemTagConfig(tagDefs);

            editController =
                    new StagingTagEditController(controller.getDesignerContext(), properties, tagDefs.size() > 1, false,
                            ModuleMeta.PROVIDER_META, tagFlags, ModuleMeta.GROUP_ROOT, false);
        }

        /*
         * Keep the controller read-only while the categories are initialized, then make it editable again.
         */
        if (editController != null)
            editController.setEditable(false);

        // The finally block restores editability even if a category's init throws.
        try {
            for (AbstractTagEditingCategory cat : categories) {
                // A category is disabled when it is not relevant to the controller, and every
                // category is disabled when the controller is null; a disabled page is also
                // skipped by doApply.
                if (editController != null && cat.isRelevantFor(editController)) {
                    cat.setPageEnabled(true);
                    cat.init(editController);
                } else
                    cat.setPageEnabled(false);
            }
        } finally {
            if (editController != null)
                editController.setEditable(true);
        }
    }

    /**
     * Rebuilding the pages would otherwise lose the user's place, so the current page is saved
     * first and restored afterwards.
     */
    protected void refreshView() {
        AbstractDialogPage p = getCurrentPage();
        setSelectedItems(sourceItems);
        setCurrentPage(p);
    }

    /**
     * If any step throws, the error is shown and false is returned without refreshing. On success
     * the view is rebuilt and true is returned.
     */
    protected boolean doApply() {
        int changes = 0;

        try {
            // Each enabled category's commit returns a count that is added to changes; only a
            // nonzero total triggers the per-item update below.
            for (AbstractTagEditingCategory cat : categories) {
                if (cat.isPageEnabled())
                    changes += cat.commit();
            }

            DataType newType = null;
            // A data type edited on the item pages overrides the tag controller's value and counts
            // as one change. For example, picking a new type T on a config page writes T into the
            // controller, so changes is at least 1 below.
            if (currentItem != null && currentItem.isPropertyModified(CommonItemProperties.TARGET_DATA_TYPE)
                    && editController != null) {
                newType =
                        currentItem.getPropertyValue(CommonItemProperties.TARGET_DATA_TYPE);
                editController.set(TagProp.DataType, newType);
                changes++;
            }

            // The type is re-read from the controller, so a type changed in a tag category, not
            // only on the item pages, is also propagated. It is null when there is no controller.
            newType = editController != null ? (DataType) editController.get(TagProp.DataType) : null;
            if (changes > 0 && sourceItems != null) {
                DataType t;
                for (ConfigObject item : sourceItems) {
                    t =
                            item
                                    .getPropertyValue(CommonItemProperties.TARGET_DATA_TYPE);
                    // The comparison is by reference, which is enough for enum constants; items
                    // already on the new type are left untouched.
                    if (editController != null && t != newType) {
                        item.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE,
                                TypeUtilities.coerceGeneric(newType, DataType.class));
                    }

                    // The tag definition is stored back after setDataType so the item records the
                    // change.
                    if (item.isPropertySet(CommonItemProperties.DRIVING_TAG_DEF)) {
                        TagDefinition tagDef =
                                item.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
                        tagDef.setDataType(newType);
                        item.setPropertyValue(CommonItemProperties.DRIVING_TAG_DEF, tagDef);
                    }
                }
            }

            // Tag changes are committed before the item wrapper applies its own pending changes.
            if (editController != null)
                editController.commit();
            if (currentItem != null)
                currentItem.applyChanges();
        } catch (Exception e) {
            ErrorUtil.showError(e);
            return false;
        }

        refreshView();
        return true;
    }

    /**
     * Pending item edits are discarded, not applied, before the frame closes.
     */
    protected void doClose() {
        if (currentItem != null)
            currentItem.resetChanges();
        resetConfigViews();
        parent.close();
    }

    /**
     * Detaches every config view from itemController so none of them keeps a reference to the
     * closed selection.
     */
    protected void resetConfigViews() {
        for (ConfigView c : configViews)
            c.setConfigController(null);
    }

    /** Tag implementation for PropertySet that intersects tag values on a set of items */
    protected static class IntersectedItemTagConfig extends IntersectedTagConfig implements PropertySetEdit {
        /**
         * Records every property that is set or removed through this wrapper, so isModified can
         * report it. revert only forgets the record and leaves the value unchanged.
         */
        private final Set<Property<?>> modified = new HashSet<Property<?>>();

        public IntersectedItemTagConfig(List<? extends PropertySet> propertySets) {
            // The raw cast lets a list of any PropertySet subtype reach the superclass
            // constructor.
            super((List) propertySets);
        }

        @Override
        public <T> void set(Property<T> prop, T value) {
            modified.add(prop);
            super.set(prop, value);
        }

        /**
         * Routes through the typed set so the property is also recorded as modified.
         */
        public void set(PropertyValue propValue) {
            set(propValue.getProperty(), propValue.getValue());
        }

        @Override
        public void remove(Property<?> prop) {
            modified.add(prop);
            super.remove(prop);
        }

        public boolean isModified(Property<?> property) {
            return modified.contains(property);
        }

        public void revert(Property<?> property) {
            modified.remove(property);
        }
    }

    /** Ensures that successfully commit()ing actually applies the intermediate changes */
    private static class StagingTagEditController extends BasicTagEditController<PropertySet> {
        public StagingTagEditController(DesignerContext context, PropertySet target, boolean intersection,
                boolean inherited, TagProviderMeta provMeta, Flags tagEditingFlags, TagPath relativePath, boolean isNew) {
            super(context, target, intersection, inherited, provMeta, tagEditingFlags, relativePath, isNew);
        }

        /**
         * Only a PropertySetConfig target merges its diff into the source; for any other target,
         * such as IntersectedItemTagConfig, commit does nothing here.
         */
        public void commit() {
            if (getTarget() instanceof PropertySetConfig)
                ((PropertySetConfig) getTarget()).mergeDiffToSource();
        }
    }
}
