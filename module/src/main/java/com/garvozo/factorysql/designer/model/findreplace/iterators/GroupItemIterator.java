/*
 * Searches the properties of every configured item on a group, one item at a time, by reusing a
 * single ItemPropertyIterator. setCurrentConfigObject loads the first item, and tryGetNext moves
 * to later items whenever the current one is used up. hasNext computes and caches the next result
 * and next hands it out, so callers must call hasNext before each next.
 */
package com.garvozo.factorysql.designer.model.findreplace.iterators;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.model.controllers.BasicConfigController;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controllers.PropertyEditConfigController;
import com.garvozo.ignition.designer.findreplace.SearchObject;

/**
 * Search logic for the configured items on a group.
 */
public class GroupItemIterator extends AbstractSearchIterator {
    /**
     * One instance serves all items; each item is loaded by replacing its controller.
     */
    ItemPropertyIterator itemItr=new ItemPropertyIterator();
    ItemConfig currentItems[];
    SearchObject nextVal;
    boolean moveForward=true;
    /**
     * Index of the next item to load; the item before it is the one held in itemItr.
     */
    int pos=0;
    String currentFullGroupPath=null;
    ConfigController currentController;
    
    public void setCurrentConfigObject(ConfigObject group, String fullPath) { 
        if (group==null) {
            this.currentItems=null;
        } else {
            currentController=new BasicConfigController(group);
            this.currentItems=group.getPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS);
        }
        if(currentItems!=null && currentItems.length>0) {
            currentFullGroupPath=fullPath;
            itemItr.setCurrentConfigController(new PropertyEditConfigController(currentController,CommonGroupProperties.CONFIGURED_ITEMS,currentItems[0]), currentFullGroupPath);
        }
        moveForward=true;
        // Starts at 1 because item 0 was already loaded above.
        pos=1;
    }
    
    protected SearchObject tryGetNext() {
        // Skips items with no results. Example: for items A, B, C where A has none, pos goes from
        // 1 to 2 while loading B, and B's first result is returned.
        while (currentItems!=null && !itemItr.hasNext() && pos<currentItems.length) {
            itemItr.setCurrentConfigController(new PropertyEditConfigController(currentController,CommonGroupProperties.CONFIGURED_ITEMS,currentItems[pos++]), currentFullGroupPath);
        }
        // The length check keeps an empty item list from returning results that itemItr still
        // holds from an earlier group.
        if (currentItems!=null && currentItems.length>0 && itemItr.hasNext()) {
            return itemItr.next();
        } else {
            return null;
        }
    }
    
    public boolean hasNext() {        
        if (moveForward) {
            nextVal=tryGetNext();
            moveForward=false;
        }
        return nextVal!=null;
    }
    
    public SearchObject next() {
        // Only marks the cached value as used; the next hasNext computes a new one.
        moveForward=true;
        return nextVal;
    }
    
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
