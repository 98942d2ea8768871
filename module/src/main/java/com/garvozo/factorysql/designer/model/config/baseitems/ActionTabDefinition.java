package com.garvozo.factorysql.designer.model.config.baseitems;

import com.garvozo.factorysql.designer.model.TabDefinition;
import com.garvozo.ignition.client.icons.VectorIcons;

import javax.swing.JPanel;

/** Tab Definition for a group's action page. */
public class ActionTabDefinition extends TabDefinition {

	/**
	 * The caller picks the panel class, so group types share this icon and title key with their
	 * own action panel. BlockGroupDescriptor passes BlockActionPanel.
	 */
	public ActionTabDefinition(Class<? extends JPanel> panelClass) {
		super(VectorIcons.get("execute"), //$NON-NLS-1$
			  "fsql.tabs.group.action", //$NON-NLS-1$
			  panelClass);
	}
}
