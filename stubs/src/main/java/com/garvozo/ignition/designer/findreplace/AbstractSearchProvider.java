// Stand-in for the host platform's abstract search provider.
package com.garvozo.ignition.designer.findreplace;

public abstract class AbstractSearchProvider implements SearchProvider {
}
