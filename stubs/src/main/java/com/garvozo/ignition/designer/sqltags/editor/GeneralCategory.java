// Stand-in for the host platform's general page of the tag editor.
package com.garvozo.ignition.designer.sqltags.editor;

import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.sqltags.config.adapters.BasicTagEditController;
import java.util.List;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The tag's name and data type, and for OPC tags its server and item path; the editor's flag 16
 * marks a selection of DB tags only, which have no OPC address.
 */
public class GeneralCategory extends AbstractTagEditingCategory {
    public GeneralCategory(DesignerContext context, Object tagModel, int iconSize) {
        super(context, "words.general", null);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        addField("Name", TagProp.Name, new JTextField());
        addField("Data Type", TagProp.DataType, new JComboBox<>(DataType.values()));
        addField("OPC Server", TagProp.OPCServer, new JTextField());
        addField("OPC Item Path", TagProp.OPCItemPath, new JTextField());
        add(fieldPanel);
    }

    @Override
    public void init(BasicTagEditController<?> controller) {
        boolean opc = !controller.getFlags().isSet(16);
        getField(TagProp.OPCServer).setVisible(opc);
        getField(TagProp.OPCItemPath).setVisible(opc);
        super.init(controller);
    }

    protected void addPanels(List<JComponent> panels) {
        panels.forEach(this::add);
    }
}
