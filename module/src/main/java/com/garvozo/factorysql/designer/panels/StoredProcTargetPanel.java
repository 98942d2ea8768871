/*
 * Combines a TargetPanel, whose target labels come from a stored procedure bundle key base, with
 * an optional write-back section that binds the item's output bind type and output parameter name.
 * Every binder is built against one DelegateConfigController that starts with no parent;
 * setConfigController later supplies the real controller as that delegate's parent. The schema
 * context arrives separately through setSchemaContext, which fills the parameter list and passes
 * the context on to the inner target panel.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.types.SPBindTargetType;
import com.garvozo.factorysql.designer.model.ConfigView;
import com.garvozo.factorysql.designer.model.SchemaContext;
import com.garvozo.factorysql.designer.model.binders.PropertyBinder;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controllers.DelegateConfigController;
import com.garvozo.factorysql.designer.model.controls.ConfigComboBox;
import com.garvozo.factorysql.designer.model.datamodels.ColumnListComboBoxModel;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedEnumListCellRenderer;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedLabel;
import com.garvozo.ignition.designer.sqltags.editor.borders.CategorySectionBorder;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Target panel for Stored Procedures, has the ability to set up write back for the
 * Procedure Bind Type so changes write back to a tag.
 * 
 */
public class StoredProcTargetPanel extends JPanel implements ConfigView {
	private static final long serialVersionUID = 1L;
	
	// Config properties
	protected DelegateConfigController controller;
	protected SchemaContext schemaContext;
	
	// Component references
	private ConfigComboBox<SPBindTargetType> targetType;
	private ConfigComboBox<String> outputParam;
	private TargetPanel writeTargetPanel;

	/**
	 * Create the panel, and init components.
	 */
	public StoredProcTargetPanel(boolean supportsTagWrite, boolean supportsWriteback) {
		initComponents(supportsTagWrite, supportsWriteback);
	}

	/**
	 * Initialize Graphical Components.
	 */
	private void initComponents(boolean supportsTagWrite, boolean supportsWriteback) {
		
		// Created before any control so that all binders below share this delegate; afterwards
		// only its parent changes.
		controller = new DelegateConfigController(null);
		
		// Zero insets and one filling column stack the target panel above the write-back section,
		// which takes any extra height.
		setLayout(new MigLayout("ins 0, hidemode 3, wrap 1", "[grow,fill]", "[][grow]"));
		
		//START: // Start basic TargetPanel
		writeTargetPanel = new TargetPanel(controller, false, supportsTagWrite) {

			@Override
			protected String getTargetsBundleKeyBase() {
				return "fsql.groups.storedprocedure.itemtargettypes";
			}
		};
		
		add(writeTargetPanel,"cell 0 0");
		//END: // Start basic TargetPanel
		
		if (supportsWriteback) {
			// Stored Procedure Bind Parameter Panel
			JPanel panel = new JPanel();
			panel.setLayout(new MigLayout("", "[grow]", "[][][][]"));
			panel.setBorder(new CategorySectionBorder("fsql.StoredProcTargetPanel.WriteBackPanel.Title"));
			add(panel,"cell 0 1,grow");
			
			// Bind To Value drop down
			JLabel lblBindToValue = new LocalizedLabel("fsql.StoredProcTargetPanel.WriteBackPanel.BindLabel");
			lblBindToValue.setFont(new Font("Dialog", Font.BOLD, 11));
			panel.add(lblBindToValue,"cell 0 0");
	
			targetType = new ConfigComboBox<SPBindTargetType>();
			targetType.setName("storedproc-bind-to-value-dropdown");
			
			// The order matters: the listener below enables the parameter name only at index 1,
			// which is OUTPUT. Selecting RETURN gives index 2 and NONE gives index 0, and both
			// disable it.
			targetType.setModel(new DefaultComboBoxModel<SPBindTargetType>(
					new SPBindTargetType[] {SPBindTargetType.NONE, SPBindTargetType.OUTPUT, SPBindTargetType.RETURN}));
			targetType.setRenderer(new LocalizedEnumListCellRenderer("fsql.groups.storedprocedure.spbindtargettypes"));
			targetType.setBinder(new PropertyBinder<SPBindTargetType>(controller, CommonItemProperties.SP_OUT_BINDTYPE));
			targetType.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// outputParam is assigned further down, so this relies on no selection change
					// reaching the listener before then; none occurs during construction.
					outputParam.setEnabled(targetType.getSelectedIndex() == 1);
				}});
			
			panel.add(targetType, "cell 0 1,growx");
			
			// Parameter Name drop down
			JLabel lblParameterName = new LocalizedLabel("fsql.StoredProcTargetPanel.WriteBackPanel.ParamNameLabel");
			lblParameterName.setFont(new Font("Dialog", Font.BOLD, 11));
			panel.add(lblParameterName,"cell 0 2");
	
			outputParam = new ConfigComboBox<String>();
			outputParam.setName("storedproc-parameter-name-dropdown");
			outputParam.setEditable(true);
			outputParam.setBinder(new PropertyBinder<String>(controller, CommonItemProperties.OUT_PARAM));
			outputParam.setEnabled(false);
			
			panel.add(outputParam, "cell 0 3,growx");
		}
	}
	
	protected SchemaContext getSchemaContext() {
		return schemaContext;
	}
	
	public void setSchemaContext(SchemaContext context) {
		schemaContext = context;
		
		// Set the Parameter Name box Dropdown if configured
		if (context != null && outputParam != null) {
			outputParam.setModel(new ColumnListComboBoxModel(context));
		}
		
		// The inner target panel always exists and receives the context even when it is null.
		writeTargetPanel.setSchemaContext(context);
	}
	
	@Override
	public void setConfigController(ConfigController parent) {
		controller.setParent(parent);
	}
}
