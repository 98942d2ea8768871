// Stand-in for the host platform's table utilities.
package com.garvozo.ignition.designer.gui;

public class TableUtilities  {
}
