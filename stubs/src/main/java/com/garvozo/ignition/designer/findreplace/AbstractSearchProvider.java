// Stand-in for the host platform's base find/replace search provider.
package com.garvozo.ignition.designer.findreplace;

public abstract class AbstractSearchProvider implements SearchProvider {
}
