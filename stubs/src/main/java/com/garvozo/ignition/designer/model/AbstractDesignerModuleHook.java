// Stand-in for the host platform's abstract designer module hook.
package com.garvozo.ignition.designer.model;

public abstract class AbstractDesignerModuleHook  {
}
