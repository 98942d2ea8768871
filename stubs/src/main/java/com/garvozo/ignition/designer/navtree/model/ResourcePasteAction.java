// Stand-in for the host platform's resource paste action.
package com.garvozo.ignition.designer.navtree.model;

public class ResourcePasteAction  {
}
