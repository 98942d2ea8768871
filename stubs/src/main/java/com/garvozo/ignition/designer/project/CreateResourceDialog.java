// Stand-in for the host platform's dialog that names and creates a new resource.
package com.garvozo.ignition.designer.project;

import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.UndoManager;
import com.garvozo.ignition.designer.model.DesignerContext;
import java.awt.GraphicsEnvironment;
import java.util.function.Consumer;
import javax.swing.JOptionPane;

/** Asks for a name (headless or in tests: takes the noun as given) and creates the resource, undoably. */
public class CreateResourceDialog {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private DesignerContext context;
        private String noun = "Resource";
        private ResourcePath folder;
        private Consumer<Resource.Builder> init = b -> { };
        private Consumer<ResourcePath> onCreated = p -> { };

        public Builder setContext(DesignerContext context) { this.context = context; return this; }

        public Builder setNoun(String noun) { this.noun = noun; return this; }

        public Builder setFolder(ResourcePath folder) { this.folder = folder; return this; }

        public Builder setResourceBuilder(Consumer<Resource.Builder> init) { this.init = init; return this; }

        public Builder setOnAfterCreated(Consumer<ResourcePath> onCreated) { this.onCreated = onCreated; return this; }

        public Resource buildAndDisplay() {
            String name = noun;
            if (!GraphicsEnvironment.isHeadless() && !Boolean.getBoolean("designer.quietDialogs")) {
                name = JOptionPane.showInputDialog(context == null ? null : context.getFrame(), "Name:", noun);
                if (name == null || name.isBlank()) {
                    return null;
                }
            }
            DesignableProject project = context.getProject();
            Resource r = project.createResourceSafe(folder.getChild(name.trim()), init::accept);
            // Undo deletes the new resource; redo puts it back.
            UndoManager.getInstance().add(new UndoManager.ProjectAction() {
                public boolean execute() {
                    project.createOrModify(r.getResourcePath(), b -> b.putData(r.getData().map(d -> d.getBytes()).orElse(null))
                            .setFolder(r.isFolder()).setApplicationScope(r.getApplicationScope()));
                    return true;
                }

                public boolean undo() {
                    project.deleteResource(r.getResourceId());
                    return true;
                }

                public String getDescription() { return "new " + noun; }
            });
            onCreated.accept(r.getResourcePath());
            return r;
        }
    }
}
