// Stand-in for the host platform's factory of tag pickers for tag references.
package com.garvozo.ignition.designer.sqltags.editor;

import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.tags.editing.RelativePathProvider;
import com.garvozo.ignition.designer.tags.tree.selection.TagSelectionComponent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JList;

public class DefaultTagRefActionFactory implements RelativePathProvider {
    protected final DesignerContext context;

    public DefaultTagRefActionFactory(DesignerContext context) {
        this.context = context;
    }

    /** The path relative references resolve against; none by default. */
    public TagPath getTagPath() {
        return null;
    }

    /** A picker of the gateway's tags; this stand-in offers an empty list. */
    public TagSelectionComponent createComponent() {
        return new EmptyPicker();
    }

    private static class EmptyPicker extends JList<Object> implements TagSelectionComponent {
        public TagPath getSelectedTagPath() { return null; }

        public void setSelectedTagPath(TagPath path) { }

        public void setSelectedTagPaths(List<TagPath> paths) { }

        public boolean hasPath(TagPath path) { return false; }

        public List<TagPath> getSelectedTagPaths() { return new ArrayList<>(); }
    }
}
