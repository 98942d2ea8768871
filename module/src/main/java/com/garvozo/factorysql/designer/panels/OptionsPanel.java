/*
 * Builds the advanced options box for a group: value subscription mode, raw query bypass, an OPC
 * subscription rate override, null-on-bad-quality and default-value coercion flags. Small factory
 * helpers create the checkboxes, labels and binders, so each input ends up tied to one
 * CommonGroupProperties entry on the controller. The coerce-from-database checkbox is shown only
 * while the controller's type key is not "historical"; this is checked once at build time and
 * again on the property change events the registered listener receives. initDataBindings runs last
 * and links the override checkbox to the rate field and its labels.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.types.ValueSubscriptionMode;
import com.garvozo.factorysql.designer.model.binders.PropertyBinder;
import com.garvozo.factorysql.designer.model.binders.ValueBinder;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controls.ConfigCheckbox;
import com.garvozo.factorysql.designer.model.controls.ConfigComboBox;
import com.garvozo.factorysql.designer.model.controls.ConfigFormattedTextField;
import com.garvozo.ignition.client.util.gui.SelectEnabledBindItemListener;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedEnumListCellRenderer;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedLabel;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.FormatUtil;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.NumberFormatter;

import net.miginfocom.swing.MigLayout;

/**
 * Holds options for groups
 */
public class OptionsPanel extends JPanel {
    /**
     * Besides supplying the binders, the controller's type key decides whether the database
     * coercion checkbox is shown.
     */
    ConfigController controller;

    /**
     * Kept as fields so the property change listener and initDataBindings can reach them after
     * initComponents.
     */
    ConfigCheckbox overrideOpcRate, storeNullForBadQuality, coerceFromSql, coerceFromTag;
    ConfigFormattedTextField<Integer> opcRateOverride;
    JLabel lblMs, lblRate;

    public OptionsPanel(ConfigController controller) {
        this.controller = controller;
        initComponents();
    }
    
    protected OptionsPanel() {
        this(null);
    }
    
