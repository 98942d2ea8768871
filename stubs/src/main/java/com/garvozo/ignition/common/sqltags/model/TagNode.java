// Stand-in for the host platform's tag tree node.
package com.garvozo.ignition.common.sqltags.model;

import java.util.List;

public interface TagNode extends Tag {
    List<TagNode> getChildren();
}
