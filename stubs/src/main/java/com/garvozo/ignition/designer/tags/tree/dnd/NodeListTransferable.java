// Stand-in for the host platform's node list transferable.
package com.garvozo.ignition.designer.tags.tree.dnd;

public class NodeListTransferable  {
}
