// Stand-in for the host platform's designer toolbar.
package com.garvozo.ignition.designer.gui;

public class DesignerToolbar extends com.jidesoft.action.CommandBar {
}
