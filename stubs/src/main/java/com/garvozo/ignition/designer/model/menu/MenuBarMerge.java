// Stand-in for the host platform's menu bar merge.
package com.garvozo.ignition.designer.model.menu;

public class MenuBarMerge  {
}
