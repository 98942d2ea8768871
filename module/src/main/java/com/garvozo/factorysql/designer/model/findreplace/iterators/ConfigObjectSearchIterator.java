package com.garvozo.factorysql.designer.model.findreplace.iterators;

import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.designer.model.controllers.GroupProjectController;
import com.garvozo.ignition.designer.findreplace.SearchObject;

import java.util.Iterator;

/**
 * An interface for iterators over ConfigObjects
 */
public interface ConfigObjectSearchIterator extends Iterator<SearchObject> {
    /**Set a new current ConfigObject - will reset the parse*/
    public void setCurrentConfigObject(ConfigObject location, String fullPath);
    /**
     * Stores the project controller and resource id that AbstractSearchIterator keeps for
     * locateResource.
     */
    public void setLocationInfo(GroupProjectController controller, Long resId);
}
