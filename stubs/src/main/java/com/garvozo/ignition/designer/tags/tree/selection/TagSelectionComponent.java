// Stand-in for the host platform's tag picker component.
package com.garvozo.ignition.designer.tags.tree.selection;

import com.garvozo.ignition.common.tags.model.TagPath;
import java.util.List;

public interface TagSelectionComponent {
    TagPath getSelectedTagPath();

    void setSelectedTagPath(TagPath path);

    void setSelectedTagPaths(List<TagPath> paths);

    boolean hasPath(TagPath path);

    List<TagPath> getSelectedTagPaths();
}
