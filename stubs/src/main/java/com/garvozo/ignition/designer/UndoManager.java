// Stand-in for the host platform's undo manager.
package com.garvozo.ignition.designer;

public class UndoManager  {
}
