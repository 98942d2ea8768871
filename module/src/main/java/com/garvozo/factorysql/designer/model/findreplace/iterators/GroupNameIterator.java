/*
 * Yields a single search object for the name of the current group, then reports no more results
 * until setCurrentConfigObject runs again. The search object is an inner class, so it reads the
 * iterator's extendedPath when asked rather than when built.
 */
package com.garvozo.factorysql.designer.model.findreplace.iterators;

import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.designer.util.GroupIconUtil;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.designer.findreplace.SearchObject;

import javax.swing.Icon;

/**
 * A search iterator that represents the Name for a group object - treated as a separate entry.
 */
public class GroupNameIterator extends AbstractSearchIterator {
    private boolean hasNext=true;
    private ConfigObject currentObject=null;
    private String extendedPath;
    
    public GroupNameIterator() {
    }
    
    public void setCurrentConfigObject(ConfigObject object, String fullyQualifiedPath) {
        this.currentObject=object;
        this.extendedPath=fullyQualifiedPath;
        hasNext=true;
    }
    
    public boolean hasNext() {
        // A null object yields nothing, even right after setCurrentConfigObject.
        return hasNext && currentObject!=null;
    }
    
    public SearchObject next() {
        SearchObject ret;
        ret=new GroupNameSearchObject(currentObject);
        hasNext=false;
        return ret;
    }
    
    public void remove() {
        throw new UnsupportedOperationException();
    }
    
    public class GroupNameSearchObject implements SearchObject {
        private ConfigObject group;
        
        public GroupNameSearchObject(ConfigObject object) {
            this.group=object;
        }
        
        public Icon getIcon() {
            return GroupIconUtil.getIcon(group.getTypeKey(), "16");
        }
        
        public String getOwnerName() {
            // Uses the full path when one was given, otherwise the bare group name.
            return extendedPath==null?group.getName():extendedPath;
        }
        
        public String getName() {
            // The label is looked up leniently from the resource bundle rather than taken from the
            // group.
            return BundleUtil.get().getStringLenient("fsql.metaprops.NAME");
        }
        
        public String getText() {
            return group.getName();
        }
        
        /**
         * The group name is not changed through this object.
         */
        public void setText(String string) {
        }
        
        public void locate() {
            // Locating defers to the outer iterator, so a subclass override of locateResource
            // applies here.
            locateResource();
        }
    }
}
