/*
 * Builds a Swing editing category for one tag item: a banner, a General section with the item
 * name, a driving tag path with an insert-tag button and a target data type selector, then a
 * ValueModePanel and any extra views, all inside a scroll pane. Every control binds to one lazily
 * created DelegateConfigController, so controls are wired during construction and
 * setConfigController later only sets that delegate's parent. The extra views are handed the same
 * delegate, so they edit the same target as the built-in controls.
 */
package com.garvozo.factorysql.designer.editors;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.designer.model.ConfigView;
import com.garvozo.factorysql.designer.model.binders.PropertyBinder;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controllers.DelegateConfigController;
import com.garvozo.factorysql.designer.model.controls.ConfigComboBox;
import com.garvozo.factorysql.designer.model.controls.ConfigTextField;
import com.garvozo.factorysql.designer.panels.ValueModePanel;
import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedLabel;
import com.garvozo.ignition.client.util.gui.tablelayout.TableLayout;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.sqltags.dialog.InsertTagAction;
import com.garvozo.ignition.designer.sqltags.editor.AbstractEditingCategory;
import com.garvozo.ignition.designer.sqltags.editor.borders.CategorySectionBorder;
import com.garvozo.ignition.designer.util.TextlikeComponent;

import java.awt.Font;
import java.awt.Insets;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class TagItemCategory extends AbstractEditingCategory implements ConfigView {
    private ConfigTextField tagPath;
    /**
     * Created on first use by getController and shared by every binder and view in this category.
     */
    protected DelegateConfigController configController;

    private DesignerContext context;

    /**
     * additionalViews must hold JComponent instances, since each one is cast before being added;
     * an empty list adds nothing after the value mode panel.
     */
    public TagItemCategory(List<ConfigView> additionalViews, DesignerContext context) {
        super("words.sqltag", VectorIcons.getInteractive("tag"));
        setLayout(new MigLayout("ins 0", "[450px,grow]"));
        this.context = context;
        initComponents(additionalViews);
    }

    private void initComponents(List<ConfigView> additionalViews) {
        add(createBanner("fsql.items.grouptag_sqltref.DefaultName"), "grow, wrap");

        JPanel viewPort = new JPanel(new MigLayout("", "[grow]"));
        JPanel panel = new JPanel();
        // A growing first column holds the name and tag path and a content-sized second column
        // holds the data type; cells are addressed as column then row, so the data type label and
        // combo sit beside the tag path label and editor in rows 2 and 3.
        panel.setLayout(new MigLayout("", "[grow][]", "[][][][]"));
        panel.setBorder(new CategorySectionBorder("words.general"));
        viewPort.add(panel, "grow, wrap");

        JLabel lblName = new LocalizedLabel("SQLTag.Prop.Name");
        lblName.setFont(new Font("Dialog", Font.BOLD, 11));
        panel.add(lblName, "cell 0 0");

        ConfigTextField name = new ConfigTextField();
        name.setBinder(new TagNameBinder(getController()));
        name.setColumns(10);

        panel.add(name, "cell 0 1, growx");

        JLabel lblTagPath = new LocalizedLabel("SQLTag.Object.TagPath");
        lblTagPath.setFont(new Font("Dialog", Font.BOLD, 11));
        panel.add(lblTagPath, "cell 0 2");

        tagPath = new ConfigTextField();
        // Disabled, so the field shows the DRIVING_TAG_PATH binding but cannot be typed into.
        tagPath.setEnabled(false);
        tagPath.setBinder(new PropertyBinder<String>(getController(), CommonItemProperties.DRIVING_TAG_PATH));

        tagPath.setColumns(10);

        DynRefEditor pathPanel = new DynRefEditor(tagPath);
        panel.add(pathPanel, "cell 0 3, growx");

        JLabel lblDataType = new LocalizedLabel("SQLTag.Prop.DataType");
        lblDataType.setFont(new Font("Dialog", Font.BOLD, 11));
        panel.add(lblDataType, "cell 1 2");

        ConfigComboBox<DataType> dTypeCombo = new ConfigComboBox<DataType>();
        dTypeCombo.setModel(new DefaultComboBoxModel<DataType>(DataType.values()));
        dTypeCombo.setBinder(new PropertyBinder<DataType>(getController(), CommonItemProperties.TARGET_DATA_TYPE));
        panel.add(dTypeCombo, "cell 1 3");

        viewPort.add(new ValueModePanel(getController()), "grow,wrap");

        for (ConfigView view : additionalViews) {
            view.setConfigController(getController());
            viewPort.add((JComponent) view, "growx, wrap");
        }

        JScrollPane sp = new JScrollPane(viewPort);
        sp.setBorder(null);

        add(sp, "grow, wrap");
    }

    /**
     * The delegate is kept, so controls bound in initComponents keep the same controller object
     * and reach the new parent through it.
     */
    public void setConfigController(ConfigController controller) {
        getController().setParent(controller);
    }

    /**
     * Synchronized so two callers cannot each create a delegate; the delegate has a null parent
     * until setConfigController runs.
     */
    protected synchronized DelegateConfigController getController() {
        if (configController == null) {
            configController = new DelegateConfigController(null);
        }

        return configController;
    }

    /**
     * Places the text field and an insert-tag button side by side; its setEnabled applies to both
     * children.
     */
    private class DynRefEditor extends JPanel {
        JButton linkBtn;
        JTextComponent field;

        DynRefEditor(JTextComponent textField) {
            super(null);

            field = textField;
            // Columns are fill, a 3-pixel gap and preferred width on one preferred-height row, so
            // the field takes the spare width and the button keeps its natural size.
            double[][] layout = {
                {TableLayout.FILL, 3, TableLayout.PREFERRED},
                {TableLayout.PREFERRED}
            };

            setLayout(new TableLayout(layout));

            InsertTagAction action = new InsertTagAction(context, TextlikeComponent.of(textField));
            linkBtn = new JButton(action);
            // Clears the label the button took from the action.
            linkBtn.setText("");
            linkBtn.setMargin(new Insets(1, 1, 1, 1));

            add(textField, "0,0,f,c");
            add(linkBtn, "2,0,f,c");
        }

        @Override
        public void setEnabled(boolean en) {
            super.setEnabled(en);
            field.setEnabled(en);
            linkBtn.setEnabled(en);
        }

        public String getText() {
            return field.getText();
        }

        public void setText(String str) {
            field.setText(str == null ? "" : str);
        }
    }

    /**
     * Shows the controller's name in the name field while the NAME property has not been set
     * explicitly.
     */
    protected class TagNameBinder extends PropertyBinder<String> {
        public TagNameBinder(ConfigController controller) {
            super(controller, CommonItemProperties.NAME);
        }

        @Override
        public String getBoundValue() {
            if (hasTarget() && !getConfigController().isPropertySet(CommonItemProperties.NAME)) {
                return getConfigController().getName();
            } else {
                return super.getBoundValue();
            }
        }
    }
}
