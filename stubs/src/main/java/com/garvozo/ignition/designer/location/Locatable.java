// Stand-in for the host platform's locatable.
package com.garvozo.ignition.designer.location;

public interface Locatable  {
}
