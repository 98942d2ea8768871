/*
 * Shows a single ConfigCheckbox labelled "Testing!", centred in a FlowLayout with 5-pixel gaps,
 * with no binder or controller attached.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.designer.model.controls.ConfigCheckbox;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public class TestPanel extends JPanel {

	/**
	 * Create the panel.
	 */
	public TestPanel() {
		initComponents();
	}
	
	private void initComponents() {
		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		ConfigCheckbox chckbxTesting = new ConfigCheckbox("Testing!");
		add(chckbxTesting);
	}

}
