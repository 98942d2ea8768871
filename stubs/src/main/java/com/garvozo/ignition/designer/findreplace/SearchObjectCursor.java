// Stand-in for the host platform's cursor over search objects.
package com.garvozo.ignition.designer.findreplace;

/** Walks search objects; {@link #next()} answers null past the end. */
public abstract class SearchObjectCursor {
    public abstract boolean hasNext();

    public abstract Object next();
}
