// Stand-in for the host platform's datasource chooser.
package com.garvozo.ignition.designer.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/** Lists the datasources the designer host knows of. */
public class DatasourceComboBox extends JComboBox<String> {
    private static volatile Supplier<List<String>> datasources = ArrayList::new;

    public static void install(Supplier<List<String>> lookup) {
        datasources = lookup;
    }

    /** The datasources the designer host knows of. */
    public static List<String> getDatasources() {
        return datasources.get();
    }

    public DatasourceComboBox() {
        setModel(new DefaultComboBoxModel<>(datasources.get().toArray(new String[0])));
    }

    public String getSelectedDatasource() {
        return (String) getSelectedItem();
    }

    public void setSelectedDatasource(String name) {
        if (name != null && ((DefaultComboBoxModel<String>) getModel()).getIndexOf(name) < 0) {
            addItem(name);
        }
        setSelectedItem(name);
    }
}
