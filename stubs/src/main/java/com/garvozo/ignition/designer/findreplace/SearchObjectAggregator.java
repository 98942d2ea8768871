// Stand-in for the host platform's search objects of several cursors one after another.
package com.garvozo.ignition.designer.findreplace;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class SearchObjectAggregator implements Iterator<SearchObject> {
    private final Iterator<SearchObject> first;
    private final SearchObjectCursor[] cursors;
    private int pos;

    public SearchObjectAggregator(Iterator<SearchObject> first, SearchObjectCursor[] cursors) {
        this.first = first;
        this.cursors = cursors;
    }

    @Override
    public boolean hasNext() {
        if (first != null && first.hasNext()) {
            return true;
        }
        while (pos < cursors.length) {
            if (cursors[pos].hasNext()) {
                return true;
            }
            pos++;
        }
        return false;
    }

    @Override
    public SearchObject next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return first != null && first.hasNext() ? first.next() : (SearchObject) cursors[pos].next();
    }
}
