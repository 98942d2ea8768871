// Stand-in for the host platform's edit action handler.
package com.garvozo.ignition.designer.model;

public interface EditActionHandler  {
}
