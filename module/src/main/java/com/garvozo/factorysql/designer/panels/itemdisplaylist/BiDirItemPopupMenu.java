/*
 * Builds the item list popup menu with a submenu of item comparison modes above the standard item
 * entries. Each entry is an ItemDirectionAction bound to one mode. Choosing it writes that mode to
 * the COMPARISON_MODE of every selected item, then touches the group's CONFIGURED_ITEMS once.
 */
package com.garvozo.factorysql.designer.panels.itemdisplaylist;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.types.ItemComparisonMode;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.util.GroupIconUtil;
import com.garvozo.ignition.common.BundleUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Adds an item comparison mode submenu ahead of the standard item actions.
 */
public class BiDirItemPopupMenu extends BasicItemPopupMenu {

    /**
     * Has no initializer, so it stays null until createMenu assigns it.
     */
    JMenu itemMode;


    public BiDirItemPopupMenu(ConfigController controller) {
        super(controller);
    }

    @Override
    protected void createMenu() {
        itemMode = new JMenu(BundleUtil.get().getStringLenient("fsql.Menus.ItemMode.Name"));
        itemMode.setIcon(GroupIconUtil.getIcon("gear", "16"));

        // One entry per mode, added in this fixed order with INHERITED at the top.
        itemMode.add(new ItemDirectionAction(ItemComparisonMode.INHERITED));
        itemMode.add(new ItemDirectionAction(ItemComparisonMode.ONEWAY_PRIMARY));
        itemMode.add(new ItemDirectionAction(ItemComparisonMode.ONEWAY_SECONDARY));
        itemMode.add(new ItemDirectionAction(ItemComparisonMode.BIDIR_PRIMARY));
        itemMode.add(new ItemDirectionAction(ItemComparisonMode.BIDIR_SECONDARY));

        add(itemMode);
        add(new JPopupMenu.Separator());

        // Called last, so the mode submenu and its separator sit above the standard entries.
        super.createMenu();

    }


    protected class ItemDirectionAction extends AbstractAction {

        /**
         * Set once in the constructor and applied unchanged on every invocation.
         */
        private ItemComparisonMode mode;

        public ItemDirectionAction(ItemComparisonMode mode) {
            // For BIDIR_PRIMARY the label key is "fsql.group.itemcomparisonmode.BIDIR_PRIMARY" and
            // the icon name is "bidir_primary". INHERITED uses "gray_bar" instead of its
            // lowercased name.
            super(BundleUtil.get().getStringLenient("fsql.group.itemcomparisonmode." + mode.name()),
                    GroupIconUtil.getIcon(mode == ItemComparisonMode.INHERITED ? "gray_bar" : mode.name().toLowerCase(), "16")
            );
            this.mode = mode;
        }

        /**
         * With an empty selection the loop writes nothing, but CONFIGURED_ITEMS is still touched.
         */
        public void actionPerformed(ActionEvent e) {
            for (ItemConfig ic : getSelectedItems())
                ic.setPropertyValue(CommonItemProperties.COMPARISON_MODE, mode);
            // Touched once after the loop, so all edited items are reported as a single change to
            // the group's configured items.
            getController().touchProperty(CommonGroupProperties.CONFIGURED_ITEMS);
        }
    }

}
