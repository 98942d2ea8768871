/*
 * Walks a fixed list of seven tag properties and asks the subclass's createSearchObject for a
 * search object for each one, skipping any property for which it returns null. moveForward
 * advances to the next non-null object and clears the moveForward flag, so repeated hasNext calls
 * do not skip items. next hands out the current object, then clears it and sets the flag so the
 * following call advances. reset rewinds to before the first property.
 */
package com.garvozo.factorysql.designer.model.findreplace.iterators;

import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.designer.findreplace.SearchObject;
import com.garvozo.ignition.designer.findreplace.SearchObjectCursor;

public abstract class TagPropertyIterator extends SearchObjectCursor {

    private TagProp[] searchProperties = new TagProp[]{
            TagProp.Name,
            TagProp.Expression,
            TagProp.OPCServer,
            TagProp.OPCItemPath,
            TagProp.OPCWriteBackServer,
            TagProp.OPCWriteBackItemPath,
            TagProp.Documentation
    };

    /**
     * -1 means before the first property, because moveForward increments before it reads.
     */
    private int propPos = -1;
    private boolean moveForward = true;

    private SearchObject cur;

    public void reset() {
        propPos = -1;
        moveForward = true;
        cur = null;
    }

    public boolean hasNext() {
        if (moveForward) {
            moveForward();
        }
        return cur != null && propPos < searchProperties.length;
    }

    protected void moveForward() {
        while (propPos + 1 < searchProperties.length && cur == null) {
            propPos++;
            cur = createSearchObject(searchProperties[propPos]);
        }
        moveForward = false;
    }

    public Object next() {
        if (moveForward) {
            moveForward();
        }

        if (!hasNext()) {
            return null;
        } else {
            SearchObject ret = cur;
            moveForward = true;
            cur = null;
            return ret;
        }
    }

    protected abstract SearchObject createSearchObject(TagProp prop);

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
