/*
 * Adds a new item of one type to the group edited by a ConfigController. It takes the type's
 * default item, gives it a name that is unique among the configured items, and appends it to the
 * configured items. It then selects the item through the project controller and opens it for
 * editing.
 */
package com.garvozo.factorysql.designer.model.actions;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.model.config.ImageDescription;
import com.garvozo.factorysql.designer.model.config.ItemTypeDescriptor;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.util.GroupUtil;
import com.garvozo.ignition.client.util.action.BaseAction;

import java.awt.event.ActionEvent;
import java.util.Arrays;

public class ItemAddAction extends BaseAction {
    ConfigController controller;
    ItemTypeDescriptor typeDesc;

    public ItemAddAction(ConfigController controller, ItemTypeDescriptor desc) {
        super(desc.getBundleKeyRoot() + ".add", desc.getIcon(ImageDescription.Add_16));
        this.controller = controller;
        this.typeDesc = desc;
    }

    /**
     * The name is derived from the item list before the item is appended, so the new item is not
     * compared with itself. The item is selected before editSelectedItems, so the editor opens on
     * the new item.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Create and initialize the item
        ItemConfig newItem = typeDesc.createDefaultItemConfig();

        // Set its name
        newItem.setName(GroupUtil.nextItemName(
                newItem.getName(),
                controller.getPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS)));

        // Add the new item to the configuration
        controller.addArrayValues(CommonGroupProperties.CONFIGURED_ITEMS, newItem);

        // Set it as the selected item in the nav tree
        controller.getProjectController().updateSelectedItems(Arrays.asList(newItem));

        // Then trigger the edit action
        controller.getProjectController().editSelectedItems();
    }
}
