// Stand-in for the host platform's source of the path relative references resolve against.
package com.garvozo.ignition.designer.tags.editing;

import com.garvozo.ignition.common.tags.model.TagPath;

public interface RelativePathProvider {
    TagPath getTagPath();
}
