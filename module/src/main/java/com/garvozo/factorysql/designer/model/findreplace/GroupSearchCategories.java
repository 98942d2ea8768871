/*
 * Names the two find/replace categories for groups, each tied to the iterator class that
 * createIterator instantiates fresh through reflection for every search.
 */
package com.garvozo.factorysql.designer.model.findreplace;

import com.garvozo.factorysql.designer.model.findreplace.iterators.ConfigObjectSearchIterator;
import com.garvozo.factorysql.designer.model.findreplace.iterators.GroupItemIterator;
import com.garvozo.factorysql.designer.model.findreplace.iterators.GroupPropertyIterator;

public enum GroupSearchCategories {
    GroupSettings(GroupPropertyIterator.class),
    Items(GroupItemIterator.class);

    Class<? extends ConfigObjectSearchIterator> itrType;

    GroupSearchCategories(Class<? extends ConfigObjectSearchIterator> iteratorType) {
        itrType = iteratorType;
    }

    public ConfigObjectSearchIterator createIterator() throws Exception {
        // Needs an accessible no-argument constructor on the iterator class; any reflection
        // failure is passed up to the caller.
        return itrType.newInstance();
    }

    /**
     * Gives the label shown for each category in the search dialog.
     */
    public String toString() {
        if (this == GroupSettings)
            return "Group Settings";
        else
            return "Items";
    }
}
