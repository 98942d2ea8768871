// Stand-in for the host platform's welcome-page panel of templates that create resources.
package com.garvozo.ignition.designer.workspacewelcome;

import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.model.DesignerContext;
import java.awt.FlowLayout;
import java.util.List;
import java.util.function.Consumer;
import javax.swing.JButton;
import javax.swing.JPanel;

/** One button per template; a click creates "New NOUN" in the folder and opens it. */
public class ResourceBuilderPanel extends JPanel {
    public ResourceBuilderPanel(DesignerContext context, String noun, ResourcePath folder,
                                List<ResourceBuilderDelegate> templates, Consumer<ResourcePath> open) {
        super(new FlowLayout(FlowLayout.LEFT));
        for (ResourceBuilderDelegate d : templates) {
            JButton b = new JButton(BundleUtil.get().getStringLenient(d.getTitleKey()), d.getIcon());
            b.addActionListener(e -> {
                Resource r = context.getProject().createResourceSafe(folder.getChild("New " + noun), rb -> d.getBuilder().accept(rb));
                open.accept(r.getResourcePath());
            });
            add(b);
        }
    }

}
