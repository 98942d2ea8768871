// Stand-in for the host platform's older basic tag path: path parts from a slash-separated string.
package com.garvozo.ignition.common.sqltags.parser;

import com.garvozo.ignition.common.sqltags.model.TagPath;

import java.io.Serializable;

public class BasicTagPath implements TagPath, Serializable {
    private final String path;

    public BasicTagPath(String path) {
        this.path = path;
    }

    @Override
    public TagPath getChildPath(String name) {
        return new BasicTagPath(path + "/" + name);
    }

    @Override
    public String toString() {
        return path;
    }
}