    protected void initComponents() {
        // One column and two rows; only the advanced box is added, in the first row, and the push
        // row absorbs the leftover height so the box stays at the top.
        setLayout(new MigLayout("", "[]", "[][push]"));
        
        // advanced options
        JPanel advancedPanel = new JPanel(new MigLayout("", "[15px][][]"));
        // The advanced box has a narrow 15px first column that rows skip to indent dependent
        // controls, such as the rate label under its override checkbox.
        advancedPanel.setBorder(BorderFactory.createTitledBorder(
            BundleUtil.i18n("fsql.groups.config.AdvancedOptions")));
        
        JLabel lblSubMode = createLocalizedLabel("fsql.groups.config.OPCDataMode");
        advancedPanel.add(lblSubMode, "span 2");

        ConfigComboBox<ValueSubscriptionMode> valueSubMode = new ConfigComboBox<ValueSubscriptionMode>();
        valueSubMode.setName("sqlbridge-options-valuesubmode");
        // The combo lists every ValueSubscriptionMode constant in declaration order.
        valueSubMode.setModel(new DefaultComboBoxModel<ValueSubscriptionMode>(ValueSubscriptionMode.values()));
        valueSubMode.setRenderer(new LocalizedEnumListCellRenderer("fsql.enums.valuesubscriptionmode"));
        valueSubMode.setBinder(createPropertyBinder(controller, CommonGroupProperties.VALUE_SUBSCRIPTION_MODE));
        advancedPanel.add(valueSubMode, "growx,wrap");
        
        // The label key doubles as the tooltip key here, so the label and the tooltip resolve the
        // same localized text.
        ConfigCheckbox rawQueries = createConfigCheckbox("fsql.groups.config.BypassStoreForward",
                "fsql.groups.config.BypassStoreForward",
                "sqlbridge-options-rawqueries",
                createPropertyBinder(controller, CommonGroupProperties.RAW_QUERY_HISTORY_INS));
        advancedPanel.add(rawQueries, "span 3, wrap");

        // override OPC sub rate
        overrideOpcRate = createConfigCheckbox("fsql.groups.config.OverrideOPCRate",
                "fsql.groups.config.OverrideOPCRate",
                "sqlbridge-options-opcoverride",
                createPropertyBinder(controller, CommonGroupProperties.USE_OPC_SUBRATE_MS));
        advancedPanel.add(overrideOpcRate, "span 3,wrap");
        
        lblRate = createLocalizedLabel("fsql.groups.config.OverrideRateLabel");
        advancedPanel.add(lblRate, "skip 1,alignx trailing");
        
        // Integer value class, because the override is a whole number of milliseconds, as the ms
        // label beside it shows; committing on each valid edit updates the value while typing.
        NumberFormatter urFmt = new NumberFormatter(FormatUtil.getNumberInstance(Locale.getDefault()));
        urFmt.setValueClass(Integer.class);
        urFmt.setCommitsOnValidEdit(true);        
        
        opcRateOverride = new ConfigFormattedTextField<Integer>(urFmt);
        opcRateOverride.setName("sqlbridge-options-opcoverriderate");
        opcRateOverride.setBinder(createPropertyBinder(controller, CommonGroupProperties.OPC_SUBRATE_MS));
        opcRateOverride.setColumns(5);
        // split places the ms label in the same cell, directly after the field.
        advancedPanel.add(opcRateOverride, "growx, split");

        lblMs = createLocalizedLabel("enums.TimeUnits.MS");
        advancedPanel.add(lblMs, "wrap");

        storeNullForBadQuality = createConfigCheckbox("fsql.groups.config.StoreNullForBadQuality",
            "fsql.groups.config.StoreNullForBadQuality", "sqlbridge-options-nullforbadqual",
            createPropertyBinder(controller, CommonGroupProperties.STORE_NULL_FOR_BADQUALITY));
        advancedPanel.add(storeNullForBadQuality, "span 3, wrap");

        coerceFromTag = createConfigCheckbox("fsql.groups.config.CoerceDefaultFromTag",
            "fsql.groups.config.CoerceDefaultFromTagToolTip", "sqlbridge-options-coercefromtag",
            createPropertyBinder(controller, CommonGroupProperties.COERCE_FROM_TAG));
        advancedPanel.add(coerceFromTag, "span 3, wrap");

        coerceFromSql = createConfigCheckbox("fsql.groups.config.CoerceDefaultFromDB",
            "fsql.groups.config.CoerceDefaultFromDBToolTip", "sqlbridge-options-coercefromdb",
            createPropertyBinder(controller, CommonGroupProperties.COERCE_FROM_DB));
        // Build-time check only. The checkbox object exists either way, so the listener below can
        // add it later if the type key changes.
        if (!"historical".equals(controller.getTypeKey())) {  // only if not historical
            advancedPanel.add(coerceFromSql, "span 3, wrap");
        }

        // on controller changes, show the DB coercion option only for non-historical groups
        controller.addPropertyChangeListener("", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Both branches test the current parent first, so repeated events never remove a
                // component that is absent or add it a second time.
                if ("historical".equals(controller.getTypeKey()) &&
                        coerceFromSql.getParent() == advancedPanel)
                    advancedPanel.remove(coerceFromSql);
                else if (!"historical".equals(controller.getTypeKey()) &&
                        coerceFromSql.getParent() != advancedPanel) {
                    // Added with its original constraints but no index, so it is appended after the
                    // components already in the panel.
                    advancedPanel.add(coerceFromSql, "span 3, wrap");
                    advancedPanel.revalidate();
                    advancedPanel.repaint();
                }
            }
        });
        
        add(advancedPanel);
        initDataBindings();
    }
    
    /**
     * The type parameter ties the binder's type to the property's type, so a Boolean property
     * yields the ValueBinder<Boolean> that createConfigCheckbox requires, and a mismatch fails at
     * compile time.
     */
    private <T> ValueBinder<T> createPropertyBinder(ConfigController controller, WellKnownMetaProperty<T> property) {
        return new PropertyBinder<T>(controller, property);
    }
    
    private JLabel createLocalizedLabel(String labelKey) {
        return new LocalizedLabel(labelKey);
    }
    
    /**
     * The label text comes from labelKey through ConfigCheckbox, while the tooltip is resolved to
     * a string once through BundleUtil.i18n when the checkbox is created.
     */
    private ConfigCheckbox createConfigCheckbox(String labelKey, 
                                                String toolTipKey, 
                                                String name, 
                                                ValueBinder<Boolean> binder) {
        ConfigCheckbox configCheckbox = new ConfigCheckbox(labelKey);
        configCheckbox.setToolTipText(BundleUtil.i18n(toolTipKey));
        configCheckbox.setName(name);
        configCheckbox.setBinder(binder);
        return configCheckbox;
    }
    
    /**
     * Called at the end of initComponents, after opcRateOverride, lblMs and lblRate exist. All
     * three go to the listener on overrideOpcRate, so both labels are governed together with the
     * rate field.
     */
    protected void initDataBindings() {
        overrideOpcRate.addItemListener(
            new SelectEnabledBindItemListener(new Component[]{ opcRateOverride, lblMs, lblRate }));
        
    }
}
