// Stand-in for the host platform's search provider.
package com.garvozo.ignition.designer.findreplace;

public interface SearchProvider  {
}
