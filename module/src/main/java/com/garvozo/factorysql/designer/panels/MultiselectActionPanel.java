/*
 * Builds a reduced group form holding only the update rate, its units and the data source, each
 * bound to a CommonGroupProperties entry on the given controller. The update rate is a Double text
 * field paired with a units combo in one split cell. No checkbox listeners govern these controls,
 * so setPanelEnabled lets a caller switch every child on or off at once.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.designer.model.binders.PropertyBinder;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controls.ConfigComboBox;
import com.garvozo.factorysql.designer.model.controls.ConfigDatasourceComboBox;
import com.garvozo.factorysql.designer.model.controls.ConfigFormattedTextField;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedEnumListCellRenderer;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedLabel;
import com.garvozo.ignition.common.FormatUtil;
import com.garvozo.ignition.common.util.TimeUnits;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.NumberFormatter;

import net.miginfocom.swing.MigLayout;

/**
 * Config panel for the update rate and data source of groups
 */
public class MultiselectActionPanel extends JPanel {
    private ConfigController controller;

    public MultiselectActionPanel(ConfigController controller) {
        this.controller = controller;
        initComponents();
    }

    protected MultiselectActionPanel() {
        this(null);
    }

    private void initComponents() {        
        setLayout(new MigLayout("", "[19.00px][][grow]"));        
                
        JLabel lblUpdateRate = new LocalizedLabel("fsql.groups.config.UpdateRate");
        add(lblUpdateRate, "span 3 1, wrap");
        
        // Parsed with the default locale's number format into a Double, committing on each valid
        // edit rather than only on Enter or focus loss.
        NumberFormatter urFmt = new NumberFormatter(FormatUtil.getNumberInstance(Locale.getDefault()));
        urFmt.setValueClass(Double.class);
        urFmt.setCommitsOnValidEdit(true);
         
        ConfigFormattedTextField<Double> updateRateTime = new ConfigFormattedTextField<Double>(urFmt);
        updateRateTime.setBinder(new PropertyBinder<Double>(controller, CommonGroupProperties.UPDATE_RATE));
        updateRateTime.setColumns(5);
        // split lets the units combo added next share this cell, so the number and its units sit
        // side by side.
        add(updateRateTime, "span 3 1, split");

        ConfigComboBox<TimeUnits> updateRateUnits = new ConfigComboBox<TimeUnits>();
        // Update rate units run from milliseconds to days, and the chosen unit is stored
        // separately under UPDATE_UNITS.
        updateRateUnits.setModel(new DefaultComboBoxModel<TimeUnits>(
                new TimeUnits[]{ TimeUnits.MS, TimeUnits.SEC, TimeUnits.MIN, TimeUnits.HOUR, TimeUnits.DAY }));
        updateRateUnits.setRenderer(new LocalizedEnumListCellRenderer("fsql.timeunits"));
        updateRateUnits.setBinder(new PropertyBinder<TimeUnits>(controller, CommonGroupProperties.UPDATE_UNITS));
        add(updateRateUnits, "span 3 1, wrap");
        
        JLabel lblDataSource = new LocalizedLabel("fsql.groups.config.DataSource");
        add(lblDataSource, "span 3 1, wrap");
        
        ConfigDatasourceComboBox comboBox = new ConfigDatasourceComboBox();        
        comboBox.setBinder(new PropertyBinder<String>(controller, CommonGroupProperties.DATA_SOURCE));
        add(comboBox, "span 3 1,growx, wrap");
    }

    /**
     * getComponents returns only direct children, and every label and control here is added
     * directly to this panel, so the loop reaches all of them.
     */
    public void setPanelEnabled(boolean enabled) {        
        for (Component c : getComponents()) 
            c.setEnabled(enabled);
    }


}
