// Stand-in for the host platform's tree node that supplies its icon.
package com.garvozo.ignition.client.sqltags.tree;

import javax.swing.Icon;

public interface IconProvidingNode {
    Icon getNodeIcon(boolean expanded);
}
