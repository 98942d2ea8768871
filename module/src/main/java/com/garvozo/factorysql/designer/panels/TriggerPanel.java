/*
 * Builds the Swing editor for a group's trigger, async trigger and handshake settings. The
 * checkboxes, combo boxes, radio buttons and number fields are each given a binder that reads and
 * writes one property on the shared ConfigController. The constructor lays out the controls in
 * initComponents. initDataBindings then links toggles to the controls that depend on them, and the
 * nested trigger panel is enabled to match the trigger checkbox. The "Select tags" button opens a
 * modal TagListPanel that lists items accepted by TriggerFilter in async mode, and on OK stores
 * the chosen item names as ASYNC_TRIGGER_PATHS.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.types.AsyncTriggerMode;
import com.garvozo.factorysql.common.types.GroupExecutionFlags;
import com.garvozo.factorysql.common.types.TriggerComparisonEnum;
import com.garvozo.factorysql.common.types.TriggerMode;
import com.garvozo.factorysql.designer.model.binders.FlagBinder;
import com.garvozo.factorysql.designer.model.binders.PropertyBinder;
import com.garvozo.factorysql.designer.model.binders.ValueEqualBinder;
import com.garvozo.factorysql.designer.model.config.GroupTypeRegistry;
import com.garvozo.factorysql.designer.model.config.ItemTypeDescriptor;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controls.ConfigCheckbox;
import com.garvozo.factorysql.designer.model.controls.ConfigComboBox;
import com.garvozo.factorysql.designer.model.controls.ConfigFormattedTextField;
import com.garvozo.factorysql.designer.model.controls.ConfigRadioButton;
import com.garvozo.factorysql.designer.model.datamodels.GeneralItemConfigFilter;
import com.garvozo.factorysql.designer.model.datamodels.ItemConfigComboBoxModel;
import com.garvozo.factorysql.designer.model.datamodels.ItemFilter;
import com.garvozo.factorysql.designer.model.datamodels.PropertyListModel;
import com.garvozo.ignition.client.util.gui.SelectEnabledBindItemListener;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedEnumListCellRenderer;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedLabel;
import com.garvozo.ignition.common.FormatUtil;
import com.garvozo.ignition.designer.IgnitionDesigner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.text.NumberFormatter;

import net.miginfocom.swing.MigLayout;

/** The configuration panel for triggers */
public class TriggerPanel extends JPanel {
	
	/**
	 * Groups the four trigger-mode radio buttons so only one can be selected; each is bound to a
	 * different TriggerMode value of TRIGGER_MODE.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Holds the trigger detail controls as direct children, so setPanelEnabled can switch them all
	 * at once when triggerCheckbox changes.
	 */
	private JPanel panelTrigger;
	private ConfigCheckbox triggerCheckbox;
	/**
	 * Shared source and sink for every bound property; binders, list models, listeners and the tag
	 * dialog all read or write through it.
	 */
	private ConfigController controller;
	private ConfigCheckbox asyncCheckbox;
	private LocalizedLabel asyncTagsLabel;
	private ConfigComboBox<AsyncTriggerMode> asyncTagList;
	private JButton asyncTagsButton;
	private ConfigComboBox<String> successHandshakeList;
	private ConfigCheckbox successHandshake;
	private ConfigFormattedTextField<java.lang.Double> successHandshakeValue;
	private ConfigComboBox<String> failureHandshakeList;
	private ConfigCheckbox failureHandshake;
	private ConfigFormattedTextField<java.lang.Double> failureHandshakeValue;
	private ConfigComboBox<TriggerComparisonEnum> triggerCompareInactive;
	private ConfigRadioButton triggerCustom;
	private ConfigComboBox<TriggerComparisonEnum> triggerCompareActive;
	private ConfigFormattedTextField<java.lang.Double> triggerActiveValue;
	private ConfigFormattedTextField<java.lang.Double> triggerInactiveValue;

	/**
	 * initComponents must run first because it creates panelTrigger and triggerCheckbox. The
	 * checkbox's item listener only reacts to later changes, so the initial enabled state has to
	 * be applied here explicitly.
	 */
	public TriggerPanel(ConfigController controller) {
		this.controller = controller;
		
		initComponents();
		
		this.setPanelEnabled(panelTrigger, triggerCheckbox.isSelected());
	}
	
	/** Creates a new instance with a null controller */
	protected TriggerPanel() {
		this(null);
	}
	
