// Stand-in for the host platform's expression that reads a tag path through a given reader.
package com.garvozo.ignition.common.expressions;

import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.tags.model.TagPath;

import java.util.function.Function;

public class TagPathReadExpression extends AbstractExpression {
    private final TagPath path;
    private final Function<TagPath, QualifiedValue> reader;

    public TagPathReadExpression(TagPath path, Function<TagPath, QualifiedValue> reader) {
        this.path = path;
        this.reader = reader;
    }

    public TagPath getPath() {
        return path;
    }

    @Override
    public QualifiedValue execute() {
        return reader.apply(path);
    }

    @Override
    public String getOpName() {
        return "{" + path + "}";
    }
}
