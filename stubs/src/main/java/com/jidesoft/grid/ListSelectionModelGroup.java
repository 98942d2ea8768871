// Stand-in for the commercial JIDE grid selection group (one selection across several lists).
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

public class ListSelectionModelGroup {
    private final List<ListSelectionModel> models = new ArrayList<>();
    private final ListSelectionListener clearOthers = e -> {
        ListSelectionModel src = (ListSelectionModel) e.getSource();
        if (!e.getValueIsAdjusting() && !src.isSelectionEmpty()) {
            for (ListSelectionModel m : models) {
                if (m != src && !m.isSelectionEmpty()) {
                    m.clearSelection();
                }
            }
        }
    };

    public void add(ListSelectionModel model) {
        models.add(model);
        model.addListSelectionListener(clearOthers);
    }

    public void remove(ListSelectionModel model) {
        models.remove(model);
        model.removeListSelectionListener(clearOthers);
    }
}
