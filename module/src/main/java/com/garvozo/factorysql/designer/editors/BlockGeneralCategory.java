/*
 * Builds a settings page for block items: a banner, then a general section with a name text field
 * and a data type combo box, then a value-mode panel, then any extra views passed in, stacked one
 * per row in a single view port. Every control and extra view is bound to one lazily created
 * DelegateConfigController. setConfigController only sets that delegate's parent, so the bindings
 * made during construction stay in place and follow whichever controller is attached later.
 * setCurrentTarget and commitChanges do nothing here.
 */
package com.garvozo.factorysql.designer.editors;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.designer.model.ConfigView;
import com.garvozo.factorysql.designer.model.binders.PropertyBinder;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controllers.DelegateConfigController;
import com.garvozo.factorysql.designer.model.controls.ConfigComboBox;
import com.garvozo.factorysql.designer.model.controls.ConfigTextField;
import com.garvozo.factorysql.designer.panels.ValueModePanel;
import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedLabel;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.designer.sqltags.editor.AbstractEditingCategory;
import com.garvozo.ignition.designer.sqltags.editor.borders.CategorySectionBorder;

import java.awt.Font;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class BlockGeneralCategory extends AbstractEditingCategory implements ConfigView {
    /**
     * Created with a null parent on the first call to getController; initComponents makes that
     * call, so the field is non-null once the constructor returns.
     */
    protected DelegateConfigController configController;

    public BlockGeneralCategory(List<ConfigView> additionalViews) {
        super("fsql.items.block_item.DefaultName", VectorIcons.getInteractive("settings"));

        // No insets and one growing column at least 450 px wide; every child below is added with
        // wrap, so children stack one per row.
        setLayout(new MigLayout("ins 0", "[450px,grow]"));

        initComponents(additionalViews);
    }

    /**
     * additionalViews must not be null, and each element must also be a JComponent, or the cast in
     * the loop throws ClassCastException.
     */
    private void initComponents(List<ConfigView> additionalViews) {
        add(createBanner("fsql.items.block_item.DefaultName"), "grow, wrap");

        JPanel viewPort = new JPanel(new MigLayout("ins 16", "[grow]"));

        {
            JPanel panel = new JPanel();
            // Two columns, the first growing, and two rows: labels go in row 0 and their editors
            // directly below them in row 1.
            panel.setLayout(new MigLayout("", "[grow][]", "[][]"));
            panel.setBorder(new CategorySectionBorder("words.general"));

            // The view port is added to this category here, inside the general-section block, so
            // it takes the row after the banner.
            add(viewPort, "grow, wrap");
            viewPort.add(panel, "grow, wrap");

            {
                JLabel lblTagPath = new LocalizedLabel("SQLTag.Prop.Name");
                lblTagPath.setFont(new Font("Dialog", Font.BOLD, 11));
                panel.add(lblTagPath, "cell 0 0");
            }
            {
                ConfigTextField itemName = new ConfigTextField();
                // The binder reads and writes the NAME property through the shared delegate, so
                // the field follows whatever parent is set later.
                itemName.setBinder(new PropertyBinder<String>(getController(), CommonItemProperties.NAME));

                itemName.setColumns(10);
                itemName.setName("blockitem-general-name");

                panel.add(itemName, "cell 0 1, growx");
            }
            {
                JLabel lblDataType = new LocalizedLabel("SQLTag.Prop.DataType");
                lblDataType.setFont(new Font("Dialog", Font.BOLD, 11));
                panel.add(lblDataType, "cell 1 0");
            }
            {
                ConfigComboBox<DataType> dTypeCombo = new ConfigComboBox<DataType>();
                dTypeCombo.setName("blockitem-general-datatype");
                // The combo offers every DataType constant, in declaration order.
                dTypeCombo.setModel(new DefaultComboBoxModel<DataType>(DataType.values()));
                dTypeCombo.setBinder(new PropertyBinder<DataType>(getController(), CommonItemProperties.TARGET_DATA_TYPE));
                panel.add(dTypeCombo, "cell 1 1");
            }
        }
        {
            viewPort.add(new ValueModePanel(getController()), "grow,wrap");
        }

        // add the custom panels.
        for (ConfigView view : additionalViews) {
            // Each extra view gets the same delegate as the built-in controls, so one
            // setConfigController call re-targets all of them.
            view.setConfigController(getController());
            viewPort.add((JComponent) view, "growx, wrap");
        }
    }


    @Override
    public void setConfigController(ConfigController controller) {
        // Only re-parents the delegate; nothing is rebound. A null controller is passed straight
        // to setParent.
        getController().setParent(controller);
    }

    public void setCurrentTarget(ConfigObject target) {
    }

    public void commitChanges() {
    }

    /**
     * synchronized so that two concurrent first calls cannot create two different delegates.
     */
    protected synchronized DelegateConfigController getController() {
        if (configController == null)
            configController = new DelegateConfigController(null);
        return configController;
    }
}
