// Stand-in for the host platform's resource editor event.
package com.garvozo.ignition.designer.event;

public class ResourceEditorEvent  {
}
