// Stand-in for the host platform's search object.
package com.garvozo.ignition.designer.findreplace;

public interface SearchObject  {
}
