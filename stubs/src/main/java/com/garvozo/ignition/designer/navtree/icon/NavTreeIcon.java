// Stand-in for the host platform's nav tree icon.
package com.garvozo.ignition.designer.navtree.icon;

public class NavTreeIcon  {
}
