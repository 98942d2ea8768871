// Stand-in for the host platform's common.
package com.garvozo.ignition.designer.gui;

public class CommonUI  {
}
