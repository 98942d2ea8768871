// Stand-in for the host platform's resource delete action.
package com.garvozo.ignition.designer.navtree.model;

public class ResourceDeleteAction  {
}
