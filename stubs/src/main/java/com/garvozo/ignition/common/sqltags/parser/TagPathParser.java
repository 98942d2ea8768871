// Stand-in for the host platform's older tag path parser.
package com.garvozo.ignition.common.sqltags.parser;

import com.garvozo.ignition.common.sqltags.model.TagPath;

public class TagPathParser {
    public static TagPath parse(String path) {
        return new BasicTagPath(path);
    }
}
