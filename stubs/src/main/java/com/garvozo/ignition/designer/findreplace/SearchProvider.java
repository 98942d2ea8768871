// Stand-in for the host platform's find/replace search provider.
package com.garvozo.ignition.designer.findreplace;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JComponent;

public interface SearchProvider {
    String getId();

    String getName();

    List<Object> getCategories();

    boolean hasSelectableObjects();

    String getSelectableObjectBaseKey();

    String selectedObjectsToString(List<Object> objects);

    void selectObjects(SelectedObjectsHandler handler);

    Iterator<SearchObject> retrieveSearchableObjects(Collection<Object> categories, List<Object> selectedObjects,
                                                     com.garvozo.ignition.common.gui.progress.TaskProgressListener progress);

    /** What the find/replace dialog hands a provider to choose the objects to search. */
    interface SelectedObjectsHandler {
        JComponent getSelectionComponent();

        void setSelectedObjects(List<Object> objects);

        List<Object> getPreviousSelection();
    }
}
