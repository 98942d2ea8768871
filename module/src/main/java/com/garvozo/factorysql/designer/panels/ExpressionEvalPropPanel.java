/*
 * Shows a titled section holding one checkbox bound to the RUN_ALWAYS property. The binder is
 * created against a delegate controller made at field initialization, so setConfigController only
 * changes the delegate's parent and never rebuilds the binding.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.designer.model.ConfigView;
import com.garvozo.factorysql.designer.model.binders.PropertyBinder;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controllers.DelegateConfigController;
import com.garvozo.factorysql.designer.model.controls.ConfigCheckbox;
import com.garvozo.ignition.designer.sqltags.editor.borders.CategorySectionBorder;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ExpressionEvalPropPanel extends JPanel implements ConfigView {
	/**
	 * Created with no parent, so the checkbox can be bound before any real controller is supplied.
	 */
	protected DelegateConfigController controller = new DelegateConfigController(null);
	
	public ExpressionEvalPropPanel() {
		super();
		initComponents();
	}
	
	protected void initComponents() {
		setLayout(new MigLayout("ins 0, hidemode 3", "fill,grow"));
		setBorder(new CategorySectionBorder("fsql.ExpressionEvalPropPanel.Title"));
		
		ConfigCheckbox runAlways = new ConfigCheckbox("fsql.items.config.RunAlways");
		runAlways.setBinder(new PropertyBinder<Boolean>(controller, CommonItemProperties.RUN_ALWAYS));
		add(runAlways);
	}

	public void setConfigController(ConfigController controller) {
		this.controller.setParent(controller);
	}

}
