// Stand-in for the host platform's icon util.
package com.garvozo.ignition.designer.gui;

public class IconUtil  {
}
