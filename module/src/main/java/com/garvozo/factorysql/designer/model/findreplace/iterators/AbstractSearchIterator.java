/*
 * Base for the search iterators. It stores the group project controller and resource id given
 * through setLocationInfo, and offers locateResource as a hook that search objects call to locate
 * their result.
 */
package com.garvozo.factorysql.designer.model.findreplace.iterators;

import com.garvozo.factorysql.designer.model.controllers.GroupProjectController;

/**An abstract implementation of some {@link ConfigObjectSearchIterator}
 * functionality*/
public abstract class AbstractSearchIterator implements ConfigObjectSearchIterator {
    
    GroupProjectController controller;
    Long resId;
    
    public void setLocationInfo(GroupProjectController controller, Long resourceId) {
        this.controller = controller;
        this.resId = resourceId;
    }
    
    protected void locateResource() {
    }
}
