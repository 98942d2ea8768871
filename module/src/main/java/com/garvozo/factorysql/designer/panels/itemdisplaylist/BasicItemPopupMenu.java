/*
 * Builds the right-click menu for a group's item list, with a submenu of new-item actions followed
 * by edit, cut, copy, paste and delete. The actions are created once in the constructor, and their
 * enabled states are recomputed from the project's edit handler, the system clipboard and the
 * stored selection each time setVisible runs. Cut, copy, paste and delete are carried out by that
 * edit handler, and only the handing of data to and from the system clipboard happens here.
 * Callers fill the new-items submenu through clearNewItemActions and addNewItemAction and set the
 * selection before showing the menu.
 */
package com.garvozo.factorysql.designer.panels.itemdisplaylist;

import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controllers.GroupProjectController;
import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.designer.model.EditActionHandler;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import org.apache.log4j.LogManager;

public class BasicItemPopupMenu extends JPopupMenu {

    /**
     * Logger category used only for clipboard failures during cut and copy.
     */
    private static final String LOGGER_NAME = "sqlbridge.TransactionGroups.Panel.ItemPopupMenu";

    ConfigController groupController;
    JMenu newItems;

    Action edit;
    Action delete;
    Action cut;
    Action copy;
    Action paste;
    Action rename;


    private List<ItemConfig> selectedItems;
    private boolean itemsChanged = true;


    public BasicItemPopupMenu(ConfigController groupController) {
        this.groupController = groupController;
        createMenu();
    }

    protected EditActionHandler getEditHandler() {
        return getProjectController().getEditActionHandler();
    }

    protected GroupProjectController getProjectController() {
        return groupController.getProjectController();
    }

    protected ConfigController getController() {
        return groupController;
    }


    /**
     * Every label goes through getStringLenient with a bundle key, and each action delegates to a
     * handler method so that project lookups happen at click time, not at construction.
     */
    protected void createMenu() {

        newItems = new JMenu(BundleUtil.get().getStringLenient("fsql.Menus.Items.New"));
        newItems.setIcon(VectorIcons.get("add"));

        edit = new AbstractAction(BundleUtil.get().getStringLenient("Actions.Edit.Name"), VectorIcons.get("edit")) {
          public void actionPerformed(ActionEvent ae) {
              getProjectController().editSelectedItems();
          }
        };

        rename = new AbstractAction(BundleUtil.get().getStringLenient("Actions.Rename.Name"), VectorIcons.get("rename")) {
            public void actionPerformed(ActionEvent ae) { }
        };

        cut = new AbstractAction(BundleUtil.get().getStringLenient("Actions.Cut.Name"), VectorIcons.get("cut")) {
            public void actionPerformed(ActionEvent ae) {
                handleCut();
            }
        };

        copy = new AbstractAction(BundleUtil.get().getStringLenient("Actions.Copy.Name"), VectorIcons.get("copy")) {
            public void actionPerformed(ActionEvent ae) {
                handleCopy();
            }
        };

        paste = new AbstractAction(BundleUtil.get().getStringLenient("Actions.Paste.Name"), VectorIcons.get("paste")) {
            public void actionPerformed(ActionEvent ae) {
                handlePaste();
            }
        };


        delete = new AbstractAction(BundleUtil.get().getStringLenient("Actions.Delete.Name"), VectorIcons.get("delete")) {
            public void actionPerformed(ActionEvent ae) {
                handleDelete();
            }
        };

        add(newItems);
        add(edit);
        add(cut);
        add(copy);
        add(paste);
        add(delete);
    }

    /**
     * Empties the new-items submenu so the caller can rebuild it, for example for a different set
     * of item types.
     */
    public void clearNewItemActions() {
        newItems.removeAll();
    }

    public void addNewItemAction(Action action) {
        newItems.add(action);
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show up in the next
     * updateActionStates.
     */
    public void setSelectedItems(List<ItemConfig> items) {
        this.selectedItems = items;
        itemsChanged = true;
    }

    public List<ItemConfig> getSelectedItems() {
        return selectedItems;
    }


    /**
     * New-items depends on the group having a target, while cut, copy, paste and delete ask the
     * edit handler; cut uses the same canCopy test as copy.
     */
    protected void updateActionStates() {
        boolean noItems = selectedItems == null || selectedItems.size() == 0;
        newItems.setEnabled(groupController.hasTarget());
        delete.setEnabled(getEditHandler().canDelete());

        cut.setEnabled(getEditHandler().canCopy());
        copy.setEnabled(getEditHandler().canCopy());
        paste.setEnabled(getEditHandler().canPaste(getClipboard()));

        // Rename is enabled only for exactly one selected item: a list of 1 gives true, and null,
        // empty or 2+ give false.
        rename.setEnabled(!noItems && selectedItems.size() == 1);
        edit.setEnabled(congruentTypesSelected());
    }


    /**
     * Example: type keys "Block", "block" give true because comparison ignores case; "Block",
     * "OPC" give false; a null or empty selection gives false, so Edit is disabled.
     */
    protected boolean congruentTypesSelected() {
        if(selectedItems != null && selectedItems.size() > 0) {
            String typeKey = selectedItems.get(0).getTypeKey();
            for(int i = 1; i < selectedItems.size(); i++) {
                if (!TypeUtilities.equalsIgnoreCase(typeKey, selectedItems.get(i).getTypeKey()))
                    return false;
            }
            return true;
        }
        return false;
    }


    /**
     * States are refreshed on every call, hiding included, so the menu never shows stale
     * enablement from an earlier selection.
     */
    @Override
    public void setVisible(boolean b) {
        updateActionStates();
        super.setVisible(b);
    }


    private void handleCut() {

        // A null Transferable from the edit handler means nothing is put on the clipboard.
        Transferable t = getEditHandler().doCut();
        if (t != null) {
            try {
              // Clipboard.setContents throws IllegalStateException when the system clipboard is
              // unavailable; a null owner means no lost-ownership callback.
              getClipboard().setContents(t, null);
            }
            catch (IllegalStateException ex) {
              LogManager.getLogger(LOGGER_NAME).error("Error putting cut object into clipboard.", ex);
            }
        }
    }


    // Copy the current selection to the clipboard.
    private void handleCopy() {
        // Same flow as cut, except the edit handler leaves the selection in place.
        Transferable t = getEditHandler().doCopy();
        if (t != null) {
            try {
              getClipboard().setContents(t, null);
            }
            catch (IllegalStateException ex) {
              LogManager.getLogger(LOGGER_NAME).error("Error putting copied object into clipboard.", ex);
            }
        }
    }

    private Clipboard getClipboard() {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }


    private void handlePaste() {
        // Reads whatever the system clipboard holds, and the edit handler decides whether it can
        // use that content; an empty clipboard skips the paste.
        Transferable t = getClipboard().getContents(null);
        if (t != null)
            getEditHandler().doPaste(t);
    }

    private void handleDelete() {
        getEditHandler().doDelete();
    }

}
