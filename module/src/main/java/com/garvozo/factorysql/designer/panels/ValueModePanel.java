/*
 * Builds the designer panel that chooses which tag property an item reads and whether it acts as a
 * direct value, an hour meter or an event meter, plus the meter options and the reset-on-condition
 * controls. Every control writes through binders to one DelegateConfigController, and most of them
 * share the item exec-flags property. A listener on that property enables or disables the
 * dependent controls whenever the flags change. The panel can be re-pointed at another parent
 * controller through setConfigController without rebuilding any control.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.types.BasicFlags;
import com.garvozo.factorysql.common.types.ItemExecutionFlags;
import com.garvozo.factorysql.common.types.TriggerComparisonEnum;
import com.garvozo.factorysql.designer.editors.GroupTagRefActionFactory;
import com.garvozo.factorysql.designer.model.ConfigView;
import com.garvozo.factorysql.designer.model.binders.ExclusiveFlagBinder;
import com.garvozo.factorysql.designer.model.binders.FlagBinder;
import com.garvozo.factorysql.designer.model.binders.PropertyBinder;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controllers.DelegateConfigController;
import com.garvozo.factorysql.designer.model.controls.ConfigCheckbox;
import com.garvozo.factorysql.designer.model.controls.ConfigComboBox;
import com.garvozo.factorysql.designer.model.controls.ConfigFormattedTextField;
import com.garvozo.factorysql.designer.model.controls.ConfigRadioButton;
import com.garvozo.factorysql.designer.model.controls.ConfigTextField;
import com.garvozo.factorysql.designer.model.datamodels.GeneralItemConfigFilter;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedEnumListCellRenderer;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedLabel;
import com.garvozo.ignition.common.FormatUtil;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.util.TimeUnits;
import com.garvozo.ignition.designer.gui.CommonUI;
import com.garvozo.ignition.designer.sqltags.editor.borders.CategorySectionBorder;
import com.garvozo.ignition.designer.tags.editing.RelativePathProvider;
import com.garvozo.ignition.designer.tags.tree.selection.TagReferenceAction;
import com.garvozo.ignition.designer.util.TextlikeComponent;

import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.NumberFormatter;

import net.miginfocom.swing.MigLayout;

public class ValueModePanel extends JPanel implements ConfigView {
    /**
     * The delegate wraps the parent controller, so the binders and listener made once here can be
     * moved to another parent with setParent instead of being rebuilt.
     */
    protected DelegateConfigController controller;
    private ConfigCheckbox onZero;
    private ConfigCheckbox retentive;
    private ConfigComboBox<TimeUnits> units;
    private ConfigComboBox<TagProp> sourceProperty;
    private JLabel lblUnits;
    private ConfigRadioButton directValueMode;
    private ConfigRadioButton hourMeterMode;
    private ConfigRadioButton eventMeterMode;
    private ButtonGroup buttonGroup;
    private JLabel lblProperty;
    private ConfigComboBox<TriggerComparisonEnum> resetCondition;
    private ConfigFormattedTextField<Double> resetValue;
    private ConfigTextField resetTag;
    private ConfigCheckbox enableReset;
    private JButton tagRefButton;


    public ValueModePanel(ConfigController parentController) {
        controller = new DelegateConfigController(parentController);

        // The listener is registered before initComponents, yet it dereferences controls that
        // initComponents creates, so no exec-flags change may reach it until construction
        // finishes.
        controller.addPropertyChangeListener(CommonItemProperties.ITEM_EXEC_FLAGS.getName(),
                    new PropertyChangeListener() {
                        public void propertyChange(PropertyChangeEvent evt) {
                            // exec flags: 1 = hour meter, 2 = event meter, 16 = reset meter on condition
                            BasicFlags flags = new BasicFlags(controller.getPropertyValue(CommonItemProperties.ITEM_EXEC_FLAGS));
                            boolean hm = flags.hasFlag(ItemExecutionFlags.FLAG_HOURMETER);
                            boolean em = flags.hasFlag(ItemExecutionFlags.FLAG_EVENTMETER);
                            // Worked example: flags 17 (1 + 16) give hm and meter true and reset
                            // true, so every control below is enabled; flags 16 alone give meter
                            // false, so reset stays false even with its bit set.
                            boolean meter = hm || em;
                            boolean reset = meter && flags.hasFlag(ItemExecutionFlags.FLAG_RESET_METER_ENABLED);

                            onZero.setEnabled(meter);
                            enableReset.setEnabled(meter);

                            // Retentive and time units are tied to the hour meter bit only, so an
                            // event meter leaves them disabled.
                            retentive.setEnabled(hm);
                            lblUnits.setEnabled(hm);
                            units.setEnabled(hm);

                            resetTag.setEnabled(reset);
                            resetCondition.setEnabled(reset);
                            resetValue.setEnabled(reset);
                            tagRefButton.setEnabled(reset);
                        }
                    });
        initComponents();
    }

    private void initComponents() {
        // Grid rows: 0 property label, 1 property dropdown, 2 mode label, 3 direct radio, 4 hour
        // and event meter radios, 5 meter options, 6 reset line.
        setLayout(new MigLayout(""));
        setBorder(new CategorySectionBorder("fsql.ValueModePanel.Title"));

        buttonGroup = new ButtonGroup();

        lblProperty = new LocalizedLabel("fsql.ValueModePanel.Labels.Property");
        lblProperty.setFont(new Font("Dialog", Font.BOLD, 11));
        add(lblProperty, "flowx,cell 0 0 2 1");

        sourceProperty = new ConfigComboBox<TagProp>();
        sourceProperty.setName("valuemode-property-dropdown");
        // Only these four tag properties can be picked as the item's source; the renderer
        // localizes each enum name under the given key prefix.
        sourceProperty.setModel(new DefaultComboBoxModel<TagProp>(new TagProp[]{TagProp.Value, TagProp.Quality, TagProp.LastChange, TagProp.Name}));
        sourceProperty.setRenderer(new LocalizedEnumListCellRenderer("fsql.enums.tagprop"));
        sourceProperty.setBinder(new PropertyBinder<TagProp>(controller, CommonItemProperties.VALUE_PROPERTY));
        add(sourceProperty, "cell 0 1 4 1,growx");

        JLabel modeLabel = new LocalizedLabel("fsql.ValueModePanel.Labels.Mode");
        modeLabel.setFont(new Font("Dialog", Font.BOLD, 11));
        add(modeLabel, "cell 0 2 2 1");

        directValueMode = new ConfigRadioButton("fsql.items.config.valuemode.Direct");
        directValueMode.setName("valuemode-direct-radio");
        buttonGroup.add(directValueMode);
        // All three mode radios bind to the same exec-flags property with their own value (0 here)
        // and an array holding the other modes' values (1 and 2, the hour and event meter bits).
        directValueMode.setBinder(new ExclusiveFlagBinder(controller, CommonItemProperties.ITEM_EXEC_FLAGS,
                0, new int[]{1, 2}));
        add(directValueMode, "cell 0 3 3 1,alignx left,aligny top");

        hourMeterMode = new ConfigRadioButton("fsql.items.config.valuemode.HourMeter");
        hourMeterMode.setName("valuemode-hourmeter-radio");
        buttonGroup.add(hourMeterMode);
        // Hour meter mode passes bit 1 and lists 2, the event meter bit, as the other value.
        hourMeterMode.setBinder(new ExclusiveFlagBinder(controller, CommonItemProperties.ITEM_EXEC_FLAGS,
                1, new int[]{2}));
        add(hourMeterMode, "cell 0 4 3 1");

        eventMeterMode = new ConfigRadioButton("fsql.items.config.valuemode.EventMeter");
        eventMeterMode.setName("valuemode-eventmeter-radio");
        buttonGroup.add(eventMeterMode);
        // Event meter mode is the mirror of the hour meter radio: it passes bit 2 and lists 1.
        eventMeterMode.setBinder(new ExclusiveFlagBinder(controller, CommonItemProperties.ITEM_EXEC_FLAGS,
            2, new int[]{1}));
        add(eventMeterMode, "cell 3 4");

        onZero = new ConfigCheckbox("fsql.items.config.valuemode.OnZero");
        onZero.setName("valuemode-onzero-checkbox");
        // FlagBinder ties this checkbox to the single ON_ZERO bit inside the same exec-flags
        // integer the radios use, so several controls edit one property.
        onZero.setBinder(new FlagBinder(controller, CommonItemProperties.ITEM_EXEC_FLAGS, ItemExecutionFlags.FLAG_ON_ZERO));
        add(onZero, "cell 1 5 2 1");

        retentive = new ConfigCheckbox("fsql.items.config.valuemode.Retentive");
        retentive.setName("valuemode-retentive-checkbox");
        retentive.setBinder(new FlagBinder(controller, CommonItemProperties.ITEM_EXEC_FLAGS, ItemExecutionFlags.FLAG_RETENTIVE));
        add(retentive, "cell 3 5");

        lblUnits = new LocalizedLabel("fsql.ValueModePanel.Labels.TimeUnits");
        add(lblUnits, "cell 4 5,alignx trailing");

        units = new ConfigComboBox<TimeUnits>();
        units.setName("valuemode-units-dropdown");
        // The five units go from milliseconds to days, and the chosen one is stored in the
        // HOURMETER_UNITS property.
        units.setModel(new DefaultComboBoxModel<TimeUnits>(new TimeUnits[]{TimeUnits.MS, TimeUnits.SEC, TimeUnits.MIN, TimeUnits.HOUR, TimeUnits.DAY}));
        units.setRenderer(new LocalizedEnumListCellRenderer("fsql.timeunits"));
        units.setBinder(new PropertyBinder<TimeUnits>(controller, CommonItemProperties.HOURMETER_UNITS));
        add(units, "cell 5 5,growx");


        // A nogrid layout with zero insets lays the checkbox, tag field, browse button, comparison
        // and value on one line inside row 6.
        JPanel resetConditionPanel = new JPanel(new MigLayout("nogrid,ins 0"));
        enableReset = new ConfigCheckbox("fsql.items.config.valuemode.ResetMeterOnCondition");
        enableReset.setBinder(new FlagBinder(controller, CommonItemProperties.ITEM_EXEC_FLAGS, ItemExecutionFlags.FLAG_RESET_METER_ENABLED));

        resetTag = new ConfigTextField();
        resetTag.setColumns(10);
        resetTag.setName("sqlbridge-itemconfig-meter-reset-tag");
        resetTag.setBinder(new PropertyBinder<>(controller, CommonItemProperties.METER_RESET_TAG_PATH));

        // The reference action writes a chosen tag path into resetTag; the third argument supplies
        // the browse component lazily from a factory built on the same delegate controller.
        TagReferenceAction tagRefAction =
                new TagReferenceAction(TextlikeComponent.of(resetTag), new RelativePathProvider() {
                    public boolean restrictToSameSource() {
                        return false;
                    }

                    public TagPath getTagPath() {
                        // The base path is computed on every call from the controller's current
                        // name, so renaming the group or reparenting the delegate changes where
                        // relative paths start.
                        return ModuleMeta.GROUP_ROOT.getChildPath(controller.getName());
                    }
                }, () -> new GroupTagRefActionFactory(controller).createComponent()
                ).setStyle(TagReferenceAction.ReferenceStyle.DirectTagReference);

        tagRefButton = CommonUI.createAccessoryButton(tagRefAction);


        resetCondition = new ConfigComboBox<TriggerComparisonEnum>();
        resetCondition.setName("sqlbridge-itemconfig-meter-reset-cond");
        resetCondition.setModel(new DefaultComboBoxModel<TriggerComparisonEnum>(TriggerComparisonEnum.values()));
        resetCondition.setBinder(new PropertyBinder<>(controller, CommonItemProperties.METER_RESET_COMPARE));

        // Commit-on-valid-edit pushes each parseable keystroke into the bound METER_RESET_VALUE at
        // once, parsed with the default locale's number format.
        NumberFormatter trigActFmt = new NumberFormatter(FormatUtil.getNumberInstance(Locale.getDefault()));
        trigActFmt.setCommitsOnValidEdit(true);

        resetValue = new ConfigFormattedTextField<Double>(trigActFmt);
        resetValue.setName("sqlbridge-itemconfig-meter-reset-value");
        resetValue.setBinder(new PropertyBinder<Double>(controller, CommonItemProperties.METER_RESET_VALUE));
        resetValue.setColumns(2);

        resetConditionPanel.add(enableReset);
        resetConditionPanel.add(resetTag);
        resetConditionPanel.add(tagRefButton);
        resetConditionPanel.add(resetCondition);
        resetConditionPanel.add(resetValue);

        add(resetConditionPanel, "cell 1 6 6 1,growx, alignx leading");
    }

    @Override
    public void setConfigController(ConfigController controller) {
        // Only the delegate's parent changes, so existing binders and the flags listener keep
        // working against the new configuration.
        this.controller.setParent(controller);
    }

    protected GroupTagRefActionFactory getReferenceActionFactory() {
        GroupTagRefActionFactory ret = null;
        // Returns null when there is no controller or project controller; otherwise the factory
        // gets a filter on the "block_item" type key with the flag set to true.
        if (controller != null && controller.getProjectController() != null) {
            ret = new GroupTagRefActionFactory(controller, new GeneralItemConfigFilter().setTypeKeyFilter(
                    Arrays.asList("block_item"),
                    true));
        }
        return ret;
    }
}
