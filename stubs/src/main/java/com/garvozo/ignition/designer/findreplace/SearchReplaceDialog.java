// Stand-in for the host platform's find/replace dialog.
package com.garvozo.ignition.designer.findreplace;

import com.garvozo.ignition.common.gui.progress.TaskProgressListener;
import com.garvozo.ignition.designer.model.DesignerContext;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/** Runs a search over a provider's objects; this stand-in has no window of its own. */
public class SearchReplaceDialog {
    private static SearchReplaceDialog last;
    private final SearchProvider provider;
    private final List<Object> selected;

    private SearchReplaceDialog(SearchProvider provider, List<?> selected) {
        this.provider = provider;
        this.selected = new ArrayList<>(selected);
    }

    public static SearchReplaceDialog open(DesignerContext context, SearchProvider provider, List<?> selectedObjects) {
        last = new SearchReplaceDialog(provider, selectedObjects);
        return last;
    }

    /** The dialog last opened, or null. */
    public static SearchReplaceDialog getLast() {
        return last;
    }


    /** The objects whose text holds the text searched for. */
    public List<SearchObject> find(String text) {
        List<SearchObject> ret = new ArrayList<>();
        Iterator<SearchObject> it = provider.retrieveSearchableObjects(provider.getCategories(), selected, new TaskProgressListener());
        while (it.hasNext()) {
            SearchObject o = it.next();
            if (o != null && o.getText() != null && o.getText().contains(text)) {
                ret.add(o);
            }
        }
        return ret;
    }

    /** Replaces the text in every object that holds it; returns how many changed. */
    public int replaceAll(String text, String replacement) throws Exception {
        List<SearchObject> found = find(text);
        for (SearchObject o : found) {
            o.setText(o.getText().replace(text, replacement));
        }
        return found.size();
    }
}
