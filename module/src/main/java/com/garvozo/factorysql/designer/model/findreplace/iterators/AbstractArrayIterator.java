package com.garvozo.factorysql.designer.model.findreplace.iterators;

import com.garvozo.ignition.designer.findreplace.SearchObject;

import java.util.Iterator;

/**
 * A base class that implements a generic array iterator. Typically these are used for units 
 * where we don't have a collection data structure, but do have an array of data elements that
 * an operation needs to run over.
 */
public abstract class AbstractArrayIterator<E> extends AbstractSearchIterator {
    private int pos = 0;
    private boolean moveForward=true;
    private Iterator<SearchObject> currentItr=null;
    private SearchObject nextResult=null;
    
    /**Get the target element array - is called frequently...*/
    protected abstract E[] getElements();
    
    protected void reset() {
        pos=0;
        nextResult=null;
        currentItr=null;
        moveForward=true;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * hasNext advances at most once between calls to next(), so calling it repeatedly neither
     * skips nor repeats a result.
     */
    public boolean hasNext() {
        if (moveForward) {
            moveForward();
            moveForward=false;
        }
        
        return nextResult != null;
    }

    /**
     * Advances first when hasNext was not called. Past the end it returns null rather than
     * throwing.
     */
    public SearchObject next() {
        if (moveForward) {
            moveForward();
        }
        
        moveForward=true;
        return nextResult;
    }
    
    /**Moves onto the next search result, descending into nested iterators for iterable elements.*/
    protected void moveForward() {
        // Loops until a result is found. An element is skipped when its nested iterator is null or
        // empty, or when createResult gives null.
        nextResult=null;
        while(nextResult==null) {
            if (currentItr!=null && currentItr.hasNext()) {
                nextResult=currentItr.next();
            } else {
                // getElements() is read again on every step instead of being cached.
                if(pos >= getElements().length) break;
                
                E nextElem;
                nextElem=getElements()[pos++];
                currentItr=null;
                
                if (isIterable(nextElem)) {
                    currentItr = createIterator(nextElem);
                    continue;
                } else {
                    nextResult=createResult(nextElem);
                }
            }
        }
        moveForward=false;
    }
    
    protected abstract boolean isIterable(E element);
    protected abstract Iterator<SearchObject> createIterator(E element);
    protected abstract SearchObject createResult(E element);
}
