// Stand-in for the host platform's older tag path.
package com.garvozo.ignition.common.sqltags.model;

public interface TagPath {
    TagPath getChildPath(String name);
}
