/*
 * Describes the group type whose id matches the "_MULTISELECT_" key that MultiselectConfigObject
 * reports for mixed or non-intersected selections. It offers only an action tab and an empty item
 * list, and cannot build a group config of its own.
 */
package com.garvozo.factorysql.designer.model.config.multiselect;

import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.designer.model.config.GroupTypeDescriptor;
import com.garvozo.factorysql.designer.model.config.baseitems.ActionTabDefinition;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.panels.MultiselectActionPanel;

import java.awt.Component;

import javax.swing.JPanel;

public class MultiselectDescriptor extends GroupTypeDescriptor
{
    public final static String TYPE_ID = "_MULTISELECT_";

	public MultiselectDescriptor()
	{
		super(TYPE_ID);
		this.getTabDefinitions().add(new ActionTabDefinition(MultiselectActionPanel.class));
	}

	@Override
	protected Component instantiateItemListComponent(ConfigController controller)
	{
		return new JPanel();
	}

	@Override
	public GroupConfig createDefaultGroupConfig()
	{
		// Always throws, so callers must not ask this descriptor for a default config.
		throw new IllegalArgumentException("Cannot create non-specific group type.");
	}
}
