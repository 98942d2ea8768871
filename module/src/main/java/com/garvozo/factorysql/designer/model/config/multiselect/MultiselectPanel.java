/*
 * Empty JPanel subclass that adds no fields or behavior.
 */
package com.garvozo.factorysql.designer.model.config.multiselect;

import javax.swing.JPanel;

public class MultiselectPanel extends JPanel
{
}
