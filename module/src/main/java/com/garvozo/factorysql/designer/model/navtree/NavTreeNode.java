/*
 * Lets tree nodes report their execution state for folder aggregation.
 */
package com.garvozo.factorysql.designer.model.navtree;

public interface NavTreeNode {
    NodeExecutionState getNodeState();
}