	private void initComponents() {
		// Two columns, the second growing; row 4 is the tall row that holds panelTrigger.
		setLayout(new MigLayout("", "[][grow]", "[29.00][][][][289.00][][][][][][]"));
		
		asyncCheckbox = new ConfigCheckbox("fsql.groups.config.TriggerAsync");
		asyncCheckbox.setName("sqlbridge-trigger-asynctrig");
		// Several checkboxes share GROUP_EXECUTION_FLAGS through FlagBinder, each given a
		// different flag constant, so they edit separate bits of one property.
		asyncCheckbox.setBinder(new FlagBinder(controller, CommonGroupProperties.GROUP_EXECUTION_FLAGS, GroupExecutionFlags.FLAG_ASYNC));
		add(asyncCheckbox, "cell 0 0 2 1,growy");
		
		asyncTagsLabel = new LocalizedLabel("fsql.groups.config.AsyncTagLabel");
		add(asyncTagsLabel, "cell 1 1");
		
		asyncTagList = new ConfigComboBox<>();
		asyncTagList.setName("sqlbridge-trigger-asynctaglist");
		// Only AllItems and Custom are offered; a stored Unknown mode is translated by the binder
		// below rather than shown.
		asyncTagList.setModel(new DefaultComboBoxModel<>(new AsyncTriggerMode[] {AsyncTriggerMode.AllItems, AsyncTriggerMode.Custom}));
		asyncTagList.setRenderer(new LocalizedEnumListCellRenderer("fsql.enums.asynctriggermode"));
		asyncTagList.setBinder(new PropertyBinder<AsyncTriggerMode>(controller, CommonGroupProperties.ASYNC_TRIGGER_MODE) {
			// When the stored mode is Unknown, the mode is inferred from ASYNC_TRIGGER_PATHS: null
			// paths show AllItems, any non-null value (even an empty array) shows Custom.
			public AsyncTriggerMode getBoundValue() {
				AsyncTriggerMode rawValue = super.getBoundValue();
				if(rawValue == AsyncTriggerMode.Unknown) {
					return getConfigController().getPropertyValue(CommonGroupProperties.ASYNC_TRIGGER_PATHS) == null ? AsyncTriggerMode.AllItems : AsyncTriggerMode.Custom;				
				}
				return rawValue;
			}
		});
		// update the tag selection button
		PropertyChangeListener selectButtonListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				int ndx = asyncTagList.getSelectedIndex();
				asyncTagsButton.setEnabled(asyncTagList.isEnabled() && ndx > 0);
			}
		};
		// Fires both when the combo is enabled or disabled and when the controller reports a
		// change of ASYNC_TRIGGER_MODE, so either cause refreshes the button.
		asyncTagList.addPropertyChangeListener("enabled", selectButtonListener);
		controller.addPropertyChangeListener(CommonGroupProperties.ASYNC_TRIGGER_MODE.getName(), selectButtonListener);
		add(asyncTagList, "flowx,cell 1 2,growx");
		
		asyncTagsButton = new JButton("Select tags");
		asyncTagsButton.setName("sqlbridge-trigger-asynctagbutton");
		asyncTagsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showAsyncTagDialog();
			}});
		// Starts disabled until the listener above sees an enabled combo set to Custom.
		asyncTagsButton.setEnabled(false);
		add(asyncTagsButton, "cell 1 2");
		
		triggerCheckbox = new ConfigCheckbox("fsql.groups.config.TriggerEnabled");
		triggerCheckbox.setName("sqlbridge-trigger-trigcheckbox");
		triggerCheckbox.setBinder(new FlagBinder(controller, CommonGroupProperties.GROUP_EXECUTION_FLAGS, GroupExecutionFlags.FLAG_TRIGGER));
		// Keeps panelTrigger in step with the checkbox on every later toggle.
		triggerCheckbox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				setPanelEnabled(panelTrigger, triggerCheckbox.isSelected());
			}});
		add(triggerCheckbox, "cell 0 3 2 1");
		
		panelTrigger = new JPanel();
		panelTrigger.setLayout(new MigLayout("", "[][77.00][grow]", "[][][][][][][][][][][][]"));
		panelTrigger.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		add(panelTrigger, "cell 0 4 2 1,grow");
		
		JLabel lblTriggerOnItem = new LocalizedLabel("fsql.groups.config.TriggerItemLabel");
		panelTrigger.add(lblTriggerOnItem, "cell 0 0 3 1");
		
		ConfigComboBox<String> triggerItem = new ConfigComboBox<String>();
		triggerItem.setName("sqlbridge-trigger-trigitemlist");
		// The list shows only CONFIGURED_ITEMS that pass a non-async TriggerFilter, i.e. items
		// whose descriptor reports isTriggerable. The selected name is stored in TRIGGER_PATH.
		triggerItem.setModel(new ItemConfigComboBoxModel(controller, CommonGroupProperties.CONFIGURED_ITEMS, new TriggerFilter()));
		triggerItem.setBinder(new PropertyBinder<String>(controller, CommonGroupProperties.TRIGGER_PATH));
		panelTrigger.add(triggerItem, "cell 0 1 3 1,growx");
		
		ConfigCheckbox chckbxOnlyExecuteOnce = new ConfigCheckbox("fsql.groups.config.TriggerOneShot");
		chckbxOnlyExecuteOnce.setName("sqlbridge-trigger-onlyexeconce");
		chckbxOnlyExecuteOnce.setBinder(new FlagBinder(controller, CommonGroupProperties.GROUP_EXECUTION_FLAGS, GroupExecutionFlags.FLAG_ONE_SHOT));
		panelTrigger.add(chckbxOnlyExecuteOnce, "cell 0 2 3 1");
		
		ConfigCheckbox chckbxResetTriggerAfter = new ConfigCheckbox("fsql.groups.config.TriggerReset");
		chckbxResetTriggerAfter.setName("sqlbridge-trigger-resettrigger");
		chckbxResetTriggerAfter.setBinder(new FlagBinder(controller, CommonGroupProperties.GROUP_EXECUTION_FLAGS, GroupExecutionFlags.FLAG_RESET));
		panelTrigger.add(chckbxResetTriggerAfter, "cell 0 3 3 1");
		
		ConfigCheckbox chckbxPreventTriggerCaused = new ConfigCheckbox("fsql.groups.config.TriggerInitialPrevent");
		chckbxPreventTriggerCaused.setName("sqlbridge-trigger-preventstartuptrig");
		chckbxPreventTriggerCaused.setBinder(new FlagBinder(controller, CommonGroupProperties.GROUP_EXECUTION_FLAGS, GroupExecutionFlags.FLAG_PREVENT_STARTUP_EXEC));
		panelTrigger.add(chckbxPreventTriggerCaused, "cell 0 4 3 1");
		
		JLabel lblTriggerConditions = new LocalizedLabel("fsql.groups.config.TriggerConditionLabel");
		panelTrigger.add(lblTriggerConditions, "cell 0 5 3 1,alignx left");
		
		ConfigRadioButton rdbtnIs = new ConfigRadioButton("fsql.groups.config.TriggerGreaterZero");
		rdbtnIs.setName("sqlbridge-trigger-isnotzero");
		// ValueEqualBinder ties this radio button to TRIGGER_MODE holding NotEqualZero; the
		// sibling buttons use the other TriggerMode constants on the same property.
		rdbtnIs.setBinder(new ValueEqualBinder<TriggerMode>(controller, CommonGroupProperties.TRIGGER_MODE, TriggerMode.NotEqualZero));
		buttonGroup.add(rdbtnIs);
		panelTrigger.add(rdbtnIs, "cell 1 6 2 1");
		
		ConfigRadioButton rdbtnIs2 = new ConfigRadioButton("fsql.groups.config.TriggerIsZero");
		rdbtnIs2.setName("sqlbridge-trigger-iszero");
		rdbtnIs2.setBinder(new ValueEqualBinder<TriggerMode>(controller, CommonGroupProperties.TRIGGER_MODE, TriggerMode.EqualsZero));
		buttonGroup.add(rdbtnIs2);
		panelTrigger.add(rdbtnIs2, "cell 1 7 2 1");
		
		// Kept as a field because initDataBindings attaches the listener for the four custom
		// comparison controls to it.
		triggerCustom = new ConfigRadioButton("fsql.groups.config.TriggerIs");
		triggerCustom.setName("sqlbridge-trigger-iscustom");
		triggerCustom.setBinder(new ValueEqualBinder<TriggerMode>(controller, CommonGroupProperties.TRIGGER_MODE, TriggerMode.Custom));
		buttonGroup.add(triggerCustom);
		panelTrigger.add(triggerCustom, "flowx,cell 1 8");
		
		JLabel lblNonactive = new LocalizedLabel("fsql.groups.config.NonActive");
		panelTrigger.add(lblNonactive, "cell 1 9,alignx right");
		
		triggerCompareInactive = new ConfigComboBox<>();
		triggerCompareInactive.setName("sqlbridge-trigger-trigcompinactive");
		// Both comparison combos offer every TriggerComparisonEnum value; this one is stored in
		// TRIGGER_INACTIVE_COMPARE.
		triggerCompareInactive.setModel(new DefaultComboBoxModel<>(TriggerComparisonEnum.values()));
		triggerCompareInactive.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.TRIGGER_INACTIVE_COMPARE));
		panelTrigger.add(triggerCompareInactive, "flowx,cell 2 9");
		
		triggerCompareActive = new ConfigComboBox<>();
		triggerCompareActive.setName("sqlbridge-trigger-trigcompactive");
		triggerCompareActive.setModel(new DefaultComboBoxModel<>(TriggerComparisonEnum.values()));
		triggerCompareActive.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.TRIGGER_ACTIVE_COMPARE));
		// Shares cell 2 8 (flowx) with triggerActiveValue, so the active comparison and its value
		// sit on the Custom row, and the inactive pair sits on row 9.
		panelTrigger.add(triggerCompareActive, "flowx,cell 2 8");
		
		// setCommitsOnValidEdit(true) makes the formatted field commit its value as soon as the
		// text parses, not only on Enter or focus loss.
		NumberFormatter trigActFmt = new NumberFormatter(FormatUtil.getNumberInstance(Locale.getDefault()));
		trigActFmt.setCommitsOnValidEdit(true);
		triggerActiveValue = new ConfigFormattedTextField<Double>(trigActFmt);
		triggerActiveValue.setName("sqlbridge-trigger-customactiveval");
		triggerActiveValue.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.TRIGGER_VALUE));
		triggerActiveValue.setColumns(2);
		panelTrigger.add(triggerActiveValue, "cell 2 8");
		
		JLabel lblActive = new LocalizedLabel("fsql.groups.config.Active");
		panelTrigger.add(lblActive, "cell 1 8,alignx right");
		
		NumberFormatter trigInActFmt = new NumberFormatter(FormatUtil.getNumberInstance(Locale.getDefault()));
		trigInActFmt.setCommitsOnValidEdit(true);
		triggerInactiveValue = new ConfigFormattedTextField<Double>(trigInActFmt);
		triggerInactiveValue.setName("sqlbridge-trigger-custominactiveval");
		triggerInactiveValue.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.TRIGGER_RESET_VALUE));
		triggerInactiveValue.setColumns(2);
		panelTrigger.add(triggerInactiveValue, "cell 2 9");
		
		ConfigRadioButton rdbtnActiveOnValue = new ConfigRadioButton("fsql.groups.config.TriggerValueChange");
		rdbtnActiveOnValue.setName("sqlbridge-trigger-anychange");
		rdbtnActiveOnValue.setBinder(new ValueEqualBinder<TriggerMode>(controller, CommonGroupProperties.TRIGGER_MODE, TriggerMode.AnyChange));
		buttonGroup.add(rdbtnActiveOnValue);
		panelTrigger.add(rdbtnActiveOnValue, "cell 1 10 2 1");
		
		successHandshake = new ConfigCheckbox("fsql.groups.config.HandshakeSuccess");
		successHandshake.setName("sqlbridge-trigger-successhandshake");
		successHandshake.setBinder(new FlagBinder(controller, CommonGroupProperties.GROUP_EXECUTION_FLAGS, GroupExecutionFlags.FLAG_HANDSHAKE));
		add(successHandshake, "cell 0 5 2 1");
		
		JLabel shSetLabel = new LocalizedLabel("fsql.groups.config.Set");
		add(shSetLabel, "flowx,cell 1 6");
		
		successHandshakeList = new ConfigComboBox<String>();
		successHandshakeList.setName("sqlbridge-trigger-successhandshakelist");
		// Handshake targets come from CONFIGURED_ITEMS passed through a type-key filter built from
		// the "block_item" key. The chosen name is stored in HANDSHAKE_PATH.
		successHandshakeList.setModel(new ItemConfigComboBoxModel(controller, CommonGroupProperties.CONFIGURED_ITEMS, 
				new GeneralItemConfigFilter().setTypeKeyFilter(Arrays.asList("block_item"), true)));
		successHandshakeList.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.HANDSHAKE_PATH));
		add(successHandshakeList, "cell 1 6,growx");
		
		JLabel shValLbl = new LocalizedLabel("fsql.groups.config.ToValue");
		add(shValLbl, "flowx,cell 1 7");
		
		NumberFormatter shsFmt = new NumberFormatter(FormatUtil.getNumberInstance(Locale.getDefault()));
		shsFmt.setCommitsOnValidEdit(true);
		// Converts parsed text to Double, matching the field's declared value type before
		// HANDSHAKE_VALUE is written.
		shsFmt.setValueClass(Double.class);
		successHandshakeValue = new ConfigFormattedTextField<Double>(shsFmt);
		successHandshakeValue.setName("sqlbridge-trigger-successhandshakevalue");
		successHandshakeValue.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.HANDSHAKE_VALUE));
		successHandshakeValue.setColumns(2);
		add(successHandshakeValue, "cell 1 7");
		
		failureHandshake = new ConfigCheckbox("fsql.groups.config.HandshakeFailure");
		failureHandshake.setName("sqlbridge-trigger-failurehandshake");
		failureHandshake.setBinder(new FlagBinder(controller, CommonGroupProperties.GROUP_EXECUTION_FLAGS, GroupExecutionFlags.FLAG_FAILURE_HANDSHAKE));
		add(failureHandshake, "cell 0 8 2 1");
		
		JLabel lblSet2 = new JLabel("Set:");
		add(lblSet2, "flowx,cell 1 9");
		
		failureHandshakeList = new ConfigComboBox<String>();
		failureHandshakeList.setName("sqlbridge-trigger-failurehandshakelist");
		failureHandshakeList.setModel(new ItemConfigComboBoxModel(controller, CommonGroupProperties.CONFIGURED_ITEMS, new GeneralItemConfigFilter().setTypeKeyFilter(
				Arrays.asList("block_item"), true)));
		// Uses the same item list setup as the success handshake, but stores its name in
		// FAILURE_HANDSHAKE_PATH.
		failureHandshakeList.setBinder(new PropertyBinder<String>(controller, CommonGroupProperties.FAILURE_HANDSHAKE_PATH));
		add(failureHandshakeList, "cell 1 9,growx");
		
		JLabel lblToValues = new LocalizedLabel("fsql.groups.config.ToValue");
		add(lblToValues, "flowx,cell 1 10");
		
		NumberFormatter fhsFmt = new NumberFormatter(FormatUtil.getNumberInstance(Locale.getDefault()));
		fhsFmt.setCommitsOnValidEdit(true);
		// Same Double conversion as the success handshake value, feeding FAILURE_HANDSHAKE_VALUE.
		fhsFmt.setValueClass(Double.class);		
		failureHandshakeValue = new ConfigFormattedTextField<Double>(fhsFmt);
		failureHandshakeValue.setName("sqlbridge-trigger-failurehandshakevalue");
		failureHandshakeValue.setBinder(new PropertyBinder<>(controller, CommonGroupProperties.FAILURE_HANDSHAKE_VALUE));
		failureHandshakeValue.setColumns(2);
		add(failureHandshakeValue, "cell 1 10");
		
		initDataBindings();
	}
	
	/**
	 * Only the panel's direct children are switched; the panel itself and any deeper descendants
	 * keep their state. In panelTrigger every control is a direct child.
	 */
	protected void setPanelEnabled(JPanel panel, boolean enabled) {
		for(Component c : panel.getComponents()) {
			c.setEnabled(enabled);
		}
	}
	
	/**
	 * Wraps a new TagListPanel, preselected from the current paths, in an OK/Cancel option pane.
	 * The dialog from createDialog is modal, so setVisible blocks until it closes. getValue is
	 * null when the window is closed without a button; otherwise it is the Integer of the pressed
	 * option. Cancel or close leaves ASYNC_TRIGGER_PATHS untouched.
	 */
	protected void showAsyncTagDialog() {
		TagListPanel tagPanel = new TagListPanel();
		JOptionPane pane = new JOptionPane(tagPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, null, null);			
		JDialog dialog = pane.createDialog(IgnitionDesigner.getFrame(), "Choose Tags");
		dialog.setResizable(true);
		dialog.setVisible(true);
		dialog.dispose();
		if(pane.getValue() != null && ((Integer)pane.getValue()) == JOptionPane.OK_OPTION) {
			// With nothing selected, OK stores an empty array rather than null, which the mode
			// binder above then reads as Custom.
			controller.setPropertyValue(CommonGroupProperties.ASYNC_TRIGGER_PATHS, tagPanel.getSelectedPaths());
		}
	}
	
	@SuppressWarnings("unused")
	protected void initDataBindings() {
		SelectEnabledBindItemListener bindItemListener_3 = new SelectEnabledBindItemListener(successHandshakeList, successHandshakeValue);
		successHandshake.addItemListener(bindItemListener_3);
		SelectEnabledBindItemListener bindItemListener_2_1 = new SelectEnabledBindItemListener(failureHandshakeList, failureHandshakeValue);
		failureHandshake.addItemListener(bindItemListener_2_1);
		SelectEnabledBindItemListener bindItemListener = new SelectEnabledBindItemListener(asyncTagsLabel, asyncTagList);
		asyncCheckbox.addItemListener(bindItemListener);
		SelectEnabledBindItemListener bindItemListener_1_1 = new SelectEnabledBindItemListener(triggerCompareActive, triggerCompareInactive, triggerActiveValue, triggerInactiveValue);
		triggerCustom.addItemListener(bindItemListener_1_1);
	}
	
	/**
	 * Accepts configured items by asking the item type's descriptor. The default constructor asks
	 * whether an item can be a trigger; the async form asks whether it can be an async trigger.
	 */
	protected class TriggerFilter implements ItemFilter<ItemConfig> {
		
		boolean isAsync = false;
		
		public TriggerFilter(){
			this(false);
		}
	
		public TriggerFilter(boolean async){
			isAsync = async;
		}
		
		@Override
		public boolean isItemApplicable(ItemConfig value) {

			// A null entry is rejected before any descriptor lookup.
			if(value == null)
				return false;
			
			// The descriptor is found by the item's type key in the global GroupTypeRegistry, then
			// asked about this specific item.
			ItemTypeDescriptor t = GroupTypeRegistry.getInstance().getItemDescriptor(value.getTypeKey());
			
			return isAsync ? t.isAsyncTriggerable(value) : t.isTriggerable(value);
		}

		/**
		 * The criteria are fixed at construction, so there is never a change to report and
		 * listeners are not stored.
		 */
		@Override
		public void addFilterChangeListener(PropertyChangeListener listener) {
			
		}

		@Override
		public void removeFilterChangeListener(PropertyChangeListener listener) {
			
		}
		
	}

	/**
	 * Content of the async tag dialog: a multi-select list of async-triggerable items, preselected
	 * from the controller and read back by name.
	 */
	protected class TagListPanel extends JPanel {
		
		JList list;
		
		public TagListPanel() {
			super(new BorderLayout(0, 5));			
			// The list model is built from CONFIGURED_ITEMS using an async TriggerFilter; its
			// elements are ItemConfig objects, which updateSelection and getSelectedPaths cast to.
			list = new JList(new PropertyListModel(controller, CommonGroupProperties.CONFIGURED_ITEMS, new TriggerFilter(true)));
			list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			add(new JLabel("<html>Select tags to monitor for change. Hold CTRL to select multiple tags."), BorderLayout.NORTH);
			add(new JScrollPane(list), BorderLayout.CENTER);
			setPreferredSize(new Dimension(150, 250));
			// Called in the constructor so the dialog opens with the stored paths already
			// highlighted.
			updateSelection();
		}
		
		/**
		 * Matches stored paths to list entries by item name. For example, paths {"A","C"} against
		 * a list [A, B, C] give indices [0, 2]. A stored path with no matching entry is not
		 * selected, so pressing OK later drops it. A null or empty array clears the selection.
		 */
		protected void updateSelection() {
			String[] paths = controller.getPropertyValue(CommonGroupProperties.ASYNC_TRIGGER_PATHS);
			if(paths == null || paths.length == 0) {
				list.setSelectedIndex(-1);
			} else {
				Set<String> pathSet = new HashSet<String>(Arrays.asList(paths));
				List<Integer> indices = new ArrayList<Integer>();
				ListModel m = list.getModel();
				for(int i = 0; i < m.getSize(); i++)
					if(pathSet.contains(((ItemConfig)m.getElementAt(i)).getName())) indices.add(i);
				
				int[] ndx = new int[indices.size()];
				for(int x = 0; x < ndx.length; x++) ndx[x] = indices.get(x);
				
				list.setSelectedIndices(ndx);
			}
		}
		
		/**
		 * Maps the selected ItemConfig entries, in list order, to their names. The result has one
		 * name per selected entry.
		 */
		public String[] getSelectedPaths() {
			Object[] selValues = list.getSelectedValues();
			String[] ret = null;
			if(selValues != null) {
				ret = new String[selValues.length];
				for(int i = 0; i < selValues.length; i++) ret[i] = ((ItemConfig)selValues[i]).getName();
			}
			return ret;
		}
		
	}
	
}
