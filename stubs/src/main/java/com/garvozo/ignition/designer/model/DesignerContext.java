// Stand-in for the host platform's designer context.
package com.garvozo.ignition.designer.model;

public interface DesignerContext  {
}
