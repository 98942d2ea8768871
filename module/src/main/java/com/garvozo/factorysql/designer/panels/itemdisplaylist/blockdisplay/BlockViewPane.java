/*
 * Wraps a BlockViewTable, built from the given ConfigController, in a scroll pane so its item
 * columns and path rows can scroll in both directions.
 */
package com.garvozo.factorysql.designer.panels.itemdisplaylist.blockdisplay;

import com.garvozo.factorysql.designer.model.controllers.ConfigController;

import javax.swing.JScrollPane;

public class BlockViewPane extends JScrollPane {
    
    private BlockViewTable table;
    
    public BlockViewPane(ConfigController controller) {
        table = new BlockViewTable(controller);
        setViewportView(table);
    }

}
