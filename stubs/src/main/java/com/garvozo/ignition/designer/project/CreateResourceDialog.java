// Stand-in for the host platform's dialog that names and creates a new resource.
package com.garvozo.ignition.designer.project;

import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.model.DesignerContext;
import java.awt.GraphicsEnvironment;
import java.util.function.Consumer;
import javax.swing.JOptionPane;

/** Asks for a name (headless or in tests: takes the noun as given) and creates the resource. */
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
            Resource r = context.getProject().createResourceSafe(folder.getChild(name.trim()), init::accept);
            onCreated.accept(r.getResourcePath());
            return r;
        }
    }
}
