// Stand-in for the host platform's abstract edit action handler.
package com.garvozo.ignition.designer.model;

public abstract class AbstractEditActionHandler implements EditActionHandler {
}
