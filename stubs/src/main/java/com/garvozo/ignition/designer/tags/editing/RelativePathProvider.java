// Stand-in for the host platform's relative path provider.
package com.garvozo.ignition.designer.tags.editing;

public interface RelativePathProvider  {
}
