/*
 * Adds a Group Tags tab, listing the items configured in the current group, in front of the
 * standard tag browser in a tag reference picker. A PropertyListModel reads the group's
 * CONFIGURED_ITEMS through the filter, and its contentsChanged events copy the filtered values
 * into the GroupItemList. When the controller reports a change with a null or empty property name
 * while it has a target, the filter is narrowed by the target's name and the model reloads.
 * Picking an item yields a path with the item's name under ModuleMeta.GROUP_ROOT.
 */
package com.garvozo.factorysql.designer.editors;

import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.datamodels.GeneralItemConfigFilter;
import com.garvozo.factorysql.designer.model.datamodels.PropertyListModel;
import com.garvozo.factorysql.designer.model.renderers.ItemConfigListCellRenderer;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.designer.sqltags.dialog.TagSelectionComponentBuilder;
import com.garvozo.ignition.designer.sqltags.editor.DefaultTagRefActionFactory;
import com.garvozo.ignition.designer.tags.editing.RelativePathProvider;
import com.garvozo.ignition.designer.tags.tree.selection.TagSelectionComponent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class GroupTagRefActionFactory extends DefaultTagRefActionFactory implements PropertyChangeListener {
    protected ConfigController controller;
    /**
     * Replaced by the constructor's filter; the model is built on that same instance, so later
     * setNameFilter calls change what it returns.
     */
    GeneralItemConfigFilter filter = new GeneralItemConfigFilter();
    PropertyListModel<ItemConfig> model;
    /**
     * Created at field initialization, before the constructor body, so setModel's listener has a
     * list to fill.
     */
    GroupItemList list = new GroupItemList();

    public GroupTagRefActionFactory(ConfigController controller) {
        this(controller, new GeneralItemConfigFilter());
    }

    public GroupTagRefActionFactory(ConfigController controller, GeneralItemConfigFilter filter) {
        super(controller.getProjectController().getDesignerContext());
        this.controller = controller;
        this.filter = filter;
        list.setCellRenderer(new ItemConfigListCellRenderer());
        setModel(new PropertyListModel<ItemConfig>(controller.getProjectController().getGroupController(),
                CommonGroupProperties.CONFIGURED_ITEMS, filter));
        // Registers this as listener with a null property name; propertyChange then acts only on
        // events whose name is null or empty.
        controller.addPropertyChangeListener(null, this);
    }

    protected ConfigController getController() {
        return controller;
    }

    protected PropertyListModel<ItemConfig> getModel() {
        return model;
    }

    /**
     * The listener is attached before refreshData so the first load's contentsChanged reaches the
     * list; interval events are ignored, so only contentsChanged updates it.
     */
    protected void setModel(PropertyListModel<ItemConfig> model) {
        this.model = model;
        // update the logic
        model.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                Object[] items = getModel().getValueSet();
                // A null value set shows an empty list instead of passing null to setListData.
                list.setListData((items == null) ? new Object[0] : items);
            }
        });
        // kick off the data load
        model.refreshData();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // reload the list model.
        if (evt.getPropertyName() == null || evt.getPropertyName().equals("")) {
            // Without a target nothing happens, so the list keeps its previous items.
            if (getController().hasTarget()) {
                String sourceName = getController().getName();
                // install the filter so that the list only shows the defined items.
                filter.setNameFilter(sourceName, true);
                model.refreshData();
            }
        }
    }

    @Override
    public TagSelectionComponent createComponent() {
        TagSelectionComponent ret;
        // a list of items built from the config data.
        ret = TagSelectionComponentBuilder.makeScrollPane(list);
        List<String> tabTitles = Arrays.asList(
                BundleUtil.get().getStringLenient("fsql.objects.GroupTags"),
                BundleUtil.get().getStringLenient("fsql.objects.SQLTags"));
        // The group item list comes first, so the Group Tags tab precedes the standard tag
        // browser.
        List<TagSelectionComponent> tabs = Arrays.asList(ret, super.createComponent());
        ret = TagSelectionComponentBuilder.makeTabPane(tabs, tabTitles);
        // give a consistent look and behavior to all of these components
        return TagSelectionComponentBuilder.makePanel(ret);
    }

    /**
     * Forwards getTagPath to the wrapped provider but always answers false to
     * restrictToSameSource.
     */
    public static class RelativeProviderWrapper implements RelativePathProvider {
        private RelativePathProvider provider;

        public RelativeProviderWrapper(RelativePathProvider provider) {
            this.provider = provider;
        }

        @Override
        public TagPath getTagPath() {
            return provider.getTagPath();
        }

        public boolean restrictToSameSource() {
            return false;
        }
    }

    /**
     * A list that accepts any tagpaths that make sense from a groups perspective.
     */
    protected class GroupItemList extends JList implements TagSelectionComponent {

        /**
         * Returns null with no selection; otherwise the item's name as a child of GROUP_ROOT. The
         * cast relies on the list holding ItemConfig values.
         */
        public TagPath getSelectedTagPath() {
            if (getSelectedIndex() < 0) return null;
            ItemConfig item = (ItemConfig) getSelectedValue();
            return ModuleMeta.GROUP_ROOT.getChildPath(item.getName());
        }

        /**
         * This and the other setters and reset do nothing, so outside requests leave the list
         * selection unchanged.
         */
        public void setSelectedTagPath(TagPath value) {
        }

        public void setSelectedTagPaths(List<TagPath> value) {
        }

        /**
         * Accepts GROUP_ROOT itself or any path beneath it.
         */
        public boolean hasPath(TagPath path) {
            return ModuleMeta.GROUP_ROOT.equals(path) || ModuleMeta.GROUP_ROOT.isAncestorOf(path);
        }

        public List<TagPath> getSelectedTagPaths() {
            TagPath sel = getSelectedTagPath();
            // An empty list when nothing is selected, otherwise a fixed-size list of one path.
            return sel == null ? new ArrayList<TagPath>() : Arrays.asList(sel);
        }

        public void reset() {
        }
    }

}
