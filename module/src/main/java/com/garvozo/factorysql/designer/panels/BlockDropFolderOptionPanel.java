/*
 * Panel that asks how several folders dropped onto a group should be turned into block items. It
 * offers two radio buttons in one ButtonGroup, and "one block item" is preselected. The caller
 * reads the choice through shouldCreateSingleItem.
 */
package com.garvozo.factorysql.designer.panels;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class BlockDropFolderOptionPanel extends JPanel {
    private JRadioButton singleFolderRadio;
    private JRadioButton multiFolderRadio;
    /**
     * Create the panel.
     */
    public BlockDropFolderOptionPanel() {
        setLayout(new MigLayout("", "[][]", "[][][]"));
        
        JLabel lblYouHaveDropped = new JLabel("You have dropped multiple folders on to the group. How would you like to treat them?");
        add(lblYouHaveDropped, "cell 0 0 2 1");
        
        // Use radio buttons
        ButtonGroup bg = new ButtonGroup();
        // Preselected, so a single block item is the answer if the user changes nothing.
        singleFolderRadio = new JRadioButton("Place all items in one block item.");
        singleFolderRadio.setSelected(true);
        bg.add(singleFolderRadio);
        add(singleFolderRadio, "cell 1 1");
        
        multiFolderRadio = new JRadioButton("Create a block item per folder.");
        bg.add(multiFolderRadio);
        add(multiFolderRadio, "cell 1 2");
    }
    
    /**
     * Tests the multi-folder button rather than the single one. Because the ButtonGroup allows at
     * most one selection, any state other than multi-folder counts as a single item.
     */
    public boolean shouldCreateSingleItem() {
    	return !multiFolderRadio.isSelected();
    }
}
