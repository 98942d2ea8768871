// Stand-in for the host platform's welcome-page table of recently changed resources.
package com.garvozo.ignition.designer.workspacewelcome;

import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.common.resourcecollection.ResourceType;
import com.garvozo.ignition.designer.model.DesignerContext;
import java.awt.BorderLayout;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RecentlyModifiedTablePanel extends JPanel {
    public RecentlyModifiedTablePanel(DesignerContext context, ResourceType type, String nouns, Consumer<ResourcePath> open) {
        super(new BorderLayout());
        List<ResourcePath> paths = context.getProject().getResources().stream()
                .filter(r -> r.getResourceType().equals(type) && !r.isFolder())
                .map(Resource::getResourcePath).collect(Collectors.toList());
        JList<ResourcePath> list = new JList<>(paths.toArray(new ResourcePath[0]));
        list.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && list.getSelectedValue() != null) {
                open.accept(list.getSelectedValue());
            }
        });
        add(new JScrollPane(list), BorderLayout.CENTER);
    }
}
